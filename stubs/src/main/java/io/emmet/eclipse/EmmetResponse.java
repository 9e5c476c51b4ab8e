// Stand-in for the Emmet library, which no registry serves; a later issue hands it on to the npm emmet package.
package io.emmet.eclipse;

public class EmmetResponse {
}
