package com.talralin.editor.html.contentassist.model;

/**
 * Character entity (&amp;name;): the name is the entity name, the description the character it
 * stands for.
 */
public class EntityElement extends BaseElement
{
}
