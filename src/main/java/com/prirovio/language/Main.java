/*
 * Starts the language server: echoes the boot arguments, parses them into Args and copies the
 * values into LanguageServer's static settings. It picks the Thrift transport when no host pid is
 * given and the pipe transport otherwise, then upgrades the index database. Finally it reads
 * requests on a new thread with an RPCHandler, and main returns once that thread starts.
 */
package com.prirovio.language;

import com.talralin.core.logging.IdeLog;
import com.prirovio.core.utils.StringUtil;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

public class Main {

	public static void main(String[] args) {
		System.out.println(new StringBuilder("BOOT_ARGS:").append(StringUtil.join(" ", args)).toString());
		/* args */
		Args bootArg = parseArgs(args);
		LanguageServer.setAppData(bootArg.getData());
		System.setProperty("user.appdata", LanguageServer.appDataDir);
		LanguageServer.installDir = bootArg.getInstallDir();
		LanguageServer.applicationPath = bootArg.getApplicationPath();
		LanguageServer.DEBUG = ("true".equals(bootArg.getDebug()));
		// A missing or non-numeric port throws NumberFormatException and stops startup.
		LanguageServer.hostPort = Integer.parseInt(bootArg.getHostPort());
		LanguageServer.hostPid = bootArg.getHostPid();
		if (StringUtil.isEmpty(bootArg.getHostPid())) {
			LanguageServer.transport = new ThriftTransportProtocol();
		} else {
			LanguageServer.transport = new PipeTransportProtocol();
		}
		LanguageServer.upgradeIndexDB();

		// Start thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				RPCHandler handler = new RPCHandler();
				LanguageServer.transport.read(handler);
			}
		}).start();

	}

	/**
	 * On a parse error the exception is logged and the partly filled Args is still returned.
	 */
	private static Args parseArgs(String[] args) {
		Args argObj = new Args();
		try {
			CmdLineParser parser = new CmdLineParser(argObj);
			parser.parseArgument(args);
		} catch (CmdLineException e) {
			IdeLog.logError(null, e);
		}
		return argObj;
	}

}
