// Stand-in for the usage statistics service: the original service reports statistics and exceptions
// to the vendor's servers; that service is absent here, so only a local log is written.
package com.prirovio.core.stats;

import com.talralin.core.logging.IdeLog;

/**
 * Usage statistics: exceptions go only to the local log, no network access
 */
public class Stats {

	public static void addExceptionInfo(Throwable e) {
		IdeLog.logError(null, e);
	}
}
