package com.talralin.index.core;

import com.prirovio.language.TextDocument;

import java.net.URI;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class IndexUrisJob extends Job {
	private URI fProjectURI;
	private Set<URI> fFiles;
	private TextDocument fDocument;

	public IndexUrisJob(URI projectURI, Set<URI> files) {
		super("index " + projectURI);
		fProjectURI = projectURI;
		fFiles = files;
	}

	public void setCurrentDocument(TextDocument document) {
		fDocument = document;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
