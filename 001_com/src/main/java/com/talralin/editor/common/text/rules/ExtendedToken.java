package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * 可续扫分区规则（ResumableSingleLineRule）的 token。数据与被包装的 token 相同，分区器按数据
 * （分区类型）找到续扫的规则。
 */
public class ExtendedToken extends Token
{
	public ExtendedToken(IToken token)
	{
		super(token.getData());
	}
}
