/*
 * Answers method calls on Ex_Disk in the tests by returning twice the Level input parameter,
 * whatever the method name or target path.
 */
package org.ralraria.wbemcmd.xml;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.MethodProvider;

/** The provider of Ex_Disk in the tests: Reset answers twice its Level. */
public class TestProvider implements MethodProvider {
	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams) {
		CIMProperty level = CIMProperty.find(inParams, "Level");
		// Level's value is parsed from its string form, so Level 21 gives 42.
		long twice = 2 * Long.parseLong(level.getValue().getValue().toString());
		return new CIMValue(String.valueOf(twice), CIMDataType.getPredefinedType(5));
	}
}
