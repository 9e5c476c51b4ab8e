package com.talralin.editor.html.contentassist.model;

/**
 * 字符实体（&amp;name;）：名称为实体名，描述为它代表的字符。
 */
public class EntityElement extends BaseElement
{
}
