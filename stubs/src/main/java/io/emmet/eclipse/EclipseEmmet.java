// Stands in for the Emmet library, which no registry serves: hands each expansion on to the npm
// emmet package, run by <plugins>/node/node as <plugins>/emmet/expand.js.
package io.emmet.eclipse;

import com.google.gson.Gson;
import com.prirovio.language.LanguageServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class EclipseEmmet {

	/**
	 * Returns null when there is no abbreviation to expand
	 */
	public static EmmetResponse expandAbbreviation(EmmetRequest request) {
		try {
			Process process = new ProcessBuilder(LanguageServer.getNodePath(),
					LanguageServer.getPluginPath() + "/emmet/expand.js").redirectErrorStream(true).start();
			try (OutputStream in = process.getOutputStream()) {
				in.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
			}
			String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			EmmetResponse response = new Gson().fromJson(out, EmmetResponse.class);
			return response == null || response.expanded == null ? null : response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
