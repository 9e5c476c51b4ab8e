/*
 * Carries language-server RPC over Apache Thrift on the loopback interface in both directions.
 * read binds a thread-pool Thrift server for the given handler and blocks serving it until the
 * server stops, after which the exit routine runs. write opens a fresh client socket to
 * LanguageServer.hostPort for each request. fServerPort stays -1 until a server socket is bound,
 * and emitStartedEvent announces it.
 */
package com.prirovio.language;

import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class ThriftTransportProtocol implements ITransportProtocol {

    private int fServerPort = -1;

    @Override
    public void read(RPCHandler handler) {
        startThriftServer(handler);
    }

    @Override
    public Response write(Request request) throws Exception {
        // Each call opens and closes its own connection, so nothing is shared between requests;
        // errors from open or execute reach the caller after the socket is closed.
        TTransport transport = new TSocket("127.0.0.1", LanguageServer.hostPort);
        TProtocol protocol = new TBinaryProtocol(transport);
        com.prirovio.thrift.LanguageServer.Client client = new com.prirovio.thrift.LanguageServer.Client(protocol);
        try {
            transport.open();
            return client.execute(request);
        } finally {
            transport.close();
        }
    }

    protected void startThriftServer(RPCHandler handler) {
        final TProcessor processor = new com.prirovio.thrift.LanguageServer.Processor<RPCHandler>(handler);
        try {
            InetSocketAddress address = null;
            TServerTransport serverTransport = null;
            // Makes up to three attempts starting at port 9191; after each failure the next port
            // is tried after a 200 ms pause, and if all three fail no server starts.
            int tryCount = 3;
            int tryPort = 9191;
            while (tryCount > 0) {
                try {
                    tryCount--;
                    address = new InetSocketAddress("127.0.0.1", findFreePort(tryPort)); //$NON-NLS-1$
                    serverTransport = new TServerSocket(address);
                    break;
                } catch (Exception e) {
                    tryPort++;
                    System.err.println(e.getMessage());
                    Thread.sleep(200);
                }
            }
            if (serverTransport != null && address != null) {
                // serve blocks this thread until the server is stopped, so the started event and
                // the auto-exit setup must come before it, and doExit runs only after it returns.
                final TServer server = new TThreadPoolServer(new TThreadPoolServer.Args(serverTransport).processor(processor));
                fServerPort = address.getPort();
                emitStartedEvent();
                System.out.println("设置自动退出监听...");
                handler.setupAutoExit(new AutoExitJob(server));
                server.serve();
                System.err.println("Stoped the language server");
                LanguageServer.doExit();
            }

        } catch (Throwable e) {
            System.err.println("=========================");
            System.err.println(e.getMessage());
            System.err.println("=========================");
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultPort when it can be bound on the loopback address, otherwise an ephemeral
     * port chosen by binding port 0, and defaultPort again if even that fails. The probe socket is
     * closed in finally so the caller can bind the port itself.
     */
    private int findFreePort(int defaultPort) {
        ServerSocket socket = null;
        try {
            InetAddress ip = InetAddress.getByName("127.0.0.1");
            if (defaultPort > 0) {
                try {
                    socket = new ServerSocket(defaultPort, 0, ip);
                    socket.setReuseAddress(true);
                    return defaultPort;
                } catch (IOException ignore) {
                    // ignore
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            socket = new ServerSocket(0, 0, ip);
            socket.setReuseAddress(true);
            return socket.getLocalPort();
        } catch (Throwable e) {
            return defaultPort;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void emitStartedEvent() {
        // Prints the marker followed by the bound port, for example _STARTED_SUCESSED_:9191, on
        // standard output.
        String flag = "_STARTED_SUCESSED_:";
        System.out.println(flag + fServerPort);
        LanguageServer.onTransportStarted();
    }

}
