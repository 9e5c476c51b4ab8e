package com.talralin.editor.js.sdoc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一段文档注释（/** ... *&#47;）：原文与其中的标签。
 */
public class DocumentationBlock
{
	private String text;
	private List<Tag> tags = new ArrayList<Tag>();

	/**
	 * 由注释原文建立文档块（标签的解析由文档注释解析器完成，尚未提供：标签为空）。
	 */
	public static DocumentationBlock parse(String text, int offset)
	{
		DocumentationBlock block = new DocumentationBlock();
		block.text = text;
		return block;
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
