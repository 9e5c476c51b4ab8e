package com.talralin.editor.html.contentassist.index;

import com.talralin.core.IFilter;
import com.talralin.core.logging.IdeLog;
import com.talralin.core.util.StringUtil;
import com.talralin.editor.css.contentassist.index.CSSFileIndexingParticipant;
import com.talralin.editor.html.parsing.HTMLParseState;
import com.talralin.editor.html.parsing.HTMLParser;
import com.talralin.editor.html.parsing.ast.HTMLElementNode;
import com.talralin.editor.html.parsing.ast.HTMLSpecialNode;
import com.talralin.editor.js.contentassist.index.JSFileIndexingParticipant;
import com.talralin.index.core.BuildContextType;
import com.talralin.index.core.IFileStoreIndexingParticipant;
import com.talralin.index.core.Index;
import com.talralin.index.core.build.BuildContext;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.util.ParseUtil;
import com.prirovio.language.ThirtyFrameworksChecker;
import com.prirovio.language.TextDocument;
import com.prirovio.language.html.HTMLContentProcessor;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Indexes HTML-like files: referenced scripts (html.resource.js), styles (html.resource.css), pages
 * (html.resource.ux), and the class names (css.class), ids (css.identifier) and templates
 * (html.string.tpl) used. Each file records one value per key, "value\nkey\nkey…": for the first
 * four kinds the value is the file's project-relative path and the keys are class names, ids,
 * referenced file URIs, "#template id"; for page references the value is the absolute path of this
 * page and the key is the URI of the included page. The scripts of vue, nvue, ux, nml and HTML
 * pages go to the JS index.
 */
public class HTMLFileIndexingParticipant implements IFileStoreIndexingParticipant
{
	private static final List<String> SCRIPT_EXTENSIONS = Arrays.asList("vue", "nvue", "ux", "nml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	@Override
	public boolean isEnableType(BuildContextType contextType)
	{
		return contextType == BuildContextType.ALL;
	}

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException
	{
		TextDocument document = context.getDocument();
		URI location = document.getURI();
		String source = context.getContents();
		String ext = StringUtil.avoidNull(new Path(location.getPath()).getFileExtension()).toLowerCase();
		Set<String> classes = new LinkedHashSet<String>();
		Set<String> ids = new LinkedHashSet<String>();
		Set<String> scripts = new LinkedHashSet<String>();
		Set<String> styles = new LinkedHashSet<String>();
		Set<String> pages = new LinkedHashSet<String>();
		Set<String> templates = new LinkedHashSet<String>();
		StringBuilder script = new StringBuilder(source.replaceAll("[^\n]", " ")); //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			HTMLParseState state = new HTMLParseState(source);
			state.setParseNestedLanguage(false);
			ParseUtil.treeApply(new HTMLParser().parse(state).getRootNode(), new IFilter<IParseNode>()
			{
				public boolean include(IParseNode node)
				{
					if (!(node instanceof HTMLElementNode))
					{
						return true;
					}
					HTMLElementNode element = (HTMLElementNode) node;
					String name = element.getName().toLowerCase();
					String cls = element.getAttributeValue("class"); //$NON-NLS-1$
					if (StringUtil.isNotBlank(cls))
					{
						classes.addAll(Arrays.asList(cls.trim().split("\\s+"))); //$NON-NLS-1$
					}
					String id = element.getID();
					if (StringUtil.isNotBlank(id))
					{
						ids.add(id.trim());
					}
					String src = element.getAttributeValue("src"); //$NON-NLS-1$
					if ("script".equals(name)) //$NON-NLS-1$
					{
						if (StringUtil.isNotBlank(src))
						{
							ThirtyFrameworksChecker.check(src, context.getProject());
							scripts.add(resolve(location, src));
						}
						else if (StringUtil.isNotBlank(id) && String.valueOf(element.getAttributeValue("type")).contains("template")) //$NON-NLS-1$ //$NON-NLS-2$
						{
							templates.add("#" + id.trim()); //$NON-NLS-1$
						}
						if (element instanceof HTMLSpecialNode && element.getFirstChild() != null)
						{
							IParseNode content = element.getFirstChild();
							script.replace(content.getStartingOffset(), content.getEndingOffset() + 1, content.getText());
						}
					}
					else if ("link".equals(name) && StringUtil.isNotBlank(element.getAttributeValue("href"))) //$NON-NLS-1$ //$NON-NLS-2$
					{
						styles.add(resolve(location, element.getAttributeValue("href"))); //$NON-NLS-1$
					}
					else if ("import".equals(name) && StringUtil.isNotBlank(src)) //$NON-NLS-1$
					{
						try
						{
							String page = new File(URI.create(resolve(location, src))).getAbsolutePath();
							pages.add(new File(new Path(page).getFileExtension() == null ? page + "." + ext : page).toURI().toString()); //$NON-NLS-1$
						}
						catch (IllegalArgumentException e)
						{
							// not a local file page; nothing to record
						}
					}
					return true;
				}
			}, false);
		}
		catch (Exception e)
		{
			IdeLog.logError(null, e);
		}
		index.remove(location);
		if (SCRIPT_EXTENSIONS.contains(ext) || Arrays.asList(HTMLContentProcessor.HTML_EXTENDTIONS).contains(ext))
		{
			TextDocument scriptDocument = new TextDocument(script.toString());
			scriptDocument.setURI(location);
			new JSFileIndexingParticipant().index(new BuildContext(context.getProject(), scriptDocument), index, monitor);
		}
		String path = index.getRoot().relativize(location).toString();
		add(index, CSSFileIndexingParticipant.CLASS, path, classes, location);
		add(index, CSSFileIndexingParticipant.IDENTIFIER, path, ids, location);
		add(index, "html.resource.js", path, scripts, location); //$NON-NLS-1$
		add(index, "html.resource.css", path, styles, location); //$NON-NLS-1$
		add(index, "html.string.tpl", path, templates, location); //$NON-NLS-1$
		add(index, "html.resource.ux", new File(location).getAbsolutePath(), pages, location); //$NON-NLS-1$
	}

	@Override
	public int getPriority()
	{
		return 0;
	}

	private static void add(Index index, String key, String path, Set<String> names, URI location)
	{
		if (!names.isEmpty())
		{
			index.addEntry(key, path + "\n" + String.join("\n", names), location); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * URI string of a referenced address: relative addresses are resolved against the file, http
	 * and similar addresses are kept as is.
	 */
	private static String resolve(URI location, String ref)
	{
		try
		{
			return location.resolve(ref.trim()).toString();
		}
		catch (IllegalArgumentException e)
		{
			return ref;
		}
	}
}
