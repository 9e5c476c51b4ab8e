package com.talralin.index.core;

import com.talralin.index.core.build.BuildContext;
import com.talralin.parsing.IParseState;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseRootNode;
import com.prirovio.index.service.ILocalIndexService;
import com.prirovio.index.service.IndexRequest;
import com.prirovio.language.Project;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractRemoteFileIndexingParticipant implements IFileStoreIndexingParticipant {

	public static ILocalIndexService getLocalIndexService() {
		return null;
	}

	public abstract void requestIndex(IndexRequest request, IProgressMonitor monitor);

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException {
	}

	@Override
	public int getPriority() {
		return 0;
	}

	public void saveIndex(IndexRequest request, Index index) {
	}

	public void submitIndex(IndexRequest request) {
	}

	protected void addIndex(String key, String value) {
	}

	protected Project getProject(IndexRequest request) {
		return request.getProject();
	}

	protected Index getIndex(IndexRequest request) {
		return getProject(request).getIndex();
	}

	protected String getIndexingMessage(URI projectURI, URI fileURI) {
		return "";
	}

	protected IParseRootNode getAST(IParseState parseState, String contentType) throws Exception {
		return ParserPoolFactory.parse(contentType, parseState).getRootNode();
	}
}
