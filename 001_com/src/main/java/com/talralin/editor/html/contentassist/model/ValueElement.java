package com.talralin.editor.html.contentassist.model;

/**
 * 属性的可选值。
 */
public class ValueElement extends BaseElement
{
}
