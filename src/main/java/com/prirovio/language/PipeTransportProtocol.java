/*
 * Exchanges JSON requests and responses with a host process over standard input and output, one
 * message per line, optionally framed as "ipc[...]". read blocks on stdin and hands each line to a
 * new thread that either executes an incoming request through the RPCHandler and sends its
 * response, or matches an incoming response to a pending write by id. write sends a request under
 * a fresh UUID and waits on a placeholder Response in fRequestLocks until a reader thread fills it
 * or the timeout passes. While reading, a pinging thread checks every two seconds that the host
 * process is alive and ends the session when it is gone. setupStdOut sends stdout and stderr to a
 * log file, passing only ipc-framed lines to the real stdout.
 */
package com.prirovio.language;

import com.talralin.core.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ibm.icu.text.SimpleDateFormat;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.UUID;

import org.apache.thrift.TException;

public class PipeTransportProtocol implements ITransportProtocol {

	/**
	 * Keyed by request id; holds either the placeholder write waits on or a response that arrived
	 * before write registered it.
	 */
	private Map<String, Response> fRequestLocks = new HashMap<String, Response>();
	private static final SimpleDateFormat LOG_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void read(RPCHandler handler) {
		acceptPipeStream(handler);
	}

	@Override
	public Response write(Request request) throws Exception {
		final String requestId = UUID.randomUUID().toString();
		request.uuid = (requestId);
		String requestContents = IPCObject.createRequest(request);
		IPCObject.send(requestContents);

		final Response resp = new Response();
		// Status -1 marks a placeholder that no response has filled yet.
		resp.status = -1;
		synchronized (fRequestLocks) {
			// A response can arrive between send and registration; the reader then stores it under
			// the id and write returns it at once.
			if (fRequestLocks.containsKey(requestId)) {
				return fRequestLocks.remove(requestId);
			}
			fRequestLocks.put(requestId, resp);
		}
		synchronized (resp) {
			// Checking status under the lock avoids waiting for a notify that already happened; a
			// getTimeout() of 0 makes wait block until notified.
			if (resp.status == -1) {
				resp.wait(request.getTimeout());
			}
		}
		// After a timeout the entry removed is the unfilled placeholder, still at status -1.
		return fRequestLocks.remove(requestId);
	}

	/**
	 * Cleared when the host is gone; the read loop sees it only after its next line arrives.
	 */
	private boolean fServeing = true;
	
	protected void acceptPipeStream(final RPCHandler handler) {
		try {
			InputStream is = System.in;
			
			// Redirected first so the session banner below lands in the log file.
			this.setupStdOut();

			fServeing = true;

			System.out.println("------------------SERVER SESSION START-------------------");

			this.emitStartedEvent();

			this.doStartPinging();

			// Gson reads JSON numbers into a Map as Double; this writes whole values back as
			// integers, so 3.0 becomes 3 while 2.5 stays 2.5.
			Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
				@Override
				public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
					if (src == src.longValue())
						return new JsonPrimitive(src.longValue());
					return new JsonPrimitive(src);
				}
			}).create();

			Scanner scanner = new Scanner(is);
			scanner.useDelimiter("\n");

			while (scanner.hasNext() && fServeing) {
				final String next = scanner.next();

				// Each line is handled on its own thread, so a slow request does not hold up
				// reading; responses can go out in a different order than requests came in.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String input = next;
							if (input.startsWith("ipc[") && input.endsWith("]")) {
								// Strips the four characters "ipc[" and the trailing "]", so
								// "ipc[{}]" becomes "{}".
								input = input.substring(4, next.length() - 1);
							}

							Map map = gson.fromJson(input, Map.class);
							if (map.containsKey("request")) {
								Request request = new Request();
								Map reqJson = (Map) map.get("request");
								String id = reqJson.get("id").toString();
								request.uuid = (id);
								request.serviceName = reqJson.get("method").toString();
								request.jsonBody = gson.toJson(reqJson.get("body"));

								Response resp = handler.execute(request);
								String respContents = createResponse(resp);
								IPCObject.send(respContents);
							} else if (map.containsKey("response")) {
								Response resp = new Response();
								Map respJson = (Map) map.get("response");
								String id = respJson.get("id").toString();
								String status = respJson.get("status").toString();
								resp.requestId = id;
								resp.status = StringUtil.isEmpty(status) ? 0 : Integer.parseInt(status);
								resp.jsonBody = gson.toJson(respJson.get("body"));

								Response lock = null;
								synchronized (fRequestLocks) {
									if (fRequestLocks.containsKey(id)) {
										lock = fRequestLocks.get(id);
									} else {
										// The response came before write registered its
										// placeholder; it is stored for write to pick up.
										fRequestLocks.put(id, resp);
									}
								}

								// 响应
								if (lock != null) {
									// Fills the placeholder write is waiting on, then wakes it.
									synchronized (lock) {
										lock.requestId = (resp.requestId);
										lock.jsonBody = (resp.jsonBody);
										lock.status = (resp.status);

										lock.notifyAll();
									}
								}
							}
						} catch (Throwable e) {
							// A failure in one message is printed and only that message is
							// dropped.
							e.printStackTrace();
						}
					}
				}).start();
			}
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefixes a timestamp and tag and keeps the first two lines joined with no separator, so
	 * "a\nb\nc" gives "<time> [LanguageServerProcess] ab"; null or empty input gives "".
	 */
	protected String overridePrintln(String contents) {
		if (StringUtil.isEmpty(contents)) {
			return "";
		}
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(LOG_FORMAT.format(new Date()));
		sBuffer.append(" [LanguageServerProcess] ");
		String[] lines = contents.split("\n");

		int MAX_LINE = Math.min(2, lines.length);

		for (int i = 0; i < MAX_LINE; i++) {
			sBuffer.append(lines[i]);
		}
		return sBuffer.toString();
	}

	protected void setupStdOut() throws FileNotFoundException {
		PrintStream defaultOut = System.out;

		// Both streams append to the ".log" file in the app data directory.
		String lsLogFilePath = LanguageServer.appDataDir + File.separatorChar + ".log";
		final FileOutputStream lsLogStream = new FileOutputStream(new File(lsLogFilePath), true);

		// Strings and throwables are shortened through overridePrintln; other objects are printed
		// as they are.
		System.setErr(new PrintStream(lsLogStream) {

			@Override
			public void println(String contents) {
				super.println(overridePrintln(contents));
			}

			@Override
			public void println(Object x) {
				if (x != null && x instanceof Throwable) {
					super.println(overridePrintln(x.toString()));
				} else {
					super.println(x);
				}
			}
		});

		// Only println(String) is routed: ipc-framed lines go to the original stdout as the
		// channel to the host, anything else is logged only when DEBUG is set.
		System.setOut(new PrintStream(lsLogStream) {

			@Override
			public void println(String contents) {
				if (contents == null || !(contents.startsWith("ipc[") && contents.endsWith("]"))) {
					if (LanguageServer.DEBUG) {
						super.println(overridePrintln(contents));
					}
				} else {
					defaultOut.println(contents);
				}
			}
		});
	}

	/**
	 * A NoSuchElementException means the host is gone and stops serving; an IOException falls back
	 * to Workbench.ping and exits only if that fails; other errors are printed and the loop goes
	 * on.
	 */
	private void doStartPinging() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (fServeing) {
						try {
							Thread.sleep(2000);
							checkParentProcess();
						} catch (Exception e) {
							if (e instanceof NoSuchElementException) {
								throw (NoSuchElementException) e;
							} else if (e instanceof IOException) {
								boolean live = Workbench.ping();
								if (!live) {
									// 硬退出
									throw new NoSuchElementException();
								}
							} else {
								e.printStackTrace();
							}
						}
					}
				} catch (NoSuchElementException e) {
					fServeing = false;
					LanguageServer.doExit();
				}
			}
		}).start();
	}

	/**
	 * Lists the host pid with ps or tasklist; the check passes only when the output holds both the
	 * pid and the fixed process name.
	 */
	protected void checkParentProcess() throws IOException {
		ProcessBuilder builder = null;
		if (PlatformUtil.isMac() || PlatformUtil.platform == PlatformUtil.PlatformOs.LINUX) {
			builder = new ProcessBuilder("ps", LanguageServer.hostPid);
		} else if (PlatformUtil.isWindows()) {
			builder = new ProcessBuilder("tasklist", "/FI", "\"PID eq " + LanguageServer.hostPid + "\"");
		} else {
			// Any other platform is treated as having no host, which ends the session.
			throw new NoSuchElementException();
		}
		Process process = builder.start();

		Scanner s = new Scanner(process.getInputStream());
		StringBuffer sb = new StringBuffer();
		while (s.hasNextLine()) {
			sb.append(s.nextLine());
		}
		s.close();

		String readAll = sb.toString();
		if (readAll.contains(LanguageServer.hostPid) && readAll.contains("HBuilderX")) {
			// ignore
		} else {
			String msg = new String(readAll.getBytes("GBK"), "utf-8");
			System.err.println("tasklist result:" + msg);
			// Blank output raises IOException so the pinger asks Workbench.ping instead; non-blank
			// output without a match means the host is gone.
			if (StringUtil.isBlank(msg)) {
				throw new IOException(msg);
			}
			throw new NoSuchElementException();
		}
	}

	@SuppressWarnings("unchecked")
	private Request createRequest(String next) {
		try {
			Request request = new Request();
			if (next.startsWith("ipc[") && next.endsWith("]")) {
				next = next.substring(4, next.length() - 1);
			}

			Map map = new Gson().fromJson(next, Map.class);
			if (map.containsKey("request")) {
				Map reqJson = (Map) map.get("request");
				String id = reqJson.get("id").toString();
				request.uuid = (id);
				request.serviceName = reqJson.get("method").toString();
				request.jsonBody = new Gson().toJson(reqJson.get("body"));
			}
			return request;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String createResponse(Response resp) {
		return IPCObject.createResponse(resp);
	}

	/**
	 * The host is told the server started before LanguageServer is notified.
	 */
	private void emitStartedEvent() {
		IPCObject.emitEvent("StartedEvent");
		LanguageServer.onTransportStarted();
	}

	/**
	 * Runs one fixed request through the handler and prints the response, or prints the message to
	 * stderr if it could not be parsed.
	 */
	public void testBigOutput(RPCHandler handler) {
		String next = "{\"request\":{\"body\":{},\"id\":\"{528fec80-5a3e-4f06-a672-b454fba77a15}\",\"method\":\"javascript/quickappmetadata\"}}";
		Request request = createRequest(next);
		if (request == null) {
			System.err.println("invoke request :" + next);
		} else {
			try {
				Response resp = handler.execute(request);
				System.out.println(createResponse(resp));
			} catch (TException e) {
				e.printStackTrace();
			}
		}
	}
}
