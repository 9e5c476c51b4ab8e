package com.talralin.editor.css.contentassist.model;

/**
 * An allowed value of a property, or a built-in function of a dialect such as Stylus.
 */
public class ValueElement extends BaseElement
{
}
