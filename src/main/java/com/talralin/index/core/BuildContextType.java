/*
 * The kinds of build that a participant can be enabled for through isEnableType.
 */
package com.talralin.index.core;

public enum BuildContextType {
	ALL, JS
}
