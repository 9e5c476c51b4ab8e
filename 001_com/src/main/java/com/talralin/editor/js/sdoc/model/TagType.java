package com.talralin.editor.js.sdoc.model;

/**
 * 文档注释标签的种类。
 */
public enum TagType
{
	ALIAS,
	CONSTRUCTOR,
	EXTENDS
}
