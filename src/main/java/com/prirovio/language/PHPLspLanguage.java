/*
 * Runs the PHP language server from the php-intellisense plugin and talks to it over a local TCP
 * socket. checkInstalled treats the language as installed when that plugin directory exists under
 * the plugin path. getTransport listens on a free port, waits on a separate thread for the server
 * to connect, launches the bundled PHP with the server script pointed at that port, and returns
 * the accepted socket's streams as the Transport. unInstall closes the listening socket after the
 * base cleanup.
 */
package com.prirovio.language;

import com.prirovio.core.utils.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class PHPLspLanguage extends CommonLspLanguage {

	public static final String PHP_PLUGIN = "php-intellisense";

	public PHPLspLanguage(String langId) {
		super(langId);
	}

	@Override
	protected void checkInstalled() {
		String pluginPath = getPluginPath();
		File phpPlugin = new File(pluginPath, PHP_PLUGIN);
		setInstalled(phpPlugin.exists());
	}

	/**
	 * Set by the accept thread and read after join; the listening socket is kept so unInstall can
	 * close it.
	 */
	private Socket socket = null;
	private ServerSocket serverSocket = null;

	@Override
	public void unInstall() {
		super.unInstall();

		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Transport getTransport() throws Exception {
		// This port is passed to the server in the --tcp argument below, so the process connects
		// back to it.
		int port = IOUtil.findFreePort(2345);
		serverSocket = new ServerSocket(port);
		// Accept runs on its own thread so the process can be launched while it waits. Accept gives
		// up after 30 s, so the join below ends even when the server never connects back.
		serverSocket.setSoTimeout(30000);
		Thread socketThread = new Thread(new Runnable() {
			public void run() {
				try {
					socket = serverSocket.accept();
					System.out.println("");
				} catch (IOException e) {
					System.out.println("getTransport socket error.");
				}
			}
		});
		socketThread.start();

		String pluginPath = getPluginPath();

		String phpExecPath = "";
		String osName = System.getProperty("os.name");
		// Only Mac and Windows get a bundled PHP path; any other system falls through to the empty
		// check and gets no transport.
		if (osName.startsWith("Mac OS")) {
			phpExecPath = pluginPath + "/php/bin/php";
		} else if (osName.startsWith("Windows")) {
			phpExecPath = pluginPath + "/php/php.exe";
		}

		if (phpExecPath.isEmpty()) {
			// Closing the listening socket makes the pending accept fail, so the waiting thread
			// ends.
			serverSocket.close();
			return null;
		}

		ProcessBuilder process = new ProcessBuilder(phpExecPath,
				pluginPath + "/" + PHP_PLUGIN + "/vendor/felixfbecker/language-server/bin/php-language-server.php",
				"--tcp=127.0.0.1:" + String.valueOf(port), "--memory-limit=1024M");

		Process p;
		try {
			p = process.start();
		} catch (IOException e) {
			// Closed here for the same reason before the launch failure is rethrown.
			serverSocket.close();
			throw e;
		}
		// Drains the server's stderr line by line onto stdout so the process does not stall on a
		// full pipe; it stops when the stream ends.
		new Thread(new Runnable() {

			public void run() {
				p.getOutputStream();
				InputStream erro = p.getErrorStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(erro));
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						System.out.println(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		try {
			// Returns once accept succeeds, fails, or gives up.
			socketThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A null socket means accept timed out or failed.
		if (socket == null)
			throw new IOException("Unable to make socket connection: " + this.toString());

		Transport trans = new Transport();
		trans.input = socket.getInputStream();
		trans.output = socket.getOutputStream();
		
		return trans;
	}
}
