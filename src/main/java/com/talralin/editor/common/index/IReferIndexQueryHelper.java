/*
 * Extends the index query helper with two per-index lookups that map string keys to sets of JS and
 * CSS references, and restates the per-project file reference query.
 */
package com.talralin.editor.common.index;

import com.talralin.index.core.Index;
import com.prirovio.core.index.IIndexQueryHelper;
import com.prirovio.language.Project;

import java.util.Map;
import java.util.Set;

public interface IReferIndexQueryHelper extends IIndexQueryHelper
{
    Map<String, Set<String>> getJSReferences(Index index);

    Map<String, Set<String>> getCSSReferences(Index index);

    @Override
    Set<String> getFileReference(Project project, String fileLocation);

}
