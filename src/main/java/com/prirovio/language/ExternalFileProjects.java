/*
 * Static registry of external-file projects keyed by the absolute path of each project's container
 * URI. get first looks for a project that already lists the URI; failing that, it returns or
 * creates a project keyed by the URI's own path.
 */
package com.prirovio.language;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class ExternalFileProjects {
    /**
     * Created on the first put.
     */
    private static Map<String, ExternalFileProject> fExternalFileProjects;

    public static ExternalFileProject get(URI uri) {
        if (fExternalFileProjects != null) {
            // Projects are scanned in HashMap order, so if several list the URI, which one is
            // returned is not fixed.
            for (Map.Entry<String, ExternalFileProject> entry : fExternalFileProjects.entrySet()) {
                if (entry.getValue().containsFile(uri)) {
                    return entry.getValue();
                }
            }
        }

        // new File(uri) requires a hierarchical file: URI and throws IllegalArgumentException for
        // any other.
        String key = new File(uri).getAbsolutePath();
        if (contains(uri)) {
            return fExternalFileProjects.get(key);
        }
        // Example: get for /tmp/a.js with no match creates a project whose container is /tmp/a.js,
        // stored under that path; a second call returns the same instance.
        ExternalFileProject project = new ExternalFileProject(uri);
        put(key, project);
        return project;
    }

    public static boolean contains(URI uri) {
        String key = new File(uri).getAbsolutePath();
        if (fExternalFileProjects != null && fExternalFileProjects.containsKey(key)) {
            return true;
        }
        return false;
    }

    private static void put(String key, ExternalFileProject project) {
        if (fExternalFileProjects == null) {
            fExternalFileProjects = new HashMap<>();
        }
        fExternalFileProjects.put(key, project);
    }

}
