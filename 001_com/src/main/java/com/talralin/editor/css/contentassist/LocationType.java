package com.talralin.editor.css.contentassist;

/**
 * 光标在 CSS 文本中的位置，决定给出哪类提示。
 */
public enum LocationType
{
	ERROR, UNKNOWN,
	/** 规则的花括号内，尚未确定是属性名还是属性值 */
	INSIDE_RULE, INSIDE_PROPERTY, INSIDE_VALUE,
	/** 规则之外，即选择器位置 */
	OUTSIDE_RULE,
	/** 属性选择器的方括号内：属性名、属性值 */
	OUTSIDE_ATTRIBUTE, OUTSIDE_ATTRIBUTE_VALUE,
	IN_IMPORT_RULE, IN_MEDIA_RULE
}
