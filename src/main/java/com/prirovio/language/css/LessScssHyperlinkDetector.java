package com.prirovio.language.css;

import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Less/Scss go to definition: a variable ("@name", "$name") to its declaration, searching this
 * document first, then the files imported with @import. Definitions in this document use this
 * document's offsets.
 */
public class LessScssHyperlinkDetector implements IHyperlinkDetector
{
	private static final Pattern IMPORT = Pattern.compile("@(?:import|require)\\s+(?:url\\()?\\s*[\"']([^\"']+)[\"']"); //$NON-NLS-1$

	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project)
	{
		String text = doc.get();
		int[] word = CSSHyperlinkDetector.wordAt(text, offset, "[\\w$@-]"); //$NON-NLS-1$
		if (word == null || (text.charAt(word[0]) != '$' && text.charAt(word[0]) != '@'))
		{
			return null;
		}
		String name = text.substring(word[0], word[1]);
		Pattern declaration = Pattern.compile("(?:^|[;{\\s])(" + Pattern.quote(name) + ")\\s*:", Pattern.MULTILINE); //$NON-NLS-1$ //$NON-NLS-2$
		return findDeclarations(doc, word, declaration, name.startsWith("$") ? "scss" : "less"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Positions of group 1 of declaration in the document and its (recursively) imported files;
	 * import paths are relative to the importing file and may omit the extension extension, and
	 * Scss paths may also point to a "_name" partial.
	 */
	static Definition[] findDeclarations(TextDocument doc, int[] link, Pattern declaration, String extension)
	{
		List<Definition> result = new ArrayList<Definition>();
		search(doc.get(), new File(doc.getURI()), link, declaration, extension, result, new HashSet<File>());
		return result.toArray(new Definition[result.size()]);
	}

	private static void search(String text, File file, int[] link, Pattern declaration, String extension,
			List<Definition> result, Set<File> visited)
	{
		if (!visited.add(file))
		{
			return;
		}
		Matcher matcher = declaration.matcher(text);
		while (matcher.find())
		{
			result.add(CSSHyperlinkDetector.createDefinition(link, file, matcher.start(1), matcher.end(1)));
		}
		Matcher imports = IMPORT.matcher(text);
		while (imports.find())
		{
			String path = imports.group(1);
			File name = new File(file.getParentFile(), path);
			for (File candidate : new File[] { name, new File(name.getPath() + "." + extension), //$NON-NLS-1$
					new File(name.getParentFile(), "_" + name.getName() + "." + extension) }) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if (candidate.isFile())
				{
					search(new TextDocument(candidate).get(), candidate, link, declaration, extension, result, visited);
					break;
				}
			}
		}
	}
}
