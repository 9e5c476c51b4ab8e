package com.talralin.index.core;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;
import com.talralin.index.core.build.BuildContext;
import com.prirovio.language.ILanguage;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Manages project indexes: the first time a project's index is taken, walks the project files and
 * hands each, by extension, to the indexing participant of the registered language.
 */
public class IndexManager {
	private static final IndexManager INSTANCE = new IndexManager();

	private Map<URI, Index> fIndexes = new ConcurrentHashMap<URI, Index>();
	private Map<String, ILanguage> fParticipants = new ConcurrentHashMap<String, ILanguage>();

	public static IndexManager instance() {
		return INSTANCE;
	}

	public static String getScheme(String scope) {
		return null;
	}

	/**
	 * Gets the project index, creating it when absent and indexing all its files when the project
	 * is a local folder (while it is being built, the same project gets this index under
	 * construction).
	 */
	public Index getIndex(URI uri) {
		if (uri == null) {
			return null;
		}
		Index index = fIndexes.get(uri);
		if (index != null) {
			return index;
		}
		synchronized (this) {
			index = fIndexes.get(uri);
			if (index != null) {
				return index;
			}
			index = new Index(uri);
			fIndexes.put(uri, index);
		}
		File root = "file".equals(uri.getScheme()) ? new File(uri) : null; //$NON-NLS-1$
		if (root != null && root.isDirectory()) {
			indexFiles(new Project(root.getAbsolutePath()), root, index);
			JSIndexCacher.getInstance().removeProjectFiles(index, true);
		}
		return index;
	}

	private void indexFiles(Project project, File dir, Index index) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.getName().startsWith(".") || "node_modules".equals(child.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			if (child.isDirectory()) {
				indexFiles(project, child, index);
			} else {
				indexFile(project, new TextDocument(child), index);
			}
		}
	}

	/**
	 * Creates a participant for the language registered for the file extension and indexes the
	 * document; unregistered extensions are not indexed.
	 */
	void indexFile(Project project, TextDocument document, Index index) {
		String ext = new Path(document.getURI().getPath()).getFileExtension();
		ILanguage language = (ext == null) ? null : fParticipants.get(ext.toLowerCase());
		if (language == null) {
			return;
		}
		try {
			IFileStoreIndexingParticipant participant = language.createIndexingParticipant(new File(document.getURI()).getName());
			if (participant != null) {
				participant.index(new BuildContext(project, document), index, new NullProgressMonitor());
			}
		} catch (Exception e) {
			IdeLog.logError(null, e);
		}
	}

	/**
	 * Removes the project's index and the JS type cache of the project's files.
	 */
	public void removeIndex(URI uri) {
		fIndexes.remove(uri);
		JSIndexCacher.getInstance().removeProjectFiles(new Index(uri), false);
	}

	public boolean isExistsUri(URI uri) {
		return fIndexes.containsKey(uri);
	}

	public void registerIndexingParticipant(String fileExtension, ILanguage language) {
		fParticipants.put(fileExtension.toLowerCase(), language);
	}
}
