/*
 * Sends CIM-XML requests and OPTIONS to one host and port, opening a new socket from
 * SocketProvider for each exchange. post builds a POST head with the CIMMethod stored by
 * setMethod, so setMethod must come first. exchange writes the head and body, copies the response
 * head into a buffer the caller passes in, reads exactly Content-Length body bytes and closes the
 * socket. readLine and readBody are static because WBEMServer reuses them to read requests.
 */
package org.ralraria.wbemcmd.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;

import org.ralraria.wbem.cim.CIMException;

//------------------------------------------------------------------------
/**
 *	The client's connection to a CIMOM: each request is sent over a new
 *	socket from the SocketProvider.
 */
public class HTTPOutput {
	private String					host;
	private int						port;
	private String					method;
	/**
	 * nextMessageId pre-increments, so the first id is 1001; it is synchronized so threads sharing
	 * this object get distinct ids.
	 */
	private int						messageId = 1000;

	public HTTPOutput(String iHost, int iPort) {
		host = iHost;
		port = iPort;
	}

	/**
	 *	Names the CIMMethod header of the next request.
	 */
	public void setMethod(String iMethod) {
		method = iMethod;
	}

	synchronized int nextMessageId() {
		return ++messageId;
	}

	/**
	 *	Posts a CIM-XML request; answers the root of the response's document.
	 */
	XMLNode post(String cimObject, String body) throws CIMException {
		try {
			// Content-Length must count UTF-8 bytes rather than characters, so the body is encoded
			// first; for example "é" is one char but two bytes.
			byte[] bytes = body.getBytes("UTF-8");
			// The CIMObject value is URL-encoded, so a CR LF in it cannot end the header line
			// early.
			String head = new StringBuffer("POST /cimom HTTP/1.1\r\nHost: ").append(host).append(":").append(port)
				.append("\r\nContent-Type: application/xml; charset=\"utf-8\"\r\nContent-Length: ").append(bytes.length)
				.append("\r\nCIMOperation: MethodCall\r\nCIMMethod: ").append(method)
				.append("\r\nCIMObject: ").append(URLEncoder.encode(cimObject, "UTF-8")).append("\r\n\r\n").toString();
			StringBuffer headers = new StringBuffer();
			String answer = exchange(head, bytes, headers);
			// Only a 200 status line counts as success; a reply such as "HTTP/1.1 500 Error"
			// becomes CIM_ERR_FAILED, with the whole response head as its text.
			if (!headers.toString().startsWith("HTTP/1.1 200") && !headers.toString().startsWith("HTTP/1.0 200"))
				throw new CIMException("CIM_ERR_FAILED", headers.toString());
			return XMLNode.parse(answer);
		} catch (IOException e) {
			throw new CIMException("CIM_ERR_FAILED", e);
		}
	}

	/**
	 *	Sends OPTIONS; answers the header text of the answer (lines end in CR LF).
	 */
	public String getFeatures() throws CIMException {
		StringBuffer headers = new StringBuffer();
		try {
			exchange(new StringBuffer("OPTIONS * HTTP/1.1\r\nHost: ").append(host).append(":").append(port).append("\r\n\r\n").toString(), new byte[0], headers);
		} catch (IOException e) {
			throw new CIMException("CIM_ERR_FAILED", e);
		}
		return headers.toString();
	}

	private String exchange(String head, byte[] body, StringBuffer headers) throws IOException {
		// Each call opens its own socket and closes it in finally, so no connection is reused
		// between requests.
		Socket socket = SocketProvider.getProvider().createSocket(InetAddress.getByName(host), port);
		try {
			OutputStream out = socket.getOutputStream();
			out.write(head.getBytes("UTF-8"));
			out.write(body);
			out.flush();
			InputStream in = new BufferedInputStream(socket.getInputStream());
			int length = 0;
			// The head ends at the first empty line. The header name is matched ignoring case, and
			// 15 is the length of "content-length:". Without that header the length stays 0 and
			// the body is read as empty.
			for (String line; (line = readLine(in)).length() > 0; ) {
				headers.append(line).append("\r\n");
				if (line.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(line.substring(15).trim());
			}
			return new String(readBody(in, length), "UTF-8");
		} finally {
			socket.close();
		}
	}

	/**
	 *	One line of an HTTP head, without its CR LF; empty at the end of the head.
	 */
	static String readLine(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		// Reads one byte at a time, drops every CR and stops at LF. Each byte becomes one char, so
		// a non-ASCII byte in a header comes out as a single Latin-1 character.
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0)
				throw new IOException("Connection closed in the HTTP head");
			if (c != '\r')
				sb.append((char)c);
		}
		return sb.toString();
	}

	static byte[] readBody(InputStream in, int length) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// No read asks for more than 4096 bytes or past the declared length, so bytes after the
		// body stay unread. For example, a length of 10000 is read as 4096, 4096 and 1808. A zero
		// or negative length returns an empty array.
		for (int n; length > 0 && (n = in.read(buf, 0, Math.min(buf.length, length))) > 0; length -= n)
			body.write(buf, 0, n);
		// The loop also stops when read returns -1 at end of stream; any bytes still owed then
		// mean the peer closed the connection early.
		if (length > 0)
			throw new IOException("Connection closed in the HTTP body");
		return body.toByteArray();
	}
}
