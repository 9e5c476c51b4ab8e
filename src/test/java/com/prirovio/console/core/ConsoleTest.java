/*
 * Checks the console connection end to end. The server is started once per class, then each test
 * launches ConsoleLauncher as a separate JVM with the server's random port and collects its stdout
 * and stderr in temporary files. Messages queued for the listener registered under
 * ConsoleThreadStartup.id are expected at the client: plain ones on stdout, error-marked ones on
 * stderr with the marker removed, and the exit command on stderr.
 */
package com.prirovio.console.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConsoleTest {

	static class Listener implements IConsoleListener {
		volatile boolean started;
		volatile boolean stopped;

		public void consoleStarted() {
			started = true;
		}

		public void consoleStoped() {
			stopped = true;
		}
	}

	@BeforeClass
	public static void startServer() {
		new ConsoleThreadStartup().earlyStartup();
	}

	/**
	 * Runs ConsoleLauncher as its own process against the console port; returns {stdout, stderr}.
	 */
	private static String[] runClient() throws Exception {
		File out = File.createTempFile("console", ".out");
		File err = File.createTempFile("console", ".err");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ConsoleLauncher.class.getName(),
				String.valueOf(ConsoleThreadStartup.randomPort), "x").redirectOutput(out).redirectError(err).start();
		// waitFor gives false if the client is still running after 30 seconds, which fails the
		// test instead of hanging it.
		assertTrue("console process did not end", p.waitFor(30, TimeUnit.SECONDS));
		return new String[] { new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8) };
	}

	@Test
	public void messagesOfTheListenerReachTheConsoleProcess() throws Exception {
		Listener listener = new Listener();
		ConsoleTools.addConsoleListener("run-1", listener);
		// Must equal the key used in addConsoleListener; the second test shows an id with no
		// listener only sends the exit command.
		ConsoleThreadStartup.id = "run-1";
		StringBuilder longMessage = new StringBuilder();
		// Stops at exactly 45000 characters, 4500 appends of ten digits, to check that a very long
		// message still arrives as one line.
		while (longMessage.length() < 45000) {
			longMessage.append("0123456789");
		}
		MessageQueue queue = ConsoleTools.getMessageQueue(listener);
		queue.putMessage("hello device");
		queue.putMessage(ConsoleLauncher.CONSOLE_ERROR + "boom");
		queue.putMessage(longMessage.toString());
		// Queued last so the client ends after the three messages before it.
		queue.putMessage(ConsoleLauncher.EXIT_COMMAND);

		String[] output = runClient();
		List<String> lines = List.of(output[0].split("\r?\n"));
		assertEquals(List.of("hello device", longMessage.toString()), lines);
		assertTrue(output[1].contains("boom"));
		assertFalse(output[1].contains(ConsoleLauncher.CONSOLE_ERROR));
		assertTrue(output[1].contains(ConsoleLauncher.EXIT_COMMAND));
		// Gives the listener callbacks time to run on other threads; the flags are volatile so
		// this thread sees their writes.
		Thread.sleep(200);
		assertTrue(listener.started && listener.stopped);
	}

	@Test
	public void aClientWithoutListenerIsToldToExit() throws Exception {
		ConsoleThreadStartup.id = "nobody";
		String[] output = runClient();
		assertEquals("", output[0]);
		assertTrue(output[1].contains(ConsoleLauncher.EXIT_COMMAND));
	}
}
