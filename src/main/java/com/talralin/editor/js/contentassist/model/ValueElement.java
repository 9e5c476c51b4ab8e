package com.talralin.editor.js.contentassist.model;

/**
 * One allowed value of a parameter or property.
 */
public class ValueElement extends BaseElement
{
}
