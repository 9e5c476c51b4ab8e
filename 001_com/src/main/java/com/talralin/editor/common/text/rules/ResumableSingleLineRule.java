package com.talralin.editor.common.text.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;

/**
 * 可续扫的单行规则（如字符串）。文档修改后分区器从分区中间续扫时，先退回到分区开头再整体匹配，
 * 这样转义字符和结束符能被正确识别（JFace 的 PatternRule 只从中间找结束符）。
 */
public class ResumableSingleLineRule extends SingleLineRule
{
	public ResumableSingleLineRule(String startSequence, String endSequence, IToken token, char escapeCharacter,
			boolean breaksOnEOF)
	{
		super(startSequence, endSequence, token, escapeCharacter, breaksOnEOF);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume)
	{
		if (resume && scanner instanceof RuleBasedScanner)
		{
			// 分区扫描器续扫时 token 起点即分区起点
			for (int i = ((RuleBasedScanner) scanner).getTokenLength(); i > 0; i--)
			{
				scanner.unread();
			}
			resume = false;
		}
		return super.evaluate(scanner, resume);
	}
}
