package com.prirovio.language;

import org.eclipse.jface.text.IDocument;

/**
 * 为文档挂上分区器
 */
public interface IDocumentProvider {

	void connect(IDocument document);
}
