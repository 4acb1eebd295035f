package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

//--------------------------------------------------------------------------
/**
 * Socket provider interface to abstract SSL changes.
 */
public abstract class SocketProvider
{
	/**
	 * Chosen once when the class loads and shared by every caller. It is never null after the
	 * static block runs.
	 */
	private static SocketProvider sp;
	/**
	 * Using the class name configured in GlobalConfig.SocketProvider,
	 * load the class and instantiate the SocketProvider. If no provider
	 * is defined or loading fails, use PlainSocketProvider.
	 */
	static {
		if (GlobalConfig.SocketProvider != null) {
			try {
				// The configured class needs a public no-argument constructor and must extend
				// SocketProvider. Any failure, including a failing cast, is only logged, and the
				// plain provider is used instead.
				Class spClass = Class.forName(GlobalConfig.SocketProvider);
				sp = (SocketProvider)spClass.newInstance();
			} catch (Exception exc) {
				Log.println(new StringBuffer(
						"Error loading SocketProvider \"")
							.append(GlobalConfig.SocketProvider)
							.append("\", message : ")
							.append(exc.getLocalizedMessage())
							.toString());
			}
		} 
		// Covers both an unset configuration and a failed load.
		if (sp == null) {
			sp = new PlainSocketProvider();
		}
	}

	public static SocketProvider getProvider() {
		return sp;
	}


	/**
	 * Return HTTP type, "http" or "https"
	 */
	public abstract String getHTTPType();
	/**
	 * Create a socket object
	 * @param addr The address of the socket.
	 * @param port The port of the socket.
	 * @return A connected socket object.
	 */
	public abstract Socket createSocket(InetAddress addr, int port) throws IOException;

	/**
	 * Create a server socket object.
	 * @param port The port on which the server socket is to listen on.
	 * @param backLog The accept backlog queue size.
	 * @return A server socket object.
	 */
	public abstract ServerSocket createServerSocket(int port, int backLog) throws IOException;

	/**
	 * Layers a new socket over one that is already connected.
	 */
	public abstract Socket createSocketWrapper(Socket socket, String peerHost, int peerPort) throws IOException;
}
