package com.prirovio.language;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TSocket;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Pings the host periodically and stops the TServer once the host can no longer be reached.
 */
public class AutoExitJob extends Job {
    private TServer fServer;
    private boolean force = false;
    /**
     * Because this is 0, tryCount starts at 0 and the retry branch below is skipped, so the first
     * failure goes straight to stopServer.
     */
    private static final int MAX_TRY_COUNT = 0;
    private int tryCount = MAX_TRY_COUNT;

    public AutoExitJob(TServer server) {
        super("auto exit");
        this.fServer = server;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        TSocket transport = null;
        try {
            transport = new TSocket("127.0.0.1", LanguageServer.hostPort);
            // The 2-second timeout makes a host that stops answering fail the ping with a
            // transport exception instead of blocking the loop.
            transport.setTimeout(2000);
            TProtocol protocol = new TBinaryProtocol(transport);
            com.prirovio.thrift.LanguageServer.Client client = new com.prirovio.thrift.LanguageServer.Client(protocol);
            transport.open();
            while (true) {
                try {
                    // Sleeping before the cancel check means a cancel is seen within about three
                    // seconds; an interrupt is only printed and the loop goes on.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (monitor.isCanceled()) {
                    return Status.OK_STATUS;
                }
                client.ping();
            }
        } catch (TException x) {
            x.printStackTrace();
            System.err.println(x.getMessage());
            // Each retry decrements tryCount and re-schedules; the message counts MAX_TRY_COUNT -
            // tryCount, e.g. with a maximum of 3 the first retry prints 第1次.
            if (tryCount > 0) {
                tryCount--;
                this.schedule();
                System.err.println("第" + (MAX_TRY_COUNT - tryCount) + "次连接重试。。。");
            } else {
                // A failure that arrives after cancellation does not stop the server.
                if (!monitor.isCanceled()) {
                    stopServer();
                }
            }

        } finally {
            // Runs on every exit, including the early return on cancel, so the socket is always
            // released.
            if (transport != null) {
                try {
                    transport.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return Status.OK_STATUS;
    }

    public void stopServer() {
        fServer.stop();
    }

}
