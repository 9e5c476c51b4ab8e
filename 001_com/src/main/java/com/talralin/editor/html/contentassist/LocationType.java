package com.talralin.editor.html.contentassist;

/**
 * 光标在 HTML 标记中的位置类别。
 */
public enum LocationType
{
	UNKNOWN, IN_TEXT, IN_COMMENT, IN_ENTITY, IN_ELEMENT_NAME, IN_CLOSE_TAG, IN_ATTRIBUTE_NAME, IN_ATTRIBUTE_VALUE
}
