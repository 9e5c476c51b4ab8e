/*
 * Routes one language id to a separate CommonLspLanguage per project directory, each built by the
 * NewInstance factory. onFileOpen and startLSPServer record project paths in fOpenProjects;
 * startLSPServer then creates and starts an instance for each recorded path that has none yet,
 * keyed by absolute path in fLanguageProjects. The content assist and go-to-definition wrappers
 * look up the instance for the caller's project and delegate to it, returning null while that
 * project has none. unInstall is passed on to every per-project instance.
 */
package com.prirovio.language;

import com.talralin.parsing.lexer.IRange;
import com.prirovio.core.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class MultiCommonLspLanguage extends CommonLspLanguage {

	/**
	 * Factory that reports whether the tooling is present, decides which files belong to this
	 * language and builds one instance per project.
	 */
	public interface NewInstance {
		boolean isInstalled();

		boolean matches(String filePath);

		CommonLspLanguage create(String langId);
	}

	/**
	 * An entry exists once its project's server has been started; isProjectServing and
	 * getLSPLanguage read this map.
	 */
	private HashMap<String, CommonLspLanguage> fLanguageProjects = new HashMap<String, CommonLspLanguage>();
	/**
	 * Holds paths as callers gave them, not normalized; the contains checks keep each spelling
	 * once.
	 */
	private List<String> fOpenProjects = Collections.synchronizedList(new ArrayList<String>());
	private NewInstance fNewInstance;

	public MultiCommonLspLanguage(String langId, NewInstance newInstance) {
		super(langId);
		this.fNewInstance = newInstance;

		checkInstalled();
	}

	@Override
	protected void checkInstalled() {
		// The guard covers a call made before fNewInstance is assigned; the constructor calls this
		// again once it is set.
		if (fNewInstance == null)
			return;
		setInstalled(fNewInstance.isInstalled());
	}

	@Override
	public void startLSPServer(String projectPath) throws Exception {
		// An empty path adds nothing but still starts any recorded project that has no instance
		// yet.
		if (StringUtil.isNotEmpty(projectPath) && !fOpenProjects.contains(projectPath)) {
			fOpenProjects.add(projectPath);
		}
		for (String project : fOpenProjects) {
			String path = new File(project).getAbsolutePath();
			// Projects with an instance are skipped, so calling with "a" and then "b" starts a on
			// the first call and only b on the second.
			if (fLanguageProjects.containsKey(path)) {
				continue;
			}
			CommonLspLanguage lang = createLspLanguage();
			// The entry is added before start runs, so isProjectServing already reports the
			// project while its server is starting.
			fLanguageProjects.put(path, lang);
			lang.startLSPServer(project);
		}
	}

	private CommonLspLanguage createLspLanguage() {
		return this.fNewInstance.create(this.fLangId);
	}

	@Override
	public IContentProcessor getContentProcessor(String scope) {
		// Every call resolves the project's instance anew, then inits its processor with this
		// wrapper's document and project before delegating.
		return new CommonContentProcessor() {
			@Override
			public List<HashMap<String, Object>> getFuncDetail(Options option) {
				if (!MultiCommonLspLanguage.this.isProjectServing(option.projectPath)) {
					return null;
				}
				IContentProcessor processor = MultiCommonLspLanguage.this.getLSPLanguage(option.projectPath)
						.getContentProcessor(scope);
				processor.init(this.getDocument(), this.getProject());
				return processor.getFuncDetail(option);
			}

			@Override
			public ICompletionProposal[] computeCompletions(Options option) {
				if (!MultiCommonLspLanguage.this.isProjectServing(option.projectPath)) {
					return null;
				}
				IContentProcessor processor = MultiCommonLspLanguage.this.getLSPLanguage(option.projectPath)
						.getContentProcessor(scope);
				processor.init(this.getDocument(), this.getProject());
				return processor.computeCompletions(option);
			}
		};
	}

	/**
	 * Paths are made absolute so relative and absolute spellings of one directory find the same
	 * entry; null when no instance exists.
	 */
	protected CommonLspLanguage getLSPLanguage(String projectPath) {
		return fLanguageProjects.get(new File(projectPath).getAbsolutePath());
	}

	protected boolean isProjectServing(String projectPath) {
		return fLanguageProjects.containsKey(new File(projectPath).getAbsolutePath());
	}

	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		return new IHyperlinkDetector() {
			@Override
			public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
				if (!MultiCommonLspLanguage.this.isProjectServing(project.getLocation())) {
					return null;
				}
				return MultiCommonLspLanguage.this.getLSPLanguage(project.getLocation()).getHyperlinkDetector(scope)
						.gotoDefinitions(doc, offset, project);
			}
		};
	}

	@Override
	public List<LanguageServer.OutlineItem> getOutlineItems(TextDocument document, IRange range) {
		List<LanguageServer.OutlineItem> outlineItems = super.getOutlineItems(document, range);

		return outlineItems;
	}

	@Override
	public void unInstall() {
		for (Map.Entry<String, CommonLspLanguage> lang : fLanguageProjects.entrySet()) {
			lang.getValue().unInstall();
		}
	}

	/**
	 * Returns true only for a matching file in a newly recorded project; no server starts here,
	 * that waits for the next startLSPServer.
	 */
	public boolean onFileOpen(String filePath, String projectPath) {
		if (this.fNewInstance.matches(filePath)) {
			if (!fOpenProjects.contains(projectPath)) {
				fOpenProjects.add(projectPath);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isServerStarted(String projectPath) {
		// No recorded projects counts as started.
		if (fOpenProjects.isEmpty()) {
			return true;
		}
		// The projectPath argument is not consulted; the answer covers every recorded project.
		for (String project : fOpenProjects) {
			// servers are keyed by absolute path
			if (!fLanguageProjects.containsKey(new File(project).getAbsolutePath())) {
				return false;
			}
		}
		return true;
	}
}
