/*
 * Accepts connections and serves exactly one HTTP request on each, in a new thread, then closes
 * the socket. readRequest parses the request line, the headers it knows and a body of
 * Content-Length bytes into a WBEMPayload. serve answers OPTIONS with the supported groups and
 * validation headers, and hands the body of a POST MethodCall to executeXML, which is inherited
 * from WBEMInput. Every other request gets 400 with a CIMError reason. executeXML calls from all
 * threads run one at a time under the class lock.
 */
package org.ralraria.wbemcmd.xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

//------------------------------------------------------------------------
/**
 *	The CIMOM's HTTP server: listens on GlobalConfig.port and serves each
 *	connection in a thread of its own. OPTIONS is answered with the CIMOM's
 *	features; a POST with CIMOperation: MethodCall is handed to executeXML,
 *	one request at a time; anything else gets 400.
 */
public class WBEMServer extends WBEMInput implements Runnable {
	/**
	 * Passed to createServerSocket as the backlog of pending connections.
	 */
	private static final int		BACKLOG = 50;

	private Socket					socket;

	WBEMServer(Socket iSocket) {
		socket = iSocket;
	}

	public static void main(String[] args) throws IOException {
		ServerSocket ss = SocketProvider.getProvider().createServerSocket(GlobalConfig.port, BACKLOG);
		Log.println(new StringBuffer("CIMOM listening on port ").append(ss.getLocalPort()).toString());
		// The accept loop never ends. Each accepted socket belongs to its thread, and run closes
		// it.
		while (true)
			new Thread(new WBEMServer(ss.accept())).start();
	}

	public void run() {
		try {
			try {
				// The socket is closed in finally even when serving fails. An IOException is only
				// logged, so one bad connection does not stop the server.
				serve(new BufferedInputStream(socket.getInputStream()), new BufferedOutputStream(socket.getOutputStream()));
			} finally {
				socket.close();
			}
		} catch (IOException e) {
			Log.println(new StringBuffer("Connection failed: ").append(e).toString());
		}
	}

	/**
	 *	Reads the request line, the headers and the body.
	 */
	private WBEMPayload readRequest(InputStream in) throws IOException {
		WBEMPayload req = new WBEMPayload();
		// Splits the request line on spaces into method, target and protocol. The target is
		// skipped, and a missing part becomes "", so "OPTIONS * HTTP/1.1" gives OPTIONS and
		// HTTP/1.1.
		StringTokenizer st = new StringTokenizer(HTTPOutput.readLine(in), " ");
		req.setRequestMethod(st.hasMoreTokens() ? st.nextToken() : "");
		if (st.hasMoreTokens())
			st.nextToken();
		req.setReqProtocol(st.hasMoreTokens() ? st.nextToken() : "");
		if (req.getReqProtocol().equals("HTTP/1.1"))
			req.setHttpVersion(WBEMPayload.HTTP_VER_11);
		else if (req.getReqProtocol().equals("HTTP/1.0"))
			req.setHttpVersion(WBEMPayload.HTTP_VER_10);
		req.setHTTP11Request(req.getHttpVersion() == WBEMPayload.HTTP_VER_11);
		for (String line; (line = HTTPOutput.readLine(in)).length() > 0; ) {
			int colon = line.indexOf(':');
			// A header line without a colon is ignored. Names are matched ignoring case and values
			// are trimmed, so "cimoperation:  MethodCall" is read as MethodCall.
			if (colon < 0)
				continue;
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Content-Length"))
				req.setContentLength(value);
			else if (name.equalsIgnoreCase("Content-Type"))
				req.setContentType(value);
			else if (name.equalsIgnoreCase("CIMOperation"))
				req.setCIMOperation(value);
			else if (name.equalsIgnoreCase("CIMProtocolVersion"))
				req.setCIMProtocolVersion(value);
			else if (name.equalsIgnoreCase("CIMMethod"))
				req.setCIMMethod(value);
			else if (name.equalsIgnoreCase("CIMObject"))
				req.setCIMObject(value);
		}
		// Without a Content-Length header the body is empty. Otherwise exactly that many bytes are
		// read.
		req.setReqByteArray(HTTPOutput.readBody(in, req.getContentLength() == null ? 0 : Integer.parseInt(req.getContentLength())));
		return req;
	}

	private void serve(InputStream in, OutputStream out) throws IOException {
		WBEMPayload req = readRequest(in);
		WBEMResponse res = new WBEMResponse();
		res.setResProtocol("HTTP/1.1");
		if (req.getRequestMethod().equals("OPTIONS")) {
			res.setResCode(200);
			res.setResMessage("OK");
			res.setCIMProtocolVersion("1.0");
			res.setCIMSupportedOps(SUPPORTED_CIM_FUNCTIONAL_GROUPS);
			res.setCIMValidation(SUPPORTED_CIM_VALIDATION);
			HTTPWriter.write(out, res, null);
			return;
		}
		// This reason is kept for any request that is not OPTIONS and not a POST MethodCall. The
		// method must match exactly, while CIMOperation is compared ignoring case.
		String cimError = "header-mismatch";
		if (req.getRequestMethod().equals("POST") && "MethodCall".equalsIgnoreCase(req.getCIMOperation())) {
			String body = new String(req.getReqByteArray(), "UTF-8");
			if (GlobalConfig.DEBUG_XML)
				Log.printlnTransaction(new StringBuffer("request ").append(req.getCIMMethod()).append(" ").append(req.getCIMObject())
					.append(": ").append(body).toString());
			HTTPWriter p = new HTTPWriter(out);
			try {
				XMLNode node = XMLNode.parse(body);
				// The lock is on the class rather than the instance, so at most one request
				// executes at a time across all connection threads.
				synchronized (WBEMServer.class) {
					executeXML(node, p, true, null, null);
				}
				// If executeXML flushed the writer, the answer has already gone out. Otherwise
				// nothing was sent and a 400 request-not-valid follows. A CIMException, whether
				// from parsing or from executeXML, maps to request-not-well-formed.
				if (p.sent)
					return;
				cimError = "request-not-valid";
			} catch (CIMException e) {
				cimError = "request-not-well-formed";
			}
		}
		res.setResCode(400);
		res.setResMessage("Bad Request");
		HTTPWriter.write(out, res, cimError);
	}
}
