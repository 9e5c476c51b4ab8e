package com.talralin.editor.css.contentassist.model;

/**
 * 属性的可选值，或 Stylus 等方言的内置函数。
 */
public class ValueElement extends BaseElement
{
}
