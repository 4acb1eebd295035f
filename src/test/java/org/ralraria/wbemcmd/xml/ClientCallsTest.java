/*
 * Tests the client call classes (XMLGetClass, XMLGetInstance and the others) by decoding the
 * answers a running CIMOM gives over HTTP. The schema setup loads the client namespace through
 * TestCIMOM and adds the Key qualifier declaration; after that, start() returns the port that the
 * shared HTTPOutput connects to. Each test calls one client method through that output and checks
 * the decoded objects. One test instead serves a fixed response from its own socket, to check how
 * the client decodes an instance wrapped in VALUE.OBJECT.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;

/** The client calls against the running CIMOM, filled through CIM-XML. */
public class ClientCallsTest {
	/**
	 * Set on each object path the tests send.
	 */
	static final String NS = "root/client";
	/**
	 * Shared by all tests and created once in schema().
	 */
	static HTTPOutput output;

	@BeforeClass
	public static void schema() throws Exception {
		TestCIMOM.schema("client");
		TestCIMOM.call("client", "SetQualifier", TestCIMOM.param("QualifierDeclaration",
			"<QUALIFIER.DECLARATION NAME=\"Key\" TYPE=\"boolean\" ISARRAY=\"false\"><VALUE>FALSE</VALUE></QUALIFIER.DECLARATION>"));
		output = new HTTPOutput("localhost", TestCIMOM.start());
	}

	/**
	 * Builds the path of an Ex_Disk instance, whose single key binding is the string property Id.
	 */
	static CIMObjectPath disk(String id) {
		CIMProperty key = new CIMProperty();
		key.setName("Id");
		key.setValue(new CIMValue(id, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		Vector keys = new Vector();
		keys.addElement(key);
		CIMObjectPath path = new CIMObjectPath("Ex_Disk", keys);
		path.setNameSpace(NS);
		return path;
	}

	/**
	 * The loop advances by calling nextElement in its update clause, so it consumes the
	 * enumeration while counting it.
	 */
	static int count(Enumeration e) {
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement())
			n++;
		return n;
	}

	@Test
	public void getClass_() throws Exception {
		CIMClass cc = XMLGetClass.getClass(output, new CIMObjectPath("Ex_Disk", NS), false);
		assertEquals("Ex_Device", cc.getSuperClass());
		// Id is declared on Ex_Device, so the class XML carries CLASSORIGIN Ex_Device for it.
		assertTrue(cc.toXml(false, true, true, null).contains("<PROPERTY NAME=\"Id\" TYPE=\"string\" CLASSORIGIN=\"Ex_Device\""));
	}

	@Test
	public void getInstance() throws Exception {
		CIMInstance ci = XMLGetInstance.getInstance(output, disk("d1"), false);
		assertEquals("500", ci.getProperty("Size").getValue().getValue());
		// Id is the only key, so there is one key pair.
		assertEquals(1, ci.getKeyValuePairs().size());
	}

	@Test
	public void enumInstances() throws Exception {
		assertEquals(2, count(XMLEnumerateInstances.enumInstances(output, new CIMObjectPath("Ex_Device", NS), true, false)));
		// With the third argument false, nothing is returned, so the two instances counted above
		// come from the subclass.
		assertEquals(0, count(XMLEnumerateInstances.enumInstances(output, new CIMObjectPath("Ex_Device", NS), false, false)));
	}

	@Test
	public void enumInstancesReadsAnInstanceInAValueObject() throws Exception {
		// another CIMOM may answer each instance in a VALUE.OBJECT
		String body = "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP>"
			+ "<IMETHODRESPONSE NAME=\"EnumerateInstances\"><IRETURNVALUE><VALUE.OBJECT><INSTANCE CLASSNAME=\"Ex_Disk\">"
			+ "<PROPERTY NAME=\"Id\" TYPE=\"string\"><VALUE>v1</VALUE></PROPERTY></INSTANCE></VALUE.OBJECT>"
			+ "</IRETURNVALUE></IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>";
		// Port 0 lets the system pick a free port, which is then read back with getLocalPort.
		try (ServerSocket ss = new ServerSocket(0)) {
			// Acts as a one-shot HTTP server: it reads the header lines up to the blank line,
			// takes Content-Length, reads the request body and then writes the fixed response.
			// Exceptions are swallowed here, so a failure shows up through the test's own
			// assertion.
			new Thread(() -> {
				try (Socket s = ss.accept()) {
					int length = 0;
					for (String line; (line = HTTPOutput.readLine(s.getInputStream())).length() > 0; )
						if (line.startsWith("Content-Length:"))
							length = Integer.parseInt(line.substring(15).trim());
					// The whole request is read before the reply is written.
					HTTPOutput.readBody(s.getInputStream(), length);
					// The body is ASCII, so its character count equals the byte count sent as
					// Content-Length.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
				} catch (Exception e) {
				}
			}).start();
			Enumeration e = XMLEnumerateInstances.enumInstances(new HTTPOutput("localhost", ss.getLocalPort()), new CIMObjectPath("Ex_Disk", NS), true, false);
			assertEquals("v1", ((CIMInstance)e.nextElement()).getProperty("Id").getValue().getValue());
		}
	}

	@Test
	public void getProperty() throws Exception {
		assertEquals("500", XMLGetProperty.getProperty(output, disk("d1"), "Size").getValue());
	}

	@Test
	public void getQualifier() throws Exception {
		CIMQualifierType qt = XMLGetQualifier.getQualifier(output, new CIMObjectPath("Key", NS));
		// The failure message is the declaration's XML.
		assertTrue(qt.toXml(), qt.toXml().startsWith("<QUALIFIER.DECLARATION NAME=\"Key\" TYPE=\"boolean\""));
	}

	@Test
	public void enumQualifierTypes() throws Exception {
		Enumeration e = XMLEnumerateQualifiers.enumQualifierTypes(output, new CIMObjectPath(null, NS));
		// Only Key was declared in this namespace, so the enumeration ends after it.
		assertEquals("Key", ((CIMQualifierType)e.nextElement()).getName());
		assertFalse(e.hasMoreElements());
	}

	@Test
	public void associatorNames() throws Exception {
		// With every filter null, the only associator of d1 is the Ex_Host instance h1.
		Enumeration e = XMLAssociatorNames.getNames(output, disk("d1"), null, null, null, null);
		CIMObjectPath host = (CIMObjectPath)e.nextElement();
		assertEquals("Ex_Host", host.getObjectName());
		assertEquals("h1", ((CIMProperty)host.getKeys().elementAt(0)).getValue().getValue());
		assertFalse(e.hasMoreElements());
	}

	@Test
	public void associators() throws Exception {
		// The filters given are association class, result class, role and result role.
		Enumeration e = XMLAssociators.getNames(output, disk("d1"), "Ex_DiskOnHost", "Ex_Host", "Disk", "Host", true, false, null);
		assertEquals("h1", ((CIMInstance)e.nextElement()).getProperty("Name").getValue().getValue());
		assertFalse(e.hasMoreElements());
		e = XMLAssociators.getNames(output, disk("d1"), null, null, null, null, true, false, new String[] { "Other" });
		// The property list ["Other"] leaves Name out of the returned instance, so getProperty
		// gives null.
		assertEquals(null, ((CIMInstance)e.nextElement()).getProperty("Name"));
	}

	@Test
	public void getFeatures() throws Exception {
		XMLFeatures features = new XMLFeatures();
		features.getFeatures(output);
		assertEquals("loosely-validating", features.cimValidation);
		assertTrue(features.basicread && features.basicwrite && features.schemamanipulation && features.instancemanipulation
			&& features.qualifierdeclaration && features.associationtraversal);
		// The server advertises every feature above except query execution.
		assertFalse(features.queryexecution);
	}

	@Test
	public void anUnknownClassThrowsNotFound() throws Exception {
		try {
			XMLGetClass.getClass(output, new CIMObjectPath("Ex_Nothing", NS), false);
			fail();
		} catch (CIMException e) {
			// The client turns the CIM error into a CIMException whose id names the error.
			assertEquals("CIM_ERR_NOT_FOUND", e.getID());
		}
	}
}
