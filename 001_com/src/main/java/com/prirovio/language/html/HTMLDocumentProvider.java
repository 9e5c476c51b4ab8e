package com.prirovio.language.html;

import com.prirovio.language.CommonDocumentProvider;

import org.eclipse.jface.text.IDocument;

/**
 * HTML 文档分区：标记为 __html_*，脚本内为 __js_*，样式内为 __css_*。
 */
public class HTMLDocumentProvider extends CommonDocumentProvider
{
	@Override
	public void connect(IDocument document)
	{
	}
}
