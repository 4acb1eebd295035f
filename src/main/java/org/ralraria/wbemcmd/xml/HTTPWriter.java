/*
 * Collects one CIM-XML response in memory and sends it as a single HTTP 200 reply whose
 * Content-Length is the UTF-8 size of the body. Callers append text with makeHeader and println,
 * may call purge to drop partial output, and then call flush. flush sets sent, which WBEMServer
 * checks to decide whether a 400 must follow. The static write method formats any WBEMResponse,
 * and the server also calls it for OPTIONS and error replies.
 */
package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.OutputStream;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

//------------------------------------------------------------------------
/**
 *	The CIMOM's answer to one request: the CIM-XML printed is kept until
 *	flush sends it in an HTTP response.
 */
public class HTTPWriter {
	private OutputStream			out;
	private StringBuffer			buffer = new StringBuffer();
	/**
	 * Package-private so that WBEMServer can read it. It becomes true after the first successful
	 * flush and is never reset.
	 */
	boolean							sent = false;

	public HTTPWriter(OutputStream iOut) {
		out = iOut;
	}

	public void makeHeader(String messageId) {
		// Only appends; it opens the CIM and MESSAGE elements but does not close them.
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"")
			.append(messageId).append("\" PROTOCOLVERSION=\"1.0\">");
	}

	public void println(String text) {
		buffer.append(text).append('\n');
	}

	/**
	 *	Drops what was printed.
	 */
	public void purge() {
		buffer.setLength(0);
	}

	public void flush() throws HTTPException {
		if (GlobalConfig.DEBUG_XML)
			Log.printlnTransaction(new StringBuffer("response: ").append(buffer).toString());
		try {
			byte[] body = buffer.toString().getBytes("UTF-8");
			WBEMResponse r = new WBEMResponse();
			r.setResProtocol("HTTP/1.1");
			r.setResCode(200);
			r.setResMessage("OK");
			r.setCIMOperation("MethodResponse");
			r.setResByteArray(body);
			r.setContentLength(body.length);
			write(out, r, null);
		} catch (IOException e) {
			throw new HTTPException(e.toString());
		}
		// sent is set and the buffer cleared only after write returns. On an IOException the
		// buffer is kept and sent stays false.
		sent = true;
		buffer.setLength(0);
	}

	/**
	 *	Sends an HTTP response: status line, headers and body.
	 */
	static void write(OutputStream out, WBEMResponse r, String cimError) throws IOException {
		StringBuffer sb = new StringBuffer(r.getResProtocol()).append(' ').append(r.getResCode()).append(' ')
			.append(r.getResMessage()).append("\r\n");
		// Content-Type is sent only when there is a body, so OPTIONS and 400 replies omit it.
		if (r.getResByteArray() != null)
			sb.append("Content-Type: application/xml; charset=\"utf-8\"\r\n");
		// A negative length is clamped, so -1 is sent as "Content-Length: 0".
		sb.append("Content-Length: ").append(Math.max(r.getContentLength(), 0)).append("\r\n");
		if (r.getCIMOperation() != null)
			sb.append("CIMOperation: ").append(r.getCIMOperation()).append("\r\n");
		if (r.getCIMProtocolVersion() != null)
			sb.append("CIMProtocolVersion: ").append(r.getCIMProtocolVersion()).append("\r\n");
		if (r.getCIMSupportedOps() != null)
			sb.append("CIMSupportedFunctionalGroups: ").append(r.getCIMSupportedOps()).append("\r\n");
		if (r.getCIMValidation() != null)
			sb.append("CIMValidation: ").append(r.getCIMValidation()).append("\r\n");
		if (cimError != null)
			sb.append("CIMError: ").append(cimError).append("\r\n");
		// Every connection carries exactly one request and is closed afterwards, so the client is
		// told not to reuse it.
		sb.append("Connection: close\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
		if (r.getResByteArray() != null)
			out.write(r.getResByteArray());
		out.flush();
	}
}
