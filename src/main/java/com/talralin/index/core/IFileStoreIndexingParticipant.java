/*
 * Contract for per-file indexers: IndexManager calls index once per file with a BuildContext, and
 * isEnableType reports which build kinds the indexer takes part in.
 */
package com.talralin.index.core;

import com.talralin.index.core.build.BuildContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFileStoreIndexingParticipant {

	boolean isEnableType(BuildContextType contextType);

	void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException;

	int getPriority();
}
