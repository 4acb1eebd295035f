package org.ralraria.wbemcmd.cimom;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;

//------------------------------------------------------------------------
/**
 *	Runs the extrinsic methods of a class. The class names the provider in its
 *	Provider qualifier: a Java class with a public no-argument constructor,
 *	loaded by name from the CIMOM's class path.
 */
public interface MethodProvider {
	/**
	 *	@param path the class, or the instance (with its keys), the method is called on
	 *	@param inParams the in-parameters (CIMProperty: name, type, value)
	 *	@return the method's return value, or null
	 */
	CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams) throws CIMException;
}
