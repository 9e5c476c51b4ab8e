package com.talralin.parsing.ast;

/**
 * Root node of a syntax tree.
 */
public interface IParseRootNode extends IParseNode
{
}
