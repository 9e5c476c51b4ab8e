package com.prirovio.language;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 * 补全项的基类。补全项以 Gson 序列化后交给编辑器，由编辑器插入文本和显示图标，所以这里不持有字段。
 */
public abstract class AbstractCompletion implements ICompletionProposal {

	/**
	 * 文本由编辑器一侧插入，服务端不修改文档。
	 */
	@Override
	public void apply(IDocument document) {
	}

	/**
	 * 图标由编辑器按类型决定
	 */
	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
