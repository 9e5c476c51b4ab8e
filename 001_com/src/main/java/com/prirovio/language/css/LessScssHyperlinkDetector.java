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
 * Less/Scss 的跳转定义：变量（"@名称"、"$名称"）到它的声明，先找本文档，再沿 @import 找被导入的文件。
 * 本文档中的定义用本文档的偏移。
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
	 * 文档及其（递归）导入的文件中 declaration 第 1 组的位置；导入路径相对所在文件，可省略扩展名 extension，Scss 还可指向 "_名称" 的分部文件。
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
