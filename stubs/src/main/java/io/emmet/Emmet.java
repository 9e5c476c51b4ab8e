// Stands in for the Emmet library, which no registry serves: its engine is the npm emmet package
// that io.emmet.eclipse.EclipseEmmet runs for each expansion, so the singleton holds nothing.
package io.emmet;

public class Emmet {
	private static final Emmet INSTANCE = new Emmet();

	public static Emmet getSingleton() {
		return INSTANCE;
	}
}
