// Stand-in for the Emmet library, which no registry serves; a later issue hands it on to the npm emmet package.
package io.emmet;

public class Emmet {
	private static final Emmet INSTANCE = new Emmet();

	public static Emmet getSingleton() {
		return INSTANCE;
	}
}
