/*
 * Proposes element IDs from the index and ranks them by how they relate to the current document.
 * getIDList maps each ID to the set of file locations where it appears. For a script or
 * stylesheet, the IDs of HTML files that reference it rank high, falling back to every ID that has
 * a non-CSS location. For an HTML document, the partition at the offset chooses between IDs tied
 * to this file or its linked stylesheets and IDs found at the file's own path. Any ID left over
 * that has a non-CSS location is then added with low relevance.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.talralin.index.core.Index;
import com.talralin.parsing.lexer.IRange;
import com.prirovio.language.Completion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class IDSpecialListHandler extends CommonSpecialListHandler {

	/**
	 * When null, the HTML-partition branch matches no IDs, because both checkLocation and
	 * getCSSFileRefrences return empty.
	 */
	IFile iFile;

	/**
	 * Set on every doComputeSpecialProposals call; getCSSFileRefrences reads it together with
	 * queryHelper, so it must run after both are assigned.
	 */
	Index index;

	HTMLIndexQueryHelper queryHelper;

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
		index = getIndex();
		Map<String, String> resultIds = new HashMap<String, String>();
		Map<String, String> unReferenceIds = new HashMap<String, String>();
		queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		Map<String, Set<String>> idMaps = queryHelper.getIDList(index);
		// With no indexed IDs nothing is proposed, not even the low-relevance list.
		if (idMaps == null || idMaps.isEmpty()) {
			return;
		}
		if (!getDocument().isHTML()) {
			// The document's full URI string is looked up as a key of the reference map.
			String location = getURI().toString();
			Map<String, Set<String>> references = null;
			if (getDocument().isJavascript()) {
				references = queryHelper.getJSReferences(index);
			} else if (getDocument().isCSS()) {
				references = queryHelper.getCSSReferences(index);
			}
			// The reference map is keyed by script or stylesheet location, with the referencing
			// HTML files as values. Each of those files adds its IDs with that file as the
			// description, and a later file overwrites an earlier one for the same ID.
			if ((references != null && references.containsKey(location))) {
				Set<String> htmlFile = references.get(location);
				for (String html : htmlFile) {
					addResultIds(resultIds, idMaps, html);
				}
			} else {
				// With no reference entry, every ID that has at least one non-CSS location ranks
				// high. Its description is those locations joined by " <br /> ".
				for (Map.Entry<String, Set<String>> entry : idMaps.entrySet()) {
					Set<String> values = entry.getValue();
					Set<String> htmlValues = new HashSet<>();
					boolean findHTMLFile = computeHTMLIds(values, htmlValues);
					if (findHTMLFile) {
						resultIds.put(entry.getKey(), StringUtil.join(" <br /> ", htmlValues));
					}
				}
			}
		} else {
			IDocument document = getDocument().asJFaceDocument();
			String contentType = "";
			try {
				contentType = document.getContentType(offset);
			} catch (BadLocationException e) {
				// If the offset is invalid the content type stays empty, which fails the prefix
				// test, so the file-path branch runs.
				e.printStackTrace();
			}
			if ((contentType.startsWith("__html_"))) {
				addHTMLResultIds(resultIds, offset, idMaps);
			} else {
				// Outside HTML partitions only IDs whose location set holds this document's
				// project-relative path are ranked high.
				String location = getProject().getRelativeDocumentPath(getURI()).toString();
				addResultIds(resultIds, idMaps, location);
			}
		}
		addProposals(repalceRange, result, resultIds, Completion.Type.ID, Completion.RELEVANCE_HIGH, isHTML);

		// Second pass: each ID not already proposed and found in a non-CSS file is offered again
		// with low relevance.
		for (String idKey : idMaps.keySet()) {
			if (!resultIds.containsKey(idKey)) {
				Set<String> htmlValues = new HashSet<>();
				boolean findHTMLFile = computeHTMLIds(idMaps.get(idKey), htmlValues);
				if (findHTMLFile) {
					unReferenceIds.put(idKey, StringUtil.join(" <br /> ", htmlValues));
				}
			}
		}
		addProposals(repalceRange, result, unReferenceIds, Completion.Type.ID, Completion.RELEVANCE_LOW, isHTML);
	}

	/**
	 * Keeps an ID when any of its locations is this file or a stylesheet this file links, and
	 * describes it by its non-CSS locations.
	 */
	private void addHTMLResultIds(Map<String, String> resultIds, int offset, Map<String, Set<String>> idMaps) {
		List<String> list = getCSSFileRefrences();
		if (idMaps == null) {
			return;
		}
		for (Map.Entry<String, Set<String>> entry : idMaps.entrySet()) {
			boolean hasCheck = checkLocation(list, entry.getValue());
			if (hasCheck) {
				Set<String> htmlValues = new HashSet<>();
				boolean findHTMLFile = computeHTMLIds(entry.getValue(), htmlValues);
				if (findHTMLFile) {
					resultIds.put(entry.getKey(), StringUtil.join(" <br /> ", htmlValues));
				}
			}
		}
	}

	private boolean checkLocation(List<String> list, Set<String> flocations) {
		boolean hasCheck = false;
		if (iFile == null) {
			return hasCheck;
		}
		// Keeps looping after the first match, but the result is simply whether any location
		// passed.
		for (String flocation : flocations) {
			if (checkLocation(flocation, list, iFile)) {
				hasCheck = true;
			}
		}
		return hasCheck;
	}

	/**
	 * Collects the project-relative paths of stylesheets whose referencing set contains this
	 * file's project-relative path.
	 */
	private List<String> getCSSFileRefrences() {
		List<String> list = new ArrayList<>();
		if (iFile == null) {
			return list;
		}
		Map<String, Set<String>> map = queryHelper.getCSSReferences(index);
		if (map == null || map.isEmpty()) {
			return list;
		}
		Set<Map.Entry<String, Set<String>>> resourceEntrySet = map.entrySet();
		String fPath = iFile.getProjectRelativePath().toString();
		for (Map.Entry<String, Set<String>> entry : resourceEntrySet) {
			Set<String> set = entry.getValue();
			if (set.contains(fPath)) {
				String path = entry.getKey();
				if (path.startsWith(iFile.getProject().getLocationURI().toString())) {
					// Keys are full URIs, so the project location plus one separator character is
					// cut off. For example, project file:/w/p and key file:/w/p/css/a.css give
					// css/a.css. Keys outside the project are dropped.
					path = path.substring(iFile.getProject().getLocationURI().toString().length() + 1);
					list.add(path);
				}
			}
		}
		return list;
	}

	private boolean checkLocation(String flocation, List<String> list, IFile file) {
		if (StringUtil.isBlank(flocation)) {
			return false;
		}
		String fPath = file.getProjectRelativePath().toString();
		// A location passes if it is this file's own path or one of the linked stylesheet paths;
		// blank locations never pass.
		if (!flocation.equals(fPath)) {
			if (!list.contains(flocation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects the non-CSS locations from values into htmlValues.
	 * 
	 * @param values
	 * @param htmlValues
	 * @return true if at least one non-CSS location was found
	 */
	protected boolean computeHTMLIds(Set<String> values, Set<String> htmlValues) {
		// The suffix test is case-sensitive, and htmlValues is only added to and never cleared.
		boolean findHTMLFile = false;
		for (String value : values) {
			if (!value.endsWith(".css")) {
				findHTMLFile = true;
				htmlValues.add(value);
			}
		}
		return findHTMLFile;
	}

	/**
	 * Each ID whose location set contains location is mapped to that location, overwriting any
	 * earlier entry for the ID.
	 */
	protected void addResultIds(Map<String, String> resultIds, Map<String, Set<String>> idMaps, String location) {
		for (Map.Entry<String, Set<String>> entry : idMaps.entrySet()) {
			if (entry.getValue().contains(location)) {
				resultIds.put(entry.getKey(), location);
			}
		}
	}

}
