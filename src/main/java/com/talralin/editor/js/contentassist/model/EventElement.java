package com.talralin.editor.js.contentassist.model;

/**
 * An event a type (component) can fire.
 */
public class EventElement extends BaseElement
{
}
