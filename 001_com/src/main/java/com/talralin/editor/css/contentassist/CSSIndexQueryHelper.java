package com.talralin.editor.css.contentassist;

import com.talralin.editor.css.contentassist.model.PropertyElement;
import com.talralin.index.core.Index;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * CSS 元数据与项目索引的查询：属性、子属性、项目中用到的颜色。
 */
public class CSSIndexQueryHelper
{
	public static CSSIndexQueryHelper createIndexHelper(Project project, TextDocument document)
	{
		return new CSSIndexQueryHelper();
	}

	public List<PropertyElement> getProperties()
	{
		return Collections.emptyList();
	}

	public PropertyElement getProperty(String name)
	{
		return null;
	}

	public List<PropertyElement> getSubProperties(PropertyElement property)
	{
		return Collections.emptyList();
	}

	/**
	 * 项目 CSS 中用到的颜色值。
	 */
	public Set<String> getColors(Index index)
	{
		return Collections.emptySet();
	}
}
