/*
 * Serves one accepted connection. It looks up the listener for id, signals that the console
 * started, then polls the listener's queue every 20 ms and sends each message with writeUTF, or
 * HEARTBEAT when nothing is available. Messages longer than 20000 characters are split into chunks
 * that ConsoleLauncher reassembles. It stops after sending EXIT_COMMAND or on an exception, and
 * sends EXIT_COMMAND at once if no listener exists. The finally block closes the connection and
 * notifies the listener that it stopped.
 */
package com.prirovio.console.core.thread;

import com.prirovio.console.core.ConsoleLauncher;
import com.prirovio.console.core.ConsoleTools;
import com.prirovio.console.core.IConsoleListener;
import com.prirovio.console.core.MessageQueue;
import com.prirovio.core.utils.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 消息处理线程
 * <p>从ServerSocket获取用户连接，
 * <p>从消息队列读取消息并发送
 * <p>如果消息为空，则发送一个HEARTBEAT命令 （模拟心跳）
 *
 */
public class ConsoleMessageThread extends Thread {
	
	private Socket socket = null;
	private IConsoleListener consoleListener = null;
	private String id;
	/**
	 * 构造ConsoleMessageThread对象
	 * @param socket
	 */
	public ConsoleMessageThread(Socket socket,String id) { this.socket = socket; this.id = id; setDaemon(true); }
	
	/**
	 * 线程处理过程
	 */
	public void run(){
		DataOutputStream dos = null;
		try{
			System.out.println("id:"+id);
			
			consoleListener = ConsoleTools.getConsoleListener(id);
			
			OutputStream os=socket.getOutputStream();
			dos = new DataOutputStream(os);
			if(consoleListener!=null){
				consoleListener.consoleStarted();
				MessageQueue queue= ConsoleTools.getMessageQueue(consoleListener);
				// 超长消息按此长度分段发送
				final int maxLength = 20000;
				// queue is never reassigned, so the loop runs until the exit command is sent or an
				// exception is thrown.
				while(queue!=null){
					String message = queue.getMessage();
					// An empty poll sends a HEARTBEAT, which the launcher discards.
					if(!StringUtil.isNotEmpty(message)){
						dos.writeUTF(ConsoleLauncher.HEARTBEAT);
					}else{
						int length = message.length();
						// writeUTF caps the encoded data at 65535 bytes; 20000 characters at up to
						// 3 bytes each, plus the prefixes, stay under that cap.
						if(length>maxLength){
							int offset = 0;
							StringBuilder sb = new StringBuilder(message);
							
							boolean isError = false;
							if(message.startsWith(ConsoleLauncher.CONSOLE_ERROR)){
								isError = true;
							}
							
							boolean needAdd = true;
							while(offset<length){
								String cContent = "";
								int plen = maxLength;
								// Example: a length of 45000 gives chunks of 20000, 20000 and
								// 5000; only the last one clears needAdd.
								if(length-offset<=maxLength){
									plen = length-offset;
									needAdd = false;
								}
								cContent = sb.substring(offset, offset+plen);
								offset += plen;
								// Only the first chunk carries the original error prefix, so the
								// later chunks get it added to keep them on stderr.
								if(isError && !cContent.startsWith(ConsoleLauncher.CONSOLE_ERROR))
									cContent = ConsoleLauncher.CONSOLE_ERROR+cContent;
								// The wrap prefix goes outermost because the launcher strips it
								// before it checks for the error prefix.
								if(needAdd) cContent = ConsoleLauncher.HBUILDER_SPEC_WRAP+cContent;
								dos.writeUTF(cContent);
							}
						}else{
							dos.writeUTF(message);
						}
						
						// The check runs after sending and against the whole message.
						if(ConsoleLauncher.EXIT_COMMAND.equals(message)) return;
					}
					Thread.sleep(20);
				}
			}else{
				// If no listener is registered for this id, the client is told to exit.
				dos.writeUTF(ConsoleLauncher.EXIT_COMMAND);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// 退出控制台
			if(dos!=null){
				try {
					dos.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs even after an exception, whenever a listener was found.
			if(consoleListener!=null){
				consoleListener.consoleStoped();
			}
		}
	}
}
