package com.talralin.editor.html.contentassist.index;

import com.talralin.editor.html.contentassist.model.AttributeElement;
import com.talralin.editor.html.contentassist.model.ElementElement;
import com.talralin.editor.html.contentassist.model.EventElement;
import com.talralin.index.core.Index;

import java.net.URI;

/**
 * 把元素、属性、事件写入索引，location 是定义它们的文件。
 */
public class HTMLIndexWriter
{
	public void writeElement(Index index, ElementElement element, URI location)
	{
	}

	public void writeAttribute(Index index, AttributeElement attribute, URI location)
	{
	}

	public void writeEvent(Index index, EventElement event, URI location)
	{
	}
}
