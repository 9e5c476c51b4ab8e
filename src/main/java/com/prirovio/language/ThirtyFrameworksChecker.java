/*
 * Maps a script reference to framework library ids and reports the ids a project needs to the
 * language server. A static table pairs patterns with id lists. check tests a require string
 * against every pattern and adds ids implied by the project's natures or its package.json. It then
 * sends one LibraryRequest if any id was collected.
 */
package com.prirovio.language;

import com.talralin.core.util.StringUtil;
import com.prirovio.core.utils.RegularUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ThirtyFrameworksChecker {
	
	/**
	 * Keys are patterns handed to RegularUtils.isMatch; both Vue entries map to the same id array.
	 */
	private static Map<String,String[]> fMatchRegexs = new HashMap<String, String[]>();
	
	static {
		String[] vueRegs = { "(vue)([\\.\\d]*)(min)?(\\.js)" };
		String[] vueFrameworkds = { "vue.2.x", "vuex.3.x", "vuerouter.3.x"};
		for (String vueReg : vueRegs) {
			fMatchRegexs.put(vueReg,vueFrameworkds);
		}

		String[] cdnvues = { "https://cdn.jsdelivr.net/npm/vue" };
		for (String cdn : cdnvues) {
			fMatchRegexs.put(cdn,vueFrameworkds);
		}
	}
	
	/**
	 * Registers the framework libraries of the project with the language server.
	 * Example requires:
	 * https://cdn.jsdelivr.net/npm/vue@2.6.11/dist/vue.min.js
	 * https://cdn.jsdelivr.net/npm/vuex@3.1.1/dist/vuex.min.js
     * https://cdn.jsdelivr.net/npm/vue-router@3.1.3/dist/vue-router.min.js
	 * @param require the required script
	 * @param project the project
	 * @return whether the require matched a known framework
	 */
	public static boolean check(String require,Project project) {
		
		if (project == null) {
			return false;
		}
		
		Set<String> libraries = new HashSet<String>();
		
		if (StringUtil.isNotBlank(require)) {
			for (Map.Entry<String, String[]> regex : fMatchRegexs.entrySet()) {
				if (RegularUtils.isMatch(regex.getKey(), require)) {
					libraries.addAll(Arrays.asList(regex.getValue()));
				}
			}
		}
		
		// Taken before the project-based additions, so natures and package.json add libraries but
		// never change the return value.
		boolean match = !libraries.isEmpty();
		
		if (project.hasNature("UniApp_Vue")) {
			libraries.add("vue.2.x");
			libraries.add("vuex.3.x");
			libraries.add("vuerouter.3.x");
			libraries.add("miniprogram(wx.2.8.1)");
			libraries.add("miniprogram(alipay.0.0.4)");
		}
		
		if (project.hasNature("MiniApp")) {
			libraries.add("miniprogram(wx.2.8.1)");
		}
		
		if(project.getFile("package.json").exists()) {
		    libraries.add("nodejs.10.x");
		}
		
		// Reached only when no pattern matched and the project adds nothing, so match is false
		// here and no request is sent.
		if (libraries.isEmpty()) {
			return match;
		}
		
		LibraryRequest req = new LibraryRequest();
		req.projectPath = project.getLocation();
		req.libraries = libraries.toArray(new String[0]);
		LanguageServer.addLibraries(req);
		return match;
	}

}
