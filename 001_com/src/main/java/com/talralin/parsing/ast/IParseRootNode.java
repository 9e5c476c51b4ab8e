package com.talralin.parsing.ast;

/**
 * 语法树的根节点。
 */
public interface IParseRootNode extends IParseNode
{
}
