/*
 * Carries a CIM_ERR_ id string and an optional description, and translates between ids and the
 * numeric CIM-XML error codes of XMLError through two parallel arrays matched by index. toString
 * joins the two as "id: description", or gives the id alone when no description was set.
 */
package org.ralraria.wbem.cim;

import org.ralraria.wbemcmd.xml.XMLError;

//------------------------------------------------------------------------
/**
 *	A CIM error: its CIM_ERR_ id and a description.
 */
public class CIMException extends Exception {
	//	the CIM_ERR_ ids, each beside its CIM-XML code
	private static final String[]	ids = {
		"CIM_ERR_FAILED", "CIM_ERR_ACCESS_DENIED", "CIM_ERR_INVALID_NAMESPACE",
		"CIM_ERR_INVALID_PARAMETER", "CIM_ERR_INVALID_CLASS", "CIM_ERR_NOT_FOUND",
		"CIM_ERR_NOT_SUPPORTED", "CIM_ERR_CLASS_HAS_CHILDREN", "CIM_ERR_CLASS_HAS_INSTANCES",
		"CIM_ERR_INVALID_SUPERCLASS", "CIM_ERR_ALREADY_EXISTS", "CIM_ERR_NO_SUCH_PROPERTY",
		"CIM_ERR_TYPE_MISMATCH", "CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED", "CIM_ERR_INVALID_QUERY",
		"CIM_ERR_METHOD_NOT_AVAILABLE", "CIM_ERR_METHOD_NOT_FOUND"
	};
	/**
	 * Entry i here is the code for ids[i], so both arrays must keep the same order and length.
	 */
	private static final int[]		codes = {
		XMLError.XML_ERR_FAILED, XMLError.XML_ERR_ACCESS_DENIED, XMLError.XML_ERR_INVALID_NAMESPACE,
		XMLError.XML_ERR_INVALID_PARAMETER, XMLError.XML_ERR_INVALID_CLASS, XMLError.XML_ERR_NOT_FOUND,
		XMLError.XML_ERR_NOT_SUPPORTED, XMLError.XML_ERR_CLASS_HAS_CHILDREN, XMLError.XML_ERR_CLASS_HAS_INSTANCES,
		XMLError.XML_ERR_INVALID_SUPERCLASS, XMLError.XML_ERR_ALREADY_EXISTS, XMLError.XML_ERR_NO_SUCH_PROPERTY,
		XMLError.XML_ERR_TYPE_MISMATCH, XMLError.XML_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, XMLError.XML_ERR_INVALID_QUERY,
		XMLError.XML_ERR_METHOD_NOT_AVAILABLE, XMLError.XML_ERR_METHOD_NOT_FOUND
	};

	private String					id;
	private String					description;

	public CIMException(String iId) {
		id = iId;
	}

	public CIMException(String iId, String text) {
		id = iId;
		description = text;
	}

	/**
	 * The description is cause.toString(), so a null cause throws NullPointerException here.
	 */
	public CIMException(String iId, Throwable cause) {
		super(cause);
		id = iId;
		description = cause.toString();
	}

	/**
	 * For where "getClass" and text "not found", the description becomes "getClass: not found".
	 */
	public CIMException(String iId, String where, String text) {
		id = iId;
		description = new StringBuffer(where).append(": ").append(text).toString();
	}

	public String getID() {
		return id;
	}

	/**
	 *	The CIM-XML error code of a CIM_ERR_ id; CIM_ERR_FAILED's for any other id.
	 */
	public static int getXmlCode(String cimError) {
		// The match is case-sensitive: "cim_err_not_found" finds nothing and falls back to
		// XML_ERR_FAILED.
		for (int i = 0; i < ids.length; i++)
			if (ids[i].equals(cimError))
				return codes[i];
		return XMLError.XML_ERR_FAILED;
	}

	/**
	 *	The CIM_ERR_ id of a CIM-XML error code.
	 */
	public static String getIDFromXmlCode(int code) {
		for (int i = 0; i < codes.length; i++)
			if (codes[i] == code)
				return ids[i];
		// An unknown code maps to ids[0], CIM_ERR_FAILED.
		return ids[0];
	}

	public String toString() {
		if (description == null)
			return id;
		return new StringBuffer(id).append(": ").append(description).toString();
	}
}
