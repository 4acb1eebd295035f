/*
 * Declares the requests a CIM Object Manager serves, grouped into qualifier declarations, classes,
 * instances, associations and extrinsic methods. Each method takes a CIMObjectPath first and
 * declares CIMException, whose id is a CIM_ERR_ name that CIMException.getXmlCode turns into a
 * CIM-XML error code. Collections come back as Enumeration, with no element type in the signature.
 */
package org.ralraria.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;

//------------------------------------------------------------------------
/**
 *	The operations of a CIM Object Manager on the namespace of a handle.
 *	A path names the class, the instance (its keys) or the qualifier.
 */
public interface CIMOMHandle {
	//	qualifier declarations
	CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException;
	Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException;
	void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException;
	void deleteQualifierType(CIMObjectPath path) throws CIMException;

	//	classes
	CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException;
	/**
	 * enumClass takes localOnly as well as deep, while enumClassNames takes only deep.
	 */
	Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException;
	Enumeration enumClassNames(CIMObjectPath path, boolean deep) throws CIMException;
	void createClass(CIMObjectPath path, CIMClass cc) throws CIMException;
	void setClass(CIMObjectPath path, CIMClass cc) throws CIMException;
	void deleteClass(CIMObjectPath path) throws CIMException;

	//	instances
	CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException;
	Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException;
	Enumeration enumInstanceNames(CIMObjectPath path) throws CIMException;
	CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci) throws CIMException;
	/**
	 * includeQualifiers and propertyList share names with the parameters of CIMClass.toXml and
	 * CIMInstance.toXml, where a null propertyList keeps every property.
	 */
	void setInstance(CIMObjectPath path, CIMInstance ci, boolean includeQualifiers, String[] propertyList) throws CIMException;
	void deleteInstance(CIMObjectPath path) throws CIMException;
	/**
	 * The property is named separately from the path, which names the instance.
	 */
	CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException;
	void setProperty(CIMObjectPath path, String propertyName, CIMValue value) throws CIMException;

	//	associations
	Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole) throws CIMException;
	/**
	 * Compared with associatorNames, this adds the output flags includeQualifiers,
	 * includeClassOrigin and propertyList; references adds the same flags to referenceNames.
	 */
	Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;
	Enumeration referenceNames(CIMObjectPath path, String resultClass, String role) throws CIMException;
	Enumeration references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException;

	//	extrinsic methods
	CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams) throws CIMException;
}
