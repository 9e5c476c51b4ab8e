package com.talralin.editor.common.extensions;

/**
 * Where a special value list is used: HTML attribute, CSS, or CSS or HTML in a JS string.
 */
public enum SpecialValueLocationType
{
	IN_HTML, IN_CSS, IN_JS_CSS, IN_JS_HTML
}
