package com.talralin.editor.html.contentassist.model;

/**
 * An allowed value of an attribute.
 */
public class ValueElement extends BaseElement
{
}
