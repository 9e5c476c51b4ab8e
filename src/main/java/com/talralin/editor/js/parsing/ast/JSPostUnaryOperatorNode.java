/*
 * Models a postfix ++ or -- JavaScript expression as a node holding the operator symbol and one
 * operand child, with its node type chosen from the operator text.
 */
package com.talralin.editor.js.parsing.ast;

import beaver.Symbol;

import com.talralin.editor.js.parsing.lexer.JSTokenType;
import com.talralin.parsing.ast.IParseNode;

public class JSPostUnaryOperatorNode extends JSNode
{

	private Symbol _operator;

	public JSPostUnaryOperatorNode(Symbol operator, JSNode expression)
	{
		this._operator = operator;
		this.setChildren(new JSNode[] { expression });

		short type = 0;
		// Any token other than ++ or -- throws, so the initial type 0 is never stored.
		JSTokenType token = JSTokenType.get((String) this._operator.value);
		switch (token)
		{
			case PLUS_PLUS:
				// post-increment node type
				type = 60;
				break;

			case MINUS_MINUS:
				// post-decrement node type
				type = 59;
				break;

			default:
				throw new IllegalArgumentException(Messages.JSPostUnaryOperatorNode_0 + token);
		}

		this.setNodeType(type);
	}

	@Override
	public void accept(JSTreeWalker walker)
	{
		walker.visit(this);
	}

	public IParseNode getExpression()
	{
		// The operand is child 0, set by the constructor.
		return this.getChild(0);
	}

	public Symbol getOperator()
	{
		return this._operator;
	}
}
