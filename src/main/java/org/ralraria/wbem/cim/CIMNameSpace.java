package org.ralraria.wbem.cim;

//------------------------------------------------------------------------
/**
 *	The name of a CIM namespace, such as root/cimv2.
 */
public class CIMNameSpace {
	private String					nameSpace;

	public CIMNameSpace() {
	}

	public void setNameSpace(String iNameSpace) {
		nameSpace = iNameSpace;
	}

	public String getNameSpace() {
		return nameSpace;
	}
}
