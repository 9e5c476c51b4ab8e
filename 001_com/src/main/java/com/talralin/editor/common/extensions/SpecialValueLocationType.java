package com.talralin.editor.common.extensions;

/**
 * 特殊值列表所在的位置：HTML 属性、CSS、JS 字符串中的 CSS 或 HTML。
 */
public enum SpecialValueLocationType
{
	IN_HTML, IN_CSS, IN_JS_CSS, IN_JS_HTML
}
