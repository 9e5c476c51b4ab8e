package com.prirovio.language;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * 文档分区提供者的基类
 */
public abstract class CommonDocumentProvider implements IDocumentProvider {

	/**
	 * 以分区类型为数据的 token，分区规则命中时文档得到该类型的分区。
	 */
	public static IToken getToken(String type) {
		return new Token(type);
	}
}
