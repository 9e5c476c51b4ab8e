/*
 * Computes completion proposals for HTML pages. computeCompletions checks the caret against the
 * document's partitions and takes the first case that applies, in this order: script content goes
 * to a JS processor, style content goes to a CSS dialect processor chosen by the style tag's lang,
 * a comment yields nothing, a region claimed by a nested processor goes to that processor, and
 * anything else is markup. For markup, getLocation classifies the caret from the tag's lexemes,
 * and computeMarkup collects elements, attributes, values or entities from the metadata helper,
 * the project index and, when the project has the Vue library, the Vue sources. Both style paths
 * run the CSS processor on a sub-document and shift the proposals' offsets back into this
 * document.
 */
package com.prirovio.language.html;

import com.talralin.editor.common.extensions.ISpecialListHandler;
import com.talralin.editor.common.extensions.ISpecialValueListLocationType;
import com.talralin.editor.common.extensions.SpecialValueLocationType;
import com.talralin.editor.html.HTMLTagScanner;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.editor.html.contentassist.LocationType;
import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EntityElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.editor.html.contentassist.model.ValueElement;
import com.talralin.editor.html.parsing.HTMLUtils;
import com.talralin.editor.html.parsing.lexer.HTMLLexemeProvider;
import com.talralin.editor.html.parsing.lexer.HTMLTokenType;
import com.talralin.index.core.Index;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.HTMLCompletionInfo;
import com.prirovio.language.IDocumentProvider;
import com.prirovio.language.Options;
import com.prirovio.language.TextDocument;
import com.prirovio.language.css.CSSContentProcessor;
import com.prirovio.language.css.LessScssContentProcessor;
import com.prirovio.language.css.StylusContentProcessor;
import com.prirovio.language.js.JSContentProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * HTML content completion: tags, attributes, attribute values and entities come from the metadata
 * and the project index; {{…}} and bound attributes go to the nested processor, script to the JS
 * processor, and style elements and style attributes, by lang, to the CSS, Less/SCSS or Stylus
 * processor.
 */
public class HTMLContentProcessor extends CommonContentProcessor
{
	/** HTML-like file extensions that can be page links */
	public static final String[] HTML_EXTENDTIONS = { "html", "htm", "xhtml", "php", "asp", "aspx" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Captures the lang value of a style start tag; a whitespace character must come before lang,
	 * so `<style lang="scss">` yields scss.
	 */
	private static final Pattern LANG = Pattern.compile("\\slang\\s*=\\s*[\"']?([\\w-]+)"); //$NON-NLS-1$

	/**
	 * Rebuilt on each computeCompletions call; the private helpers read these three fields, so
	 * they only work during or after that call.
	 */
	private List<INestedContentProcessor> fNested;
	private HTMLIndexQueryHelper fQueryHelper;
	private Index fProjectIndex;

	@Override
	public ICompletionProposal[] computeCompletions(Options option)
	{
		// The JFace document gives access to partitions and characters; getDocument() is the
		// language-level document handed to the sub-processors.
		IDocument document = getJFaceDocument();
		int offset = option.offset;
		fQueryHelper = createQueryHelper();
		fProjectIndex = getProject().getIndex();
		fNested = new ArrayList<INestedContentProcessor>(Arrays.asList(new VuePageContentProcessor(),
				new UniAppPageContentProcessor(), new QuickAppPageContentProcessor(), new HTMLVueContentProcessor()));
		for (INestedContentProcessor nested : fNested)
		{
			nested.init(getProject(), getDocument());
		}
		try
		{
			// When the caret is in a script, getScriptProcessor has already set option's range to
			// the script content.
			JSContentProcessor js = getScriptProcessor(option);
			if (js != null)
			{
				return js.computeCompletions(option);
			}
			// Style content gets its dialect from the text of the last `<style` tag before the
			// content's start.
			if (isAt(document, offset, "__css_")) //$NON-NLS-1$
			{
				IRange range = getActiveScriptRange(document, offset);
				String tag = document.get(0, range.getStartingOffset());
				Matcher lang = LANG.matcher(tag.substring(tag.toLowerCase().lastIndexOf("<style"))); //$NON-NLS-1$
				return computeStyle(lang.find() ? lang.group(1) : null, range, option);
			}
			// A comment character just before the caret suppresses all proposals.
			if (offset > 0 && HTMLDocumentProvider.HTML_COMMENT.equals(document.getContentType(offset - 1)))
			{
				return new ICompletionProposal[0];
			}
			// The first nested processor that claims a region handles it, so the order of fNested
			// decides which one wins.
			for (INestedContentProcessor nested : fNested)
			{
				ITypedRegion region = nested.matches(getProject(), document, option);
				if (region != null)
				{
					return nested.computeCompletions(getProject(), document, region, option);
				}
			}
			return computeMarkup(document, option).toArray(new ICompletionProposal[0]);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
		return new ICompletionProposal[0];
	}

	/**
	 * Completion in markup: the lexeme before the caret decides the location.
	 */
	private Set<ICompletionProposal> computeMarkup(IDocument document, Options option) throws BadLocationException
	{
		Set<ICompletionProposal> result = new LinkedHashSet<ICompletionProposal>();
		int offset = option.offset;
		// The lexeme provider covers the tag that contains the caret.
		HTMLLexemeProvider lexemes = createLexemeProvider(document, offset);
		LocationInfo location = getLocation(document, lexemes, offset);
		if (location.range != null)
		{
			// The prefix runs from the location range's start to the caret, so for an entity it
			// includes the leading &.
			option.prefix = document.get(location.range.getStartingOffset(), offset - location.range.getStartingOffset());
		}
		// Lexeme 1 is taken as the tag name, because lexeme 0 is the tag opener.
		String elementName = (lexemes.size() > 1) ? lexemes.getLexeme(1).getText() : null;
		switch (location.type)
		{
			case IN_ELEMENT_NAME:
				addElements(result, location.range);
				break;
			case IN_ATTRIBUTE_NAME:
				addAttributes(result, elementName, location.range);
				break;
			case IN_ATTRIBUTE_VALUE:
				// The value lexeme is preceded by the = lexeme, and that one by the attribute
				// name; for a caret right after =, getLocation's synthetic empty value lexeme
				// starts at the caret, so the same two steps back still reach the name.
				Lexeme<HTMLTokenType> equal = lexemes.getPreviousLexeme(location.lexeme.getStartingOffset());
				Lexeme<HTMLTokenType> name = (equal == null) ? null : lexemes.getPreviousLexeme(equal.getStartingOffset());
				if (name != null)
				{
					addValues(result, elementName, name.getText(), location, option);
				}
				break;
			case IN_ENTITY:
				for (EntityElement entity : fQueryHelper.getEntities())
				{
					String text = "&" + entity.getName() + ";"; //$NON-NLS-1$ //$NON-NLS-2$
					// The replacement text includes both & and ;, so it replaces the whole range,
					// which also starts at the &.
					result.add(Completion.create(Completion.Type.DEFALUT, text, entity.getDescription(), "", -1, 0, location.range)); //$NON-NLS-1$
				}
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Where the caret is: tag name, attribute name, attribute value (lexeme is the value lexeme,
	 * range the part from inside the quote to the caret) or entity.
	 */
	private LocationInfo getLocation(IDocument document, HTMLLexemeProvider lexemes, int offset) throws BadLocationException
	{
		LocationInfo info = new LocationInfo();
		// Defaults to text, which computeMarkup treats as no completion unless one of the cases
		// below changes it.
		info.type = LocationType.IN_TEXT;
		// Uses the lexeme covering or ending before the character left of the caret.
		Lexeme<HTMLTokenType> lexeme = (offset > 0) ? lexemes.getFloorLexeme(offset - 1) : null;
		char previous = (offset > 0) ? document.getChar(offset - 1) : ' ';
		// The caret is in text outside any tag, either with no lexeme before it or after a tag's >
		// or />.
		if (lexeme == null || lexeme.getType() == HTMLTokenType.TAG_END || lexeme.getType() == HTMLTokenType.SELF_CLOSING)
		{
			int start = offset;
			// Walks back over letters, digits and # to find a possible & that opens an entity; for
			// "&am|" the range covers "&am".
			while (start > 0 && Character.isLetterOrDigit(document.getChar(start - 1)) || start > 0 && document.getChar(start - 1) == '#')
			{
				start--;
			}
			if (start > 0 && document.getChar(start - 1) == '&')
			{
				info.type = LocationType.IN_ENTITY;
				info.range = new Range(start - 1, offset - 1);
			}
			else if (previous == '<')
			{
				info.type = LocationType.IN_ELEMENT_NAME;
				// An empty range (end one before start) means there is no prefix, so every element
				// name matches.
				info.range = new Range(offset, offset - 1);
			}
			return info;
		}
		info.lexeme = lexeme;
		// True while the caret is within the lexeme or directly after its last character.
		boolean inside = offset - 1 <= lexeme.getEndingOffset();
		switch (lexeme.getType())
		{
			case START_TAG:
			case END_TAG:
				info.type = LocationType.IN_ELEMENT_NAME;
				info.range = new Range(offset, offset - 1);
				break;
			case TAG_NAME:
				info.type = inside ? LocationType.IN_ELEMENT_NAME : LocationType.IN_ATTRIBUTE_NAME;
				info.range = inside ? new Range(lexeme.getStartingOffset(), offset - 1) : new Range(offset, offset - 1);
				break;
			case EQUAL:
				info.type = LocationType.IN_ATTRIBUTE_VALUE;
				info.range = new Range(offset, offset - 1);
				// Adds an empty value lexeme at the caret so that addValues and computeMarkup
				// handle "attr=|" like an empty unquoted value.
				info.lexeme = new Lexeme<HTMLTokenType>(HTMLTokenType.ATTR_VALUE, offset, offset - 1, ""); //$NON-NLS-1$
				break;
			case DOUBLE_QUOTED_STRING:
			case SINGLE_QUOTED_STRING:
			case ATTR_VALUE:
				boolean quoted = lexeme.getType() != HTMLTokenType.ATTR_VALUE;
				boolean closed = isClosedQuote(lexeme);
				// The caret is in the value unless it sits right after a closing quote; an
				// unclosed quoted value stays open up to the caret.
				if (inside && !(closed && offset - 1 == lexeme.getEndingOffset()) || !closed && quoted)
				{
					info.type = LocationType.IN_ATTRIBUTE_VALUE;
					int start = offset;
					int valueStart = lexeme.getStartingOffset() + (quoted ? 1 : 0);
					// Goes back only to whitespace or the value start, so in class="btn pri|" the
					// range is "pri" and each space-separated word is completed alone.
					while (start > valueStart && !Character.isWhitespace(document.getChar(start - 1)))
					{
						start--;
					}
					info.range = new Range(start, offset - 1);
				}
				else
				{
					info.type = LocationType.IN_ATTRIBUTE_NAME;
					info.range = new Range(offset, offset - 1);
				}
				break;
			default:
				info.type = LocationType.IN_ATTRIBUTE_NAME;
				info.range = inside ? new Range(lexeme.getStartingOffset(), offset - 1) : new Range(offset, offset - 1);
				break;
		}
		return info;
	}

	/**
	 * The quoted attribute value already has its closing quote.
	 */
	private static boolean isClosedQuote(Lexeme<HTMLTokenType> value)
	{
		// Closed when the value is longer than one character and ends with its own opening quote:
		// "a" is closed, while a lone " or "a is not.
		return value.getType() != HTMLTokenType.ATTR_VALUE && value.getLength() > 1
				&& value.getText().endsWith(value.getText().substring(0, 1));
	}

	private void addElements(Set<ICompletionProposal> result, IRange range)
	{
		// Copies the helper's list so the additions below do not touch the helper's collection.
		List<ElementElement> elements = new ArrayList<ElementElement>(fQueryHelper.getElements());
		elements.addAll(fQueryHelper.getElements(fProjectIndex));
		if (isEnableVuejs())
		{
			elements.addAll(HTMLIndexQueryHelper.createVueIndexHelper().getElements());
			elements.addAll(VueTagProvider.getElements(getProject()));
		}
		for (INestedContentProcessor nested : fNested)
		{
			// Component names from nested processors are added as bare elements with only a name.
			if (nested.supportComponents())
			{
				for (String name : nested.getComponents())
				{
					ElementElement element = new ElementElement();
					element.setName(name);
					elements.add(element);
				}
			}
		}
		for (ElementElement element : elements)
		{
			Completion c = Completion.create(Completion.Type.ELEMENT, element.getName(), element.getName(), range);
			c.info = new HTMLCompletionInfo(element);
			result.add(c);
		}
	}

	/**
	 * Lookup order is the project index, then Vue tags, then the index again under the converted
	 * component name; the last two steps run only when Vue is enabled.
	 */
	private ElementElement getElement(String elementName)
	{
		ElementElement element = fQueryHelper.getElement(fProjectIndex, elementName);
		if (element == null && isEnableVuejs())
		{
			element = VueTagProvider.getElement(getProject(), elementName);
		}
		if (element == null && isEnableVuejs())
		{
			// Components are indexed under the kebab-case form of their names (ItemCard: item-card)
			element = fQueryHelper.getElement(fProjectIndex, VueInstance.convertComponentName(elementName));
		}
		return element;
	}

	private void addAttributes(Set<ICompletionProposal> result, String elementName, IRange range)
	{
		// A known element offers its own attributes and events; an unknown one offers the global
		// attributes.
		ElementElement element = getElement(elementName);
		List<Object> items = new ArrayList<Object>();
		if (element != null)
		{
			items.addAll(fQueryHelper.getAttributes(fProjectIndex, element));
			items.addAll(fQueryHelper.getEvents(fProjectIndex, element));
			if (isEnableVuejs())
			{
				items.addAll(VueTagProvider.getAttributes(getProject(), element));
			}
		}
		else
		{
			for (AttributeElement attribute : fQueryHelper.getAttributes())
			{
				// Keeps only attributes bound to no element, and drops names with the _DC_ prefix.
				if (attribute.getElement() == null && !attribute.getName().startsWith("_DC_")) //$NON-NLS-1$
				{
					items.add(attribute);
				}
			}
		}
		if (isEnableVuejs())
		{
			for (AttributeElement attribute : HTMLIndexQueryHelper.createVueIndexHelper().getAttributes())
			{
				if (!attribute.getName().startsWith("_DC_")) //$NON-NLS-1$
				{
					items.add(attribute);
				}
			}
		}
		for (Object item : items)
		{
			boolean event = item instanceof EventElement;
			String name = event ? ((EventElement) item).getName() : ((AttributeElement) item).getName();
			// Inserts name="" and places the caret between the quotes: for range start 10 and id,
			// = is at 12, the quotes are at 13 and 15, and the selection is at 14.
			Completion c = Completion.create(event ? Completion.Type.EVENT : Completion.Type.ATTRIBUTE, name, name + "=\"\"", range); //$NON-NLS-1$
			c.selectionOffset = range.getStartingOffset() + name.length() + 2;
			c.info = event ? new HTMLCompletionInfo((EventElement) item) : new HTMLCompletionInfo((AttributeElement) item);
			result.add(c);
		}
	}

	private void addValues(Set<ICompletionProposal> result, String elementName, String attributeName, LocationInfo location,
			Options option) throws BadLocationException
	{
		Lexeme<HTMLTokenType> value = location.lexeme;
		boolean quoted = value.getType() != HTMLTokenType.ATTR_VALUE;
		int start = value.getStartingOffset() + (quoted ? 1 : 0);
		// Content runs from after the opening quote to before a closing quote, if the value has
		// one.
		int end = value.getEndingOffset() - (isClosedQuote(value) ? 1 : 0);
		IRange content = new Range(start, end);
		if (HTMLUtils.isCSSAttribute(attributeName))
		{
			// Wraps the value in *{…} so the CSS processor reads it as a rule body; shifting by
			// start - 2 accounts for the two-character prefix, so caret 28 in a value starting at
			// 20 becomes offset 10 in the sub-document.
			TextDocument style = new TextDocument("*{" + getDocument().get(start, content.getLength()) + "}"); //$NON-NLS-1$ //$NON-NLS-2$
			result.addAll(Arrays.asList(computeStyle(style, "source.css", getCSSContentProcessor(), start - 2, option))); //$NON-NLS-1$
			return;
		}
		// Each branch below returns, so only the first matching source supplies value proposals.
		for (INestedContentProcessor nested : fNested)
		{
			if (nested.hasAttrubute(elementName, attributeName, content))
			{
				ICompletionProposal[] proposals = nested.computeAttrubuteValues(getProject(), getJFaceDocument(), content,
						elementName, attributeName, option);
				if (proposals != null)
				{
					result.addAll(Arrays.asList(proposals));
				}
				return;
			}
		}
		if (isJSAttribute(elementName, attributeName))
		{
			// The JS processor sees only the attribute value as its range.
			option.range_start = start;
			option.range_length = content.getLength();
			JSContentProcessor js = getJSContentProcessor();
			js.init(getDocument(), getProject());
			ICompletionProposal[] proposals = js.computeEvents(option);
			if (proposals != null)
			{
				result.addAll(Arrays.asList(proposals));
			}
			return;
		}
		AttributeElement attribute = fQueryHelper.getAttribute(fProjectIndex, elementName, attributeName);
		if (attribute == null && isEnableVuejs())
		{
			attribute = VueTagProvider.getAttribute(getProject(), elementName, attributeName);
		}
		if (attribute == null)
		{
			// Among global attributes of that name, the last one bound to no element wins.
			for (AttributeElement global : fQueryHelper.getAttribute(attributeName))
			{
				attribute = (global.getElement() == null) ? global : attribute;
			}
		}
		if (attribute == null)
		{
			return;
		}
		for (ValueElement item : attribute.getValues())
		{
			Completion c = Completion.create(Completion.Type.DEFALUT, item.getName(), item.getName(), location.range);
			c.info = new HTMLCompletionInfo(item);
			result.add(c);
		}
		for (String type : attribute.getTypes())
		{
			// Each declared value type may have a special handler in SPEC_MAPS that adds its own
			// proposals; types without one are skipped.
			ISpecialListHandler handler = SPEC_MAPS.get(type);
			if (handler != null)
			{
				if (handler instanceof ISpecialValueListLocationType)
				{
					((ISpecialValueListLocationType) handler).setLocationType(SpecialValueLocationType.IN_HTML);
				}
				handler.init(getDocument(), getProject());
				handler.doComputeSpecialProposals(option.offset, location.range, result, true);
				IRange replaced = handler.getReplaceRange();
				if (replaced != null && replaced.getStartingOffset() > location.range.getStartingOffset())
				{
					// the handler replaces only the part after a folder: that part is the prefix
					option.prefix = getDocument().get(replaced.getStartingOffset(), option.offset - replaced.getStartingOffset());
				}
			}
		}
	}

	/**
	 * Hands a style element's content, by lang, to that dialect's processor.
	 */
	private ICompletionProposal[] computeStyle(String lang, IRange range, Options option)
	{
		// scss and less share one processor, and the scope string carries the dialect; any lang
		// value not listed, or none, falls back to plain CSS.
		if ("scss".equals(lang) || "less".equals(lang)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String scope = "source.css." + lang; //$NON-NLS-1$
			return computeStyle(getDocument().sub(range, scope), scope, new LessScssContentProcessor(), range.getStartingOffset(), option);
		}
		if ("stylus".equals(lang) || "styl".equals(lang)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return computeStyle(getDocument().sub(range, "source.stylus"), "source.stylus", new StylusContentProcessor(), range.getStartingOffset(), option); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return computeStyle(getDocument().sub(range, "source.css"), "source.css", getCSSContentProcessor(), range.getStartingOffset(), option); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Completes on a sub-document: offsets are shifted into it and the results' offsets back into
	 * this document; the location type is the sub-document's.
	 */
	private ICompletionProposal[] computeStyle(TextDocument sub, String scope, CSSContentProcessor processor, int shift,
			Options option)
	{
		// The sub-document takes this document's URI, so the processor resolves project resources
		// as this page would.
		sub.setURI(getDocument().getURI());
		sub.setLocationType(scope);
		processor.init(sub, getProject());
		int offset = option.offset;
		// Moves the caret into sub-document coordinates for the call and restores it afterwards;
		// option's range is left covering the whole sub-document.
		option.offset = offset - shift;
		option.range_start = 0;
		option.range_length = sub.length();
		ICompletionProposal[] result = processor.computeCompletions(option);
		option.offset = offset;
		// The location type that the sub-processor determined is copied back onto this document.
		getDocument().setLocationType(sub.getLocationType());
		if (result == null)
		{
			return new ICompletionProposal[0];
		}
		for (ICompletionProposal proposal : result)
		{
			if (proposal instanceof Completion)
			{
				Completion c = (Completion) proposal;
				// Negative offsets are left unchanged; all others are moved back into this
				// document's coordinates.
				c.replaceOffset += (c.replaceOffset >= 0) ? shift : 0;
				c.selectionOffset += (c.selectionOffset >= 0) ? shift : 0;
				c.linkedOffset += (c.linkedOffset >= 0) ? shift : 0;
			}
		}
		return result;
	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(Options option)
	{
		try
		{
			JSContentProcessor js = getScriptProcessor(option);
			// Function details exist only inside scripts; in markup or style the result is null.
			return (js == null) ? null : js.getFuncDetail(option);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * When offset lies in a script, the JS processor with the range set to the script's content;
	 * otherwise null.
	 */
	private JSContentProcessor getScriptProcessor(Options option) throws BadLocationException
	{
		IDocument document = getJFaceDocument();
		int offset = option.offset;
		if (!isAt(document, offset, "__js_")) //$NON-NLS-1$
		{
			return null;
		}
		IRange range = getActiveScriptRange(document, offset);
		// Mutates option so the JS processor limits itself to the script content.
		option.range_start = range.getStartingOffset();
		option.range_length = range.getLength();
		JSContentProcessor js = getJSContentProcessor();
		js.init(getDocument(), getProject());
		return js;
	}

	/**
	 * The partition before or after offset has a content type starting with prefix.
	 */
	private static boolean isAt(IDocument document, int offset, String prefix) throws BadLocationException
	{
		// Checks the partitions on both sides, so a caret right after `<script>` or right before
		// `</script>` still counts as in the script.
		return (offset > 0 && document.getContentType(offset - 1).startsWith(prefix))
				|| (offset < document.getLength() && document.getContentType(offset).startsWith(prefix));
	}

	/**
	 * Vue directives and the shorthands for bindings and events (v-*, :, @).
	 */
	protected boolean isVueDirectives(String elementName, String attributeName)
	{
		return isEnableVuejs() && attributeName != null
				&& (attributeName.startsWith("v-") || attributeName.startsWith(":") || attributeName.startsWith("@")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Plain pages enable Vue when the project uses the Vue library.
	 */
	protected boolean isEnableVuejs()
	{
		return getProject().hasLibrary("vue.2.x"); //$NON-NLS-1$
	}

	/**
	 * Attributes whose value is script: event attributes starting with on.
	 */
	protected boolean isJSAttribute(String elementName, String attributeName)
	{
		// Any attribute whose name starts with on, in any case, such as onclick or ONLOAD, counts
		// as script.
		return attributeName != null && attributeName.toLowerCase().startsWith("on") && !isVueDirectives(elementName, attributeName); //$NON-NLS-1$
	}

	protected JSContentProcessor getJSContentProcessor()
	{
		return new JSContentProcessor();
	}

	protected CSSContentProcessor getCSSContentProcessor()
	{
		return new CSSContentProcessor();
	}

	public HTMLIndexQueryHelper createQueryHelper()
	{
		return HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
	}

	@Override
	protected IDocumentProvider getDocumentProvider()
	{
		return new HTMLDocumentProvider();
	}

	/**
	 * Content range of the script or style element containing offset, starting after the start
	 * tag's &gt;; null when not in one.
	 */
	public static IRange getActiveScriptRange(IDocument document, int offset) throws BadLocationException
	{
		// The search is case-insensitive because the whole text is lowercased.
		String text = document.get().toLowerCase();
		int script = text.lastIndexOf("<script", offset - 1); //$NON-NLS-1$
		int style = text.lastIndexOf("<style", offset - 1); //$NON-NLS-1$
		// Takes the later of the nearest `<script` and `<style` before the caret.
		int tag = Math.max(script, style);
		// Content starts after the first > following the tag; it is null if there is no > or if
		// the > comes after the caret.
		int start = (tag < 0) ? -1 : text.indexOf('>', tag) + 1;
		if (tag < 0 || start <= 0 || start > offset)
		{
			return null;
		}
		int end = text.indexOf((tag == script) ? "</script" : "</style", start); //$NON-NLS-1$ //$NON-NLS-2$
		// Without a closing tag, the content runs to the end of the document.
		end = (end < 0) ? text.length() : end;
		// For `<style>a{}</style>` with caret 8, start is 7, end is 10 and the range is 7..9; a
		// caret past the closing tag yields null.
		return (offset <= end) ? new Range(start, end - 1) : null;
	}

	/**
	 * Lexes the tag containing offset.
	 */
	public static HTMLLexemeProvider createLexemeProvider(IDocument document, int offset)
	{
		// The scanner argument is false; what that flag controls is not visible from here.
		return new HTMLLexemeProvider(document, offset, new HTMLTagScanner(false));
	}
}
