/*
 * Runs one in-process CIMOM shared by every test in the JVM and posts CIM-XML requests to it.
 * start picks a free port, stores it in GlobalConfig.port, launches the server on a daemon thread
 * and polls until a connection succeeds. Every request goes through http, which calls start first,
 * so the server comes up on first use. The string builders nest: instanceName and className feed
 * param, param feeds call, and call wraps its body with message; schema uses them to fill one
 * namespace.
 */
package org.ralraria.wbemcmd.xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.ralraria.wbemcfg.GlobalConfig;

/**
 * Starts the CIMOM once on a free port and posts CIM-XML to it; builds the
 * small schema the tests use: Ex_Device (key Id), Ex_Disk (its subclass,
 * Size, method Reset), Ex_Host (key Name), the association Ex_DiskOnHost
 * (Disk, Host), disks d1 and d2, host h1, and d1 on h1.
 */
class TestCIMOM {
	/**
	 * Stays 0 until the server has accepted a test connection; it is static, so every test class
	 * reuses the same server.
	 */
	static int port;

	static final String KEY = "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>";

	/**
	 * Synchronized so that callers on several threads start only one server.
	 */
	static synchronized int start() throws Exception {
		if (port == 0) {
			// Binding to port 0 lets the operating system choose a free port, and the socket is
			// closed so the server can bind that port itself.
			ServerSocket ss = new ServerSocket(0);
			GlobalConfig.port = ss.getLocalPort();
			ss.close();
			Thread t = new Thread(() -> {
				try {
					WBEMServer.main(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.setDaemon(true);
			t.start();
			// Polls up to 100 times, 50 ms apart (about 5 seconds); if no connection succeeds,
			// port remains 0 and start returns 0.
			for (int i = 0; i < 100 && port == 0; i++) {
				try {
					new Socket("localhost", GlobalConfig.port).close();
					port = GlobalConfig.port;
				} catch (Exception e) {
					Thread.sleep(50);
				}
			}
		}
		return port;
	}

	/** Status line, headers and body of the answer. */
	static String http(String method, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + start() + "/cimom").openConnection();
		c.setRequestMethod(method);
		// This header is sent as MethodCall for every request, including OPTIONS.
		c.setRequestProperty("CIMOperation", "MethodCall");
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		// Header field 0 is the status line, for example "HTTP/1.1 200 OK", which the tests match
		// with startsWith.
		StringBuilder sb = new StringBuilder(c.getHeaderField(0)).append("\n");
		for (int i = 1; c.getHeaderField(i) != null; i++)
			sb.append(c.getHeaderFieldKey(i)).append(": ").append(c.getHeaderField(i)).append("\n");
		// For a status other than 200 the body comes from the error stream, which can be null; the
		// null check below handles that case.
		InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(bytes);
		return sb.append(bytes.toString("UTF-8")).toString();
	}

	static String message(String call) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
			+ "<MESSAGE ID=\"1001\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ>" + call + "</SIMPLEREQ></MESSAGE></CIM>";
	}

	/**
	 * nameSpacePath("methods") addresses namespace root/methods.
	 */
	static String nameSpacePath(String ns) {
		return "<LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"" + ns + "\"/></LOCALNAMESPACEPATH>";
	}

	/** Posts an IMETHODCALL in root/ns; answers the response. */
	static String call(String ns, String method, String params) throws Exception {
		return http("POST", message("<IMETHODCALL NAME=\"" + method + "\">" + nameSpacePath(ns) + params + "</IMETHODCALL>"));
	}

	static String param(String name, String value) {
		return "<IPARAMVALUE NAME=\"" + name + "\">" + value + "</IPARAMVALUE>";
	}

	static String className(String name) {
		return "<CLASSNAME NAME=\"" + name + "\"/>";
	}

	static String instanceName(String cls, String key, String value) {
		return "<INSTANCENAME CLASSNAME=\"" + cls + "\"><KEYBINDING NAME=\"" + key + "\"><KEYVALUE VALUETYPE=\"string\">"
			+ value + "</KEYVALUE></KEYBINDING></INSTANCENAME>";
	}

	static String reference(String name, String cls, String target) {
		// A null target yields a reference declaration with no value, as used in a class. A target
		// yields a reference-valued property, as used in an association instance. Both carry the
		// Key qualifier.
		return "<PROPERTY.REFERENCE NAME=\"" + name + "\" REFERENCECLASS=\"" + cls + "\">" + KEY
			+ (target == null ? "" : "<VALUE.REFERENCE>" + target + "</VALUE.REFERENCE>") + "</PROPERTY.REFERENCE>";
	}

	static String createInstance(String ns, String instance) throws Exception {
		return call(ns, "CreateInstance", param("NewInstance", instance));
	}

	/**
	 * The order matters: Ex_Device comes before its subclass Ex_Disk, the association class comes
	 * after both referenced classes, and the instances come after their classes. The association
	 * instance is created last, after d1 and h1. Responses are ignored, so a failed step shows up
	 * only in later assertions.
	 */
	static void schema(String ns) throws Exception {
		call(ns, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Device\"><PROPERTY NAME=\"Id\" TYPE=\"string\">" + KEY
			+ "</PROPERTY><PROPERTY NAME=\"Description\" TYPE=\"string\"><VALUE>a device</VALUE></PROPERTY></CLASS>"));
		call(ns, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Disk\" SUPERCLASS=\"Ex_Device\">"
			+ "<QUALIFIER NAME=\"Provider\" TYPE=\"string\"><VALUE>org.ralraria.wbemcmd.xml.TestProvider</VALUE></QUALIFIER>"
			+ "<PROPERTY NAME=\"Size\" TYPE=\"uint64\"><VALUE>0</VALUE></PROPERTY>"
			+ "<METHOD NAME=\"Reset\" TYPE=\"uint32\"><PARAMETER NAME=\"Level\" TYPE=\"uint32\"/></METHOD></CLASS>"));
		call(ns, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Host\"><PROPERTY NAME=\"Name\" TYPE=\"string\">" + KEY + "</PROPERTY></CLASS>"));
		call(ns, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_DiskOnHost\">"
			+ "<QUALIFIER NAME=\"Association\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>"
			+ reference("Disk", "Ex_Disk", null) + reference("Host", "Ex_Host", null) + "</CLASS>"));
		createInstance(ns, "<INSTANCE CLASSNAME=\"Ex_Disk\"><PROPERTY NAME=\"Id\" TYPE=\"string\"><VALUE>d1</VALUE></PROPERTY>"
			+ "<PROPERTY NAME=\"Size\" TYPE=\"uint64\"><VALUE>500</VALUE></PROPERTY></INSTANCE>");
		createInstance(ns, "<INSTANCE CLASSNAME=\"Ex_Disk\"><PROPERTY NAME=\"Id\" TYPE=\"string\"><VALUE>d2</VALUE></PROPERTY></INSTANCE>");
		createInstance(ns, "<INSTANCE CLASSNAME=\"Ex_Host\"><PROPERTY NAME=\"Name\" TYPE=\"string\"><VALUE>h1</VALUE></PROPERTY></INSTANCE>");
		createInstance(ns, "<INSTANCE CLASSNAME=\"Ex_DiskOnHost\">" + reference("Disk", "Ex_Disk", instanceName("Ex_Disk", "Id", "d1"))
			+ reference("Host", "Ex_Host", instanceName("Ex_Host", "Name", "h1")) + "</INSTANCE>");
	}
}
