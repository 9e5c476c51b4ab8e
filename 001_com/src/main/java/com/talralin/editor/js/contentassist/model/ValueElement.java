package com.talralin.editor.js.contentassist.model;

/**
 * 参数或属性的一个可选值。
 */
public class ValueElement extends BaseElement
{
}
