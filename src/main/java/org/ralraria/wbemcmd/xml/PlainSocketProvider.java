/*
 * Socket provider for unencrypted connections. It reports the "http" scheme and opens ordinary
 * client and server sockets, and it refuses to wrap an existing socket.
 */
package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Standard plain HTTP socket provider.
 */
public class PlainSocketProvider extends SocketProvider
{
	public String getHTTPType() {
		return "http";
	}
	public Socket createSocket(InetAddress addr, int port) throws IOException
	{
		return new Socket(addr, port);
	}
	public ServerSocket createServerSocket(int port, int backlog) throws IOException
	{
		return new ServerSocket(port, backlog);
	}
	/**
	 * Throws on every call, so any caller that layers onto an existing socket needs another
	 * provider.
	 */
	public Socket createSocketWrapper(Socket socket, String host, int port) throws IOException
	{
		throw new IOException("Socket Wrapper not supported for plain sockets");
	}
}
