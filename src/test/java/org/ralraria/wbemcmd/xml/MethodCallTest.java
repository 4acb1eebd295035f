/*
 * Checks extrinsic method calls on disk d1 in namespace root/methods against the shared test
 * CIMOM. A method that Ex_Disk declares gets its return value from the class's provider, while a
 * name the class lacks gets an error response.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** METHODCALLs posted to the running CIMOM; Ex_Disk's provider is TestProvider. */
public class MethodCallTest {
	@BeforeClass
	public static void schema() throws Exception {
		// Classes and instances are created once for the whole class, before any test posts a
		// call.
		TestCIMOM.schema("methods");
	}

	static String methodCall(String name) throws Exception {
		// Every call, whatever its name, targets Ex_Disk d1 and sends the same uint32 parameter
		// Level with value 21.
		return TestCIMOM.http("POST", TestCIMOM.message("<METHODCALL NAME=\"" + name + "\"><LOCALINSTANCEPATH>"
			+ TestCIMOM.nameSpacePath("methods") + TestCIMOM.instanceName("Ex_Disk", "Id", "d1") + "</LOCALINSTANCEPATH>"
			+ "<PARAMVALUE NAME=\"Level\" PARAMTYPE=\"uint32\"><VALUE>21</VALUE></PARAMVALUE></METHODCALL>"));
	}

	@Test
	public void theProviderComputesTheReturnValue() throws Exception {
		String r = methodCall("Reset");
		// 42 is TestProvider's result for Level 21, that is 2 × 21.
		assertTrue(r, r.contains("<METHODRESPONSE NAME=\"Reset\"><RETURNVALUE>\n<VALUE>42</VALUE>"));
	}

	@Test
	public void anUndeclaredMethodAnswersError17() throws Exception {
		String r = methodCall("Explode");
		// Code 17 is the error the test expects when the method is not declared on Ex_Disk.
		assertTrue(r, r.contains("<METHODRESPONSE NAME=\"Explode\">\n<ERROR Code=\"17\""));
	}
}
