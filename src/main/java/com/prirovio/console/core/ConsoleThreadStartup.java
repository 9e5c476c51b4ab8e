/*
 * Opens a loopback server socket on a random port and hands each accepted connection to a
 * ConsoleMessageThread, together with the static id. earlyStartup retries with a new random port
 * on BindException, then starts a daemon accept thread. interruptListenThread stops that thread by
 * interrupting it and closing the server socket, which makes a blocked accept throw
 * SocketException. randomPort holds the port that was chosen.
 */
package com.prirovio.console.core;

import com.prirovio.console.core.thread.ConsoleMessageThread;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

public class ConsoleThreadStartup {
	public static int randomPort = 12306;
	public static String id;

	private static Thread listenThread = null;
	private static ServerSocket serverSocket;
	private boolean isRunSuccess = false;

	public void earlyStartup() {
		try {
			Random random = new Random();
			// nextInt(20000) yields 0 to 19999, so ports range from 12306 to 32305.
			randomPort = 12306 + random.nextInt(20000);
			while (!isRunSuccess) {
				try {
					System.out.println("randomPort::::::"+randomPort);
					serverSocket = new ServerSocket(randomPort, 50, InetAddress.getByName("127.0.0.1"));
					isRunSuccess = true;
					System.out.println("开始监听运行控制台[port:" + randomPort + "]....");
					listenThread = new Thread(new Runnable() {
						public void run() {
							try {
								// The interrupt flag is checked only between accepts, so a blocked
								// accept ends only when the socket is closed.
								while (!listenThread.isInterrupted()) {
									Socket socket = serverSocket.accept();
									// id is read at each accept, so each connection gets the value
									// current when it arrives.
									System.out.println("id======" + id);
									new ConsoleMessageThread(socket, id).start();
								}
							} catch (SocketException e1) {
								// 不处理异常信息，以便快捷关闭
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// Only bind failures retry; any other exception goes to the outer catch, and
					// no thread is started.
					if (e instanceof BindException) {
						// 端口被占用，换一个随机端口重试
						isRunSuccess = false;
						Random random2 = new Random();
						randomPort = 12306 + random2.nextInt(20000);
					} else {
						throw e;
					}

				}
			}
			// As a daemon, the accept loop does not keep the JVM running.
			listenThread.setDaemon(true);
			listenThread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止监听线程
	 */
	public static void interruptListenThread() {
		if (listenThread != null) {
			listenThread.interrupt();
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
