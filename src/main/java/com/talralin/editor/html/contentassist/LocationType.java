package com.talralin.editor.html.contentassist;

/**
 * Kind of position of the cursor in HTML markup.
 */
public enum LocationType
{
	UNKNOWN, IN_TEXT, IN_COMMENT, IN_ENTITY, IN_ELEMENT_NAME, IN_CLOSE_TAG, IN_ATTRIBUTE_NAME, IN_ATTRIBUTE_VALUE
}
