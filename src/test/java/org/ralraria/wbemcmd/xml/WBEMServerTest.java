/*
 * Exercises the CIMOM's HTTP handling through TestCIMOM. It sends an OPTIONS request, an intrinsic
 * GetClass call for a class that does not exist, and malformed POST bodies.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WBEMServerTest {
	@Test
	public void optionsAnswersTheCIMOMsFeatures() throws Exception {
		// A null body means no request body and no Content-Type header.
		String r = TestCIMOM.http("OPTIONS", null);
		assertTrue(r, r.startsWith("HTTP/1.1 200"));
		assertTrue(r, r.contains("CIMProtocolVersion: 1.0"));
		assertTrue(r, r.contains("CIMSupportedFunctionalGroups: " + WBEMInput.SUPPORTED_CIM_FUNCTIONAL_GROUPS));
		assertTrue(r, r.contains("CIMValidation: loosely-validating"));
	}

	@Test
	public void getClassOfAnUnknownClassAnswersError6() throws Exception {
		// No schema is created in root/server, so Ex_Nothing is unknown there.
		String r = TestCIMOM.call("server", "GetClass", TestCIMOM.param("ClassName", TestCIMOM.className("Ex_Nothing")));
		// A CIM error is reported inside a normal 200 response body, not as an HTTP error status.
		assertTrue(r, r.startsWith("HTTP/1.1 200"));
		assertTrue(r, r.contains("CIMOperation: MethodResponse"));
		assertTrue(r, r.contains("<IMETHODRESPONSE NAME=\"GetClass\">\n<ERROR Code=\"6\""));
	}

	@Test
	public void requestsWithoutAMessageOrNotWellFormedGet400() throws Exception {
		// Truncated XML must get a 400 response with the request-not-well-formed CIMError header.
		String r = TestCIMOM.http("POST", "<CIM><MESSAGE");
		assertTrue(r, r.startsWith("HTTP/1.1 400") && r.contains("CIMError: request-not-well-formed"));
		// Well-formed XML without a MESSAGE element must also get a 400 response.
		r = TestCIMOM.http("POST", "<CIM CIMVERSION=\"2.0\"><SOMETHING/></CIM>");
		assertTrue(r, r.startsWith("HTTP/1.1 400"));
	}
}
