/*
 * Project for files opened from outside any workspace project. It keeps a list of file URIs in
 * insertion order without duplicates, and accept hands the visitor the container first and then
 * each listed file.
 */
package com.prirovio.language;

import com.talralin.core.util.CollectionsUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Project that collects opened external files.
 */
public class ExternalFileProject extends Project {
    /**
     * Null until the first addFile call.
     */
    private List<URI> fFiles;

    public ExternalFileProject(String projectPath) {
        super(projectPath);
    }
    public ExternalFileProject(URI containerURI) {
        super(containerURI);
    }

    public void addFile(URI string) {
        if (fFiles == null) {
            fFiles = new ArrayList<>();
        }
        // A linear contains check keeps the list free of duplicates and in the order files were
        // first added.
        if (!fFiles.contains(string)) {
            fFiles.add(string);
        }
    }

    public List<URI> getFiles() {
        return CollectionsUtil.getListValue(fFiles);
    }

    @Override
    public void accept(IProjectVisitor visitor) {
        // With no file added, the visitor is not called even for the container.
        if (fFiles != null && visitor != null) {
            try {
                visitor.visit(new File(getURI()));

                for (URI file : fFiles) {
                    visitor.visit(new File(file));
                }
            } catch (CoreException e) {
                // A CoreException from any visit is printed and stops the remaining visits.
                e.printStackTrace();
            }

        }
    }

    public boolean containsFile(URI uri) {
        if (fFiles != null && fFiles.contains(uri)) {
            return true;
        }
        return false;
    }

}
