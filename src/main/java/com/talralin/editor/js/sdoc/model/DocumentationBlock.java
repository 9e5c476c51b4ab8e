package com.talralin.editor.js.sdoc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A doc comment (/** ... *&#47;): the description text and its tags.
 */
public class DocumentationBlock
{
	/**
	 * Stays empty when the comment has no text before its first tag.
	 */
	private String text = ""; //$NON-NLS-1$
	private List<Tag> tags = new ArrayList<Tag>();

	/**
	 * Parses the comment source: lines before the first @ line are the description; after that each
	 * @xxx line (with the non-@ lines following it) is a tag. offset is the comment's position in
	 * the file (unused).
	 */
	public static DocumentationBlock parse(String text, int offset)
	{
		DocumentationBlock block = new DocumentationBlock();
		String body = text.trim();
		if (body.startsWith("/**")) //$NON-NLS-1$
		{
			body = body.substring(3);
		}
		if (body.endsWith("*/")) //$NON-NLS-1$
		{
			body = body.substring(0, body.length() - 2);
		}
		StringBuilder current = new StringBuilder();
		boolean inTag = false;
		for (String line : body.split("\r?\n")) //$NON-NLS-1$
		{
			String content = line.trim();
			if (content.startsWith("*")) //$NON-NLS-1$
			{
				content = content.substring(1).trim();
			}
			if (content.startsWith("@")) //$NON-NLS-1$
			{
				// Flushes the lines gathered so far. On the first @ line they are the description,
				// because inTag is still false; on later @ lines they are the previous tag.
				block.add(current.toString().trim(), inTag);
				current.setLength(0);
				inTag = true;
			}
			current.append(content).append('\n');
		}
		// The last group is never flushed inside the loop, so it is flushed here.
		block.add(current.toString().trim(), inTag);
		return block;
	}

	private void add(String content, boolean isTag)
	{
		if (!isTag)
		{
			text = content;
			return;
		}
		// The tag name runs from just after the @ to the first whitespace or {, so "@param{x}"
		// still yields "param".
		int end = 1;
		while (end < content.length() && !Character.isWhitespace(content.charAt(end)) && content.charAt(end) != '{')
		{
			end++;
		}
		TagType type = TagType.fromName(content.substring(1, end));
		String rest = content.substring(end).trim();
		List<Type> types = new ArrayList<Type>();
		Usage usage = Usage.UNKNOWN;
		if (rest.startsWith("{")) //$NON-NLS-1$
		{
			// matchBrace counts nesting, so "{Object.<{a:number}>}" closes at the outer brace.
			// Without a closing brace it returns the length of the text.
			int close = matchBrace(rest);
			String typeText = rest.substring(1, close).trim();
			// A leading ... marks ONE_OR_MORE; a trailing = then overrides that with OPTIONAL.
			if (typeText.startsWith("...")) //$NON-NLS-1$
			{
				usage = Usage.ONE_OR_MORE;
				typeText = typeText.substring(3);
			}
			if (typeText.endsWith("=")) //$NON-NLS-1$
			{
				usage = Usage.OPTIONAL;
				typeText = typeText.substring(0, typeText.length() - 1);
			}
			for (String name : typeText.split("\\|")) //$NON-NLS-1$
			{
				if (!name.trim().isEmpty())
				{
					types.add(new Type(name.trim()));
				}
			}
			// Math.min stops an unclosed brace from running past the end: for "{abc" close is 4,
			// so the substring starts at 4 and rest becomes empty instead of throwing.
			rest = rest.substring(Math.min(close + 1, rest.length())).trim();
		}
		String name = null;
		if (type == TagType.PARAM || type == TagType.PROPERTY || type == TagType.ALIAS
				|| (type == TagType.EXTENDS && types.isEmpty()))
		{
			// Only these tags take a name word. An @extends that has a braced type skips this
			// step.
			String[] parts = rest.split("\\s+", 2); //$NON-NLS-1$
			name = parts[0];
			rest = (parts.length > 1) ? parts[1] : ""; //$NON-NLS-1$
			if (name.startsWith("[")) //$NON-NLS-1$
			{
				usage = Usage.OPTIONAL;
				// Removes the brackets and any default value: "[x=5]" becomes "x".
				name = name.replaceAll("^\\[|\\]$|=.*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (name.startsWith("...")) //$NON-NLS-1$
			{
				usage = Usage.ONE_OR_MORE;
				name = name.substring(3);
			}
			else if (usage == Usage.UNKNOWN && type == TagType.PARAM)
			{
				// In the example, {number=} has already set OPTIONAL, so x stays OPTIONAL; a plain
				// "@param x" gets REQUIRED.
				usage = Usage.REQUIRED;
			}
			if (rest.startsWith("-")) //$NON-NLS-1$
			{
				// Drops the "-" separator: "- the value" becomes "the value", which is stored as
				// the tag's text.
				rest = rest.substring(1).trim();
			}
		}
		if (type == TagType.EXTENDS)
		{
			// With no braced type, the name word becomes the type, so "@extends Base" yields the
			// type Base. name is not null here, because the branch above ran for an @extends
			// without types.
			if (types.isEmpty() && !name.isEmpty())
			{
				types.add(new Type(name));
			}
			// ExtendsTag keeps only the types; the name, usage and text are dropped.
			tags.add(new ExtendsTag(types));
			return;
		}
		tags.add(new Tag(type, types, name, usage, rest));
	}

	private static int matchBrace(String text)
	{
		// Returns the index of the brace that brings the depth back to zero; the first character
		// is assumed to be {.
		int depth = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '{')
			{
				depth++;
			}
			else if (c == '}' && --depth == 0)
			{
				return i;
			}
		}
		return text.length();
	}

	/**
	 * The description text (the part before the first tag).
	 */
	public String getText()
	{
		return text;
	}

	public List<Tag> getTags()
	{
		// Returns the live list, so a caller's changes show up in this block; getTags(type)
		// returns a new list instead.
		return tags;
	}

	public boolean hasTag(TagType type)
	{
		return !getTags(type).isEmpty();
	}

	public List<Tag> getTags(TagType type)
	{
		List<Tag> result = new ArrayList<Tag>();
		for (Tag tag : tags)
		{
			if (tag.getType() == type)
			{
				result.add(tag);
			}
		}
		return result;
	}
}
