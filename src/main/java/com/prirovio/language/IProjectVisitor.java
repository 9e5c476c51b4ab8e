package com.prirovio.language;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/**
 * Visits the files of a project. Returning false skips the directory's children; throwing
 * CoreException(Status.CANCEL_STATUS) ends the visit.
 */
public interface IProjectVisitor {

	boolean visit(File file) throws CoreException;
}
