/*
 * Job that writes all JavaScript index caches through JSIndexCacher and then re-schedules itself
 * after getSaveTimeGap milliseconds. One schedule call therefore starts a repeating cycle, which
 * ends only when a run finds its monitor cancelled.
 */
package com.prirovio.language;

import com.talralin.core.logging.IdeLog;
import com.talralin.editor.js.contentassist.index.JSIndexCacher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AutoSaveJob extends Job {
    public AutoSaveJob() {
        super("index auto save");
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // Returning here skips the finally block, so a cancelled run is not re-scheduled.
        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }
        try {
            JSIndexCacher.getInstance().saveALL();
        } catch (Exception e) {
            // Save errors are logged and swallowed; the finally block still queues the next run.
            IdeLog.logError(null, e);
        } finally {
            // run again
            this.schedule(getSaveTimeGap());
        }
        return Status.OK_STATUS;
    }

    public static int getSaveTimeGap() {
        // 600000 ms, i.e. ten minutes between saves.
        return 600000;
    }
}
