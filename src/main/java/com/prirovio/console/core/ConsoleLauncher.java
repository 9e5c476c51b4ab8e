/*
 * Connects as a client to a loopback TCP port given on the command line and relays each string it
 * receives to stdout or stderr until an exit command or a read error ends the process. Strings are
 * read with DataInputStream.readUTF, which matches the writeUTF framing used by
 * ConsoleMessageThread. Heartbeats are dropped. A wrap prefix suppresses the newline so that split
 * chunks join up again, and an error prefix routes text to stderr.
 */
package com.prirovio.console.core;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;

/**
 * 控制台启动器，进程启动类
 * <p>启动参数：
 * <p>1、端口号
 */
public class ConsoleLauncher {
	/**
	 * 退出命令
	 */
	public static final String EXIT_COMMAND = "EXIT PROCESS FROM JAVA";
	/**
	 * 心跳
	 */
	public static final String HEARTBEAT = "HEARTBEAT";
	
	// 错误码
	public static final String CONSOLE_ERROR = "CONSOLE_ERROR:";
	/**
	 * Marks a chunk of a longer message that is not the last chunk; it is stripped, and the chunk
	 * is printed without a newline so consecutive chunks rejoin on one line.
	 */
	public static final String HBUILDER_SPEC_WRAP = "[HBuilder_SPEC_WRAP]";
	
	/**
	 * 进程启动方法
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			Runtime.getRuntime().addShutdownHook(new Thread() { 
				public void run() {
				}
			});
			
			String port = "12306";
			// More than one argument is required, but only the first is used as the port; with
			// fewer, the count is reported and the process exits with status 0.
			if(args.length > 1){
				port = args[0];
			}else{
				System.err.println("启动时发生错误，参数错误："+args.length);
				System.exit(0);
			}
			
			Socket socket = new Socket("127.0.0.1", Integer.parseInt(port));
			final InputStream is = socket.getInputStream();
			DataInputStream dis = new DataInputStream(is);
			
			String prefix = "";
	        
			while (true) {
				try{
					// readUTF blocks until a whole length-prefixed string arrives; if the peer
					// closes the stream it throws, which ends up in the catch below.
					String message = dis.readUTF();
					
					if(message==null) continue;
					
					if(EXIT_COMMAND.equals(message)) {
						System.err.print(prefix+"已停止运行...\r\n");
						System.err.print(prefix+EXIT_COMMAND);
						System.exit(0);
					}else{
						if (HEARTBEAT.equals(message))	continue;
					}
					
					boolean printLine = true;
					
					// Example: "[HBuilder_SPEC_WRAP]CONSOLE_ERROR:abc" loses the wrap prefix, then
					// the error prefix, and prints "abc" on stderr with no newline.
					if(message.startsWith(HBUILDER_SPEC_WRAP)){
						printLine = false;
						
						message = message.substring(HBUILDER_SPEC_WRAP.length());
					}
					
					if(message==null) continue;
					
					if(message.startsWith(CONSOLE_ERROR)){
						if(printLine) System.err.println(prefix+message.substring(CONSOLE_ERROR.length()));
						else System.err.print(prefix+message.substring(CONSOLE_ERROR.length()));
					}else{	
						if(printLine) System.out.println(prefix+message);
						else System.out.print(prefix+message);
					}
					
				}catch (Throwable e) {
					// Any read failure, including the peer closing the socket, is reported and the
					// process exits with status 0 without retrying.
					System.err.print(prefix+e.getMessage()+"\r\n");
					System.err.print(prefix+"请关闭防火墙和代理并重新运行\r\n");
					System.err.print(prefix+"已停止运行...\r\n");
					System.exit(0);
			    }
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
}
