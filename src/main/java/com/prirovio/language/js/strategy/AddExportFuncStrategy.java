/*
 * Proposes the functions exported by the current document's own module. It derives a module name
 * from the document's project-relative path and asks the index for members of the
 * "<module>.exports" type. Each FunctionElement member becomes a FUNCTION completion.
 */
package com.prirovio.language.js.strategy;

import com.talralin.editor.js.contentassist.JSIndexQueryHelper;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddExportFuncStrategy extends CommonStrategy {
	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
        JSIndexQueryHelper helper = getProject().getJSIndexQueryHelper(getDocument());
        URI relativeToRoot = getProject().getRelativeDocumentPath(getDocument().getURI());
        // Example: a relative path of src/app/util.js gives the module name src/app/util, so the
        // queried type is src/app/util.exports.
        String moduleName = Path.fromPortableString(relativeToRoot.getPath()).removeFileExtension().toPortableString();
        final String typeName = moduleName + ".exports";
        Collection<PropertyElement> properties = helper.getTypeMembers(getIndex(), typeName);
        for (PropertyElement prop : properties) {
            // Exported members that are not functions are left out.
            if (prop instanceof FunctionElement) {
            	Completion completion = createCompletion(prop.getName(), prop.getDescription(), prop.getSource(), com.prirovio.language.Completion.Type.FUNCTION, -1);
            	result.add(completion);
            }
        }
	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {
		return null;
	}

}
