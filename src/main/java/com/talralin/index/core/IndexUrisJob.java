package com.talralin.index.core;

import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.io.File;
import java.net.URI;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Reindexes a set of files in a project; files being edited use the editor's text. Deleted files
 * are removed from the index and the JS type cache.
 */
public class IndexUrisJob extends Job {
	private URI fProjectURI;
	private Set<URI> fFiles;
	private TextDocument fDocument;

	public IndexUrisJob(URI projectURI, Set<URI> files) {
		super("index " + projectURI); //$NON-NLS-1$
		fProjectURI = projectURI;
		fFiles = files;
	}

	public void setCurrentDocument(TextDocument document) {
		fDocument = document;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IndexManager manager = IndexManager.instance();
		Index index = manager.getIndex(fProjectURI);
		Project project = new Project(fProjectURI);
		for (URI uri : fFiles) {
			File file = new File(uri);
			if (fDocument != null && uri.equals(fDocument.getURI())) {
				manager.indexFile(project, fDocument, index);
			} else if (file.isFile()) {
				manager.indexFile(project, new TextDocument(file), index);
			} else {
				index.remove(uri);
				JSIndexCacher.getInstance().removeCache(index, uri.toString());
			}
		}
		return Status.OK_STATUS;
	}
}
