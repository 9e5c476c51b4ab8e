package com.talralin.editor.js.contentassist;

/**
 * Kind of position of the cursor in JS code, deciding which proposal strategies to use.
 */
public enum LocationType
{
	UNKNOWN,
	IN_GLOBAL,
	IN_ASSIGN_VALUE,
	IN_ARGUS_VALUE,
	IN_VARIABLE_NAME,
	IN_VARIABLE_DECLARATION,
	IN_STRING_VALUE,
	IN_CONSTRUCTOR,
	IN_PROPERTY_NAME,
	IN_OBJECT_LITERAL_PROPERTY,
	IN_THIS,
	IN_PARAMETERS,
	IN_CLASS_BODY
}
