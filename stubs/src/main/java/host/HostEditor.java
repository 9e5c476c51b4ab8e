// Stands in for the host editor: the program that starts the language server and talks to it over
// thrift.
package host;

import com.google.gson.Gson;
import com.prirovio.thrift.LanguageServer;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Usage: HostEditor [installDir] [dataDir], defaulting to stubs/install and a temporary folder.
 * After starting the language server, reads "<method> <json body>" lines from standard input, sends
 * them to the language server and prints the reply's status and content.
 */
public class HostEditor implements LanguageServer.Iface {

	private static final String STARTED = "_STARTED_SUCESSED_:";

	private final File fInstallDir;

	public HostEditor(File installDir) {
		fInstallDir = installDir;
	}

	@Override
	public Response execute(Request request) throws TException {
		Response resp = new Response();
		resp.requestId = request.uuid;
		resp.status = 200;
		Map<?, ?> body = request.jsonBody == null ? null : new Gson().fromJson(request.jsonBody, Map.class);
		Map<String, String> result = new HashMap<String, String>();
		if ("workbench/propertity".equals(request.serviceName)) {
			Object key = body == null ? null : body.get("key");
			if ("plugin.path".equals(key)) {
				result.put("value", new File(fInstallDir, "plugins").getAbsolutePath());
			} else if ("node.path".equals(key)) {
				result.put("value", findNode());
			}
		} else if ("workspace/projectNature".equals(request.serviceName)) {
			result.put("nature", "Web");
		} else if ("workbench/showInfoMessage".equals(request.serviceName)
				|| "workspace/clearIndexTask".equals(request.serviceName)) {
			System.out.println("[host] " + request.serviceName + " " + request.jsonBody);
		}
		resp.jsonBody = new Gson().toJson(result);
		return resp;
	}

	@Override
	public int version() throws TException {
		return 20170821;
	}

	@Override
	public int ping() throws TException {
		return 0;
	}

	/**
	 * Looks for node on PATH; returns "node" if not found
	 */
	private static String findNode() {
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(File.pathSeparator)) {
				File node = new File(dir, "node");
				if (node.canExecute()) {
					return node.getAbsolutePath();
				}
			}
		}
		return "node";
	}

	private static Request request(String method, String body) {
		Request request = new Request();
		request.uuid = UUID.randomUUID().toString();
		request.serviceName = method;
		request.jsonBody = body;
		return request;
	}

	public static void main(String[] args) throws Exception {
		File installDir = new File(args.length > 0 ? args[0] : "stubs/install");
		File dataDir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("ls-data").toFile();
		dataDir.mkdirs();

		TServerSocket hostSocket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
		int hostPort = hostSocket.getServerSocket().getLocalPort();
		TServer host = new TThreadPoolServer(new TThreadPoolServer.Args(hostSocket)
				.processor(new LanguageServer.Processor<HostEditor>(new HostEditor(installDir))));
		Thread hostThread = new Thread(host::serve, "host editor");
		hostThread.setDaemon(true);
		hostThread.start();

		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"com.prirovio.language.Main", "-data", dataDir.getAbsolutePath(),
				"-installDir", installDir.getAbsolutePath(), "-hostPort", String.valueOf(hostPort));
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process server = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));

		// the server's output goes to standard error until the startup marker appears
		BufferedReader serverOut = new BufferedReader(
				new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		int port = -1;
		String line;
		while (port < 0 && (line = serverOut.readLine()) != null) {
			System.err.println("[server] " + line);
			if (line.startsWith(STARTED)) {
				port = Integer.parseInt(line.substring(STARTED.length()).trim());
			}
		}
		if (port < 0) {
			System.err.println("[host] 语言服务没有启动");
			System.exit(1);
		}
		new Thread(() -> {
			try {
				String l;
				while ((l = serverOut.readLine()) != null) {
					System.err.println("[server] " + l);
				}
			} catch (Exception e) {
			}
		}, "server output").start();

		TSocket socket = new TSocket("127.0.0.1", port);
		socket.open();
		LanguageServer.Client client = new LanguageServer.Client(new TBinaryProtocol(socket));
		// languages are registered asynchronously after the server starts; wait until scss, the
		// last registered, is supported before sending requests
		for (int i = 0; i < 100 && !"{\"support\":true}".equals(
				client.execute(request("textDocument/supportLanguage", "{\"scope\":\"source.css.scss\"}")).jsonBody); i++) {
			Thread.sleep(100);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			int space = line.indexOf(' ');
			String method = space < 0 ? line : line.substring(0, space);
			Response resp;
			try {
				resp = client.execute(request(method, space < 0 ? "{}" : line.substring(space + 1).trim()));
			} catch (TTransportException e) {
				// server/close gets no reply: the server exits and the connection drops
				if (!"server/close".equals(method) || !server.waitFor(10, TimeUnit.SECONDS)) {
					throw e;
				}
				System.out.println("[host] 语言服务已关闭，退出码 " + server.exitValue());
				break;
			}
			System.out.println(resp.status + " " + resp.jsonBody);
		}
		socket.close();
		server.destroy();
		System.exit(0);
	}
}
