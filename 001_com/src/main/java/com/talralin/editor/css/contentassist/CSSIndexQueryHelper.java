package com.talralin.editor.css.contentassist;

import com.talralin.editor.css.CSSMetadataLoader;
import com.talralin.editor.css.contentassist.index.CSSFileIndexingParticipant;
import com.talralin.editor.css.contentassist.model.ElementElement;
import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.index.core.Index;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * CSS 元数据与项目索引的查询：属性、子属性、元素、伪类、at 规则，项目中的类名、id 与颜色。
 */
public class CSSIndexQueryHelper
{
	private Project fProject;

	private CSSIndexQueryHelper(Project project)
	{
		fProject = project;
	}

	public static CSSIndexQueryHelper createIndexHelper(Project project, TextDocument document)
	{
		return new CSSIndexQueryHelper(project);
	}

	public List<PropertyElement> getProperties()
	{
		return new ArrayList<PropertyElement>(CSSMetadataLoader.getMetadata().properties.values());
	}

	public PropertyElement getProperty(String name)
	{
		return (name == null) ? null : CSSMetadataLoader.getMetadata().properties.get(name);
	}

	/**
	 * 简写属性的子属性；元数据中没有的子属性名跳过。
	 */
	public List<PropertyElement> getSubProperties(PropertyElement property)
	{
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		for (String sub : property.getSubs())
		{
			PropertyElement element = getProperty(sub);
			if (element != null)
			{
				result.add(element);
			}
		}
		return result;
	}

	public List<ElementElement> getElements()
	{
		return CSSMetadataLoader.getMetadata().elements;
	}

	public List<ElementElement> getPseudoClasses()
	{
		return CSSMetadataLoader.getMetadata().pseudoClasses;
	}

	public List<ElementElement> getPseudoElements()
	{
		return CSSMetadataLoader.getMetadata().pseudoElements;
	}

	public List<ElementElement> getAtRules()
	{
		return CSSMetadataLoader.getMetadata().atRules;
	}

	public List<String> getMediaKeywords()
	{
		return CSSMetadataLoader.getMetadata().mediaKeywords;
	}

	/**
	 * 当前项目的索引；没有项目时为 null。
	 */
	public Index getProjectIndex()
	{
		return (fProject == null) ? null : fProject.getIndex();
	}

	/**
	 * 项目样式中的类名 → 定义它的文件（项目相对路径）。
	 */
	public Map<String, Set<String>> getClasses(Index index)
	{
		return getNames(index, CSSFileIndexingParticipant.CLASS);
	}

	/**
	 * 项目样式中的 id → 定义它的文件（项目相对路径）。
	 */
	public Map<String, Set<String>> getIDs(Index index)
	{
		return getNames(index, CSSFileIndexingParticipant.IDENTIFIER);
	}

	/**
	 * 项目 CSS 中用到的颜色值。
	 */
	public Set<String> getColors(Index index)
	{
		if (index == null)
		{
			return Collections.emptySet();
		}
		Set<String> result = new LinkedHashSet<String>();
		for (String value : index.getEntries(CSSFileIndexingParticipant.COLOR, null))
		{
			Collections.addAll(result, value.split("\n")); //$NON-NLS-1$
		}
		return result;
	}

	private Map<String, Set<String>> getNames(Index index, String key)
	{
		Map<String, Set<String>> result = new TreeMap<String, Set<String>>();
		if (index == null)
		{
			return result;
		}
		for (String value : index.getEntries(key, null))
		{
			String[] lines = value.split("\n"); //$NON-NLS-1$
			for (int i = 1; i < lines.length; i++)
			{
				result.computeIfAbsent(lines[i], k -> new LinkedHashSet<String>()).add(lines[0]);
			}
		}
		return result;
	}
}
