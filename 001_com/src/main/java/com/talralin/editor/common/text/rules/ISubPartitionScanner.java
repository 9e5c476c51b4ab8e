package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;

/**
 * 嵌入语言（如 HTML 中的 script）的分区扫描：外层分区扫描器在嵌入区域内逐个取子分区 token。
 */
public interface ISubPartitionScanner
{
	/**
	 * 子分区的全部分区类型（外层分区器须登记它们）。
	 */
	String[] getContentTypes();

	/**
	 * 从扫描器当前位置取下一个 token：某条规则命中时返回它的 token（扫描器停在匹配之后）；否则读一个
	 * 字符并返回默认 token；到文档末尾时返回 Token.EOF。
	 */
	IToken nextToken(ICharacterScanner scanner);
}
