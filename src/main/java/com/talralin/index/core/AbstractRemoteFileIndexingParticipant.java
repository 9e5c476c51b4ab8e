/*
 * Base for per-file indexers that IndexManager drives through index. Each call stores the target
 * Index and the file's index URI in fields, then runs the subclass's requestIndex, followed by the
 * saveIndex and submitIndex hooks, which do nothing here. While requestIndex runs, addIndex writes
 * key/value entries into that Index under that URI. The fields keep the values from the most
 * recent call.
 */
package com.talralin.index.core;

import com.talralin.index.core.build.BuildContext;
import com.talralin.parsing.IParseState;
import com.talralin.parsing.ParserPoolFactory;
import com.talralin.parsing.ast.IParseRootNode;
import com.prirovio.index.service.ILocalIndexService;
import com.prirovio.index.service.IndexRequest;
import com.prirovio.index.service.LocalIndexService;
import com.prirovio.language.Project;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Indexes one file on an index request: parses it (requestIndex), saves it to the cache (saveIndex)
 * and submits it to the local index service (submitIndex).
 */
public abstract class AbstractRemoteFileIndexingParticipant implements IFileStoreIndexingParticipant {

	/**
	 * Static, so every participant and every call share this one service.
	 */
	private static final ILocalIndexService LOCAL_SERVICE = new LocalIndexService();

	private Index fIndex;
	private URI fLocation;

	public static ILocalIndexService getLocalIndexService() {
		return LOCAL_SERVICE;
	}

	public abstract void requestIndex(IndexRequest request, IProgressMonitor monitor);

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException {
		IndexRequest request = new IndexRequest(context);
		// These fields must be set before requestIndex runs, because addIndex reads them.
		fIndex = index;
		fLocation = request.getIndexURI();
		requestIndex(request, monitor);
		saveIndex(request, index);
		submitIndex(request);
	}

	@Override
	public int getPriority() {
		return 0;
	}

	public void saveIndex(IndexRequest request, Index index) {
	}

	public void submitIndex(IndexRequest request) {
	}

	/**
	 * Records an entry under the file being indexed (replacing that file's old value).
	 */
	protected void addIndex(String key, String value) {
		// Before the first index call fIndex is null, so entries are dropped. A null or empty
		// value removes this file's entry for the key.
		if (fIndex != null) {
			fIndex.addEntry(key, value, fLocation);
		}
	}

	protected Project getProject(IndexRequest request) {
		return request.getProject();
	}

	/**
	 * Goes through the request's project, not the Index field that addIndex writes to.
	 */
	protected Index getIndex(IndexRequest request) {
		return getProject(request).getIndex();
	}

	protected String getIndexingMessage(URI projectURI, URI fileURI) {
		// Shows the file relative to the project when a project URI is given; for example, project
		// file:/p/ and file file:/p/src/a.js give src/a.js.
		return "索引 " + ((projectURI == null) ? fileURI : projectURI.relativize(fileURI)); //$NON-NLS-1$
	}

	protected IParseRootNode getAST(IParseState parseState, String contentType) throws Exception {
		// Throws when no parser is registered for contentType.
		return ParserPoolFactory.parse(contentType, parseState).getRootNode();
	}
}
