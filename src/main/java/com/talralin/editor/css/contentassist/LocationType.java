package com.talralin.editor.css.contentassist;

/**
 * Where the cursor is in CSS text, deciding which kind of proposals to offer.
 */
public enum LocationType
{
	ERROR, UNKNOWN,
	/** Inside a rule's braces, not yet known to be a property name or value */
	INSIDE_RULE, INSIDE_PROPERTY, INSIDE_VALUE,
	/** Outside rules, i.e. at a selector */
	OUTSIDE_RULE,
	/** Inside an attribute selector's brackets: attribute name, attribute value */
	OUTSIDE_ATTRIBUTE, OUTSIDE_ATTRIBUTE_VALUE,
	IN_IMPORT_RULE, IN_MEDIA_RULE
}
