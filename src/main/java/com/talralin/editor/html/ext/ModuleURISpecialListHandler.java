/*
 * Proposes module files ending in vue, nvue or js, with relative paths or absolute paths starting
 * "/" or "@/". checkComputeAbsoluteOrRelative reads the typed text to choose absolute mode and its
 * prefix, which getPathPrefix then returns. init must run before proposals are built: it refills
 * the list of page files from pages.json. createFileSpecialProposal skips every file on that list.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.parsing.lexer.IRange;
import com.google.gson.Gson;
import com.prirovio.language.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ModuleURISpecialListHandler extends FileSpecialListHandler {

	public ModuleURISpecialListHandler() {
		pageExtends.add("vue");
		pageExtends.add("nvue");
		pageExtends.add("js");
		fPages = new ArrayList<>();
	}

	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * constructor adds to it.
	 */
	private List<String> pageExtends = new ArrayList<String>();

	private String fAbsolutePrefix;

	private List<String> fPages;

	@Override
	public boolean checkFileExtend(String extend) {
		if (StringUtil.isBlank(extend)) {
			return false;
		}
		boolean result = StringUtil.contains(pageExtends.toArray(new String[0]), extend.toLowerCase());
		if (result) {
			addCount();
		}
		return result;
	}

	@Override
	protected void checkComputeAbsoluteOrRelative(IRange repalceRange) {
		fComputeAbsolutePath = false;
		// The prefix is the text already typed in the replace range. For example, "@/comp" selects
		// absolute mode with "@/", and "/comp" selects it with "/".
		String prefix = getDocument().get(repalceRange.getStartingOffset(), repalceRange.getLength());
		if (prefix.startsWith("/")) {
			fComputeAbsolutePath = true;
			fAbsolutePrefix = "/";
		} else if (prefix.startsWith("@/")) {
			fComputeAbsolutePath = true;
			fAbsolutePrefix = "@/";
		} else {
			// Relative mode clears the prefix, and getPathPrefix then falls back to the base
			// class.
			fAbsolutePrefix = "";
		}
	}

	@Override
	protected String getPathPrefix() {
		if (fComputeAbsolutePath) {
			// avoidNull returns a non-null prefix even if this is called before any prefix has
			// been computed.
			return StringUtil.avoidNull(fAbsolutePrefix);
		}
		return super.getPathPrefix();
	}

	@Override
	protected String computeInJSFileName(File file, String fname) {
		// Script context uses the file name as given, without the base class's adjustment.
		return fname;
	}

	@Override
	protected String computeFileNameWithCurrentFile(File resource) {
		return super.computeFileNameWithCurrentFile(resource);
	}

	@Override
	public void init() {
		super.init();
		// Cleared on each init so pages from an earlier run or project are not kept.
		fPages.clear();
		Project pro = this.getProject();
		// Collect the pages registered in pages.json so they are left out of the proposals
		if (pro != null && pro.hasNature("UniApp_Vue")) {
			File pagesJson = pro.getFile("pages.json");
			if (pagesJson.exists()) {
				Gson gson = new Gson();
				try {
					String pageJsonStr = FileUtils.readFileToString(pagesJson);
					// pages.json is parsed as a generic map. An entry "path": "pages/index/index"
					// resolves to pages/index/index.vue in the project and is kept only if that
					// file exists.
					Map<?, ?> pages = gson.fromJson(pageJsonStr, Map.class);
					if (pages.containsKey("pages")) {
						Object pageObjects = pages.get("pages");
						if (pageObjects instanceof List) {
							List<?> pageObjectList = (List) pageObjects;
							for (Object pageObject : pageObjectList) {
								if (pageObject instanceof Map) {
									Map<?, ?> page = (Map<?, ?>) pageObject;
									if (page.containsKey("path")) {
										String path = page.get("path").toString();
										File pageFile = pro.getFile(path + ".vue");
										if (pageFile.exists()) {
											fPages.add(pageFile.getAbsolutePath());
										}
									}
								}
							}
						}

					}
				} catch (Exception e) {
					// A read or parse failure is printed and keeps whatever pages were collected
					// before it.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend,
			boolean isHTML) {
		// Exclusion compares exact absolute path strings.
		if (fPages.contains(file.getAbsolutePath())) {
			return;
		}
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}
}
