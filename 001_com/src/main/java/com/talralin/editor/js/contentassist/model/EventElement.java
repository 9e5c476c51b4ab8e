package com.talralin.editor.js.contentassist.model;

/**
 * 类型（组件）可触发的事件。
 */
public class EventElement extends BaseElement
{
}
