/*
 * Starts a child process from a program and its arguments, and exposes the process's stdout and
 * stdin as streams for the RPC connection.
 */
package com.prirovio.language.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StdIO
{

	private Process fProcess = null;

	public StdIO(String program, String... args) throws IOException
	{
		List<String> commands = new ArrayList<>();
		commands.add(program);
		// A null argument array starts the program with no arguments.
		if (args != null)
		{
			for (String arg : args)
			{
				commands.add(arg);
			}
		}

		ProcessBuilder builder = new ProcessBuilder(commands.toArray(new String[] {}));
		// The child's stderr goes straight to this process's stderr, so nobody has to read it to
		// keep the child from blocking.
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		fProcess = builder.start();
	}

	public void close()
	{
		if (fProcess != null)
		{
			fProcess.destroy();
		}
	}

	/**
	 * Returns the child's stdout, which is what this side reads. getOutput returns the child's
	 * stdin, which this side writes to.
	 */
	public InputStream getInput()
	{
		return fProcess.getInputStream();
	}
	
	public OutputStream getOutput()
	{
		return fProcess.getOutputStream();
	}

}
