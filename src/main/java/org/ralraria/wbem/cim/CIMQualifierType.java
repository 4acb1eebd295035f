/*
 * Collects a qualifier declaration through setters and writes it as a QUALIFIER.DECLARATION
 * element. Flavors and scopes are held as XMLAttribute vectors and written back verbatim as
 * name="value" pairs. The header attributes come first, then the flavors, then a SCOPE element
 * only when scopes exist, and last the default value.
 */
package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLAttribute;

//------------------------------------------------------------------------
/**
 *	A qualifier declaration: name, type, array, flavors, scope and default value.
 */
public class CIMQualifierType {
	public static final String[]	FLAVORS = { "OVERRIDABLE", "TOSUBCLASS", "TOINSTANCE", "TRANSLATABLE" };
	public static final String[]	SCOPES = { "CLASS", "ASSOCIATION", "REFERENCE", "PROPERTY", "METHOD", "PARAMETER", "INDICATION" };

	private String					name;
	private CIMDataType				type;
	private boolean					isArray;
	private String					arraySize;
	private Vector					flavors = new Vector();
	private Vector					scopes = new Vector();
	private CIMValue				defaultValue;

	public CIMQualifierType() {
	}

	public String getName() {
		return name;
	}

	public void setName(String iName) {
		name = iName;
	}

	public void setType(CIMDataType iType) {
		type = iType;
	}

	public void setIsArray(boolean iIsArray) {
		isArray = iIsArray;
	}

	public void setArraySize(String iArraySize) {
		arraySize = iArraySize;
	}

	/**
	 *	@param iFlavors the flavor attributes (XMLAttribute) that the declaration sets
	 */
	public void setFlavors(Vector iFlavors) {
		flavors = iFlavors;
	}

	/**
	 *	@param iScopes the attributes (XMLAttribute) of its SCOPE
	 */
	public void setScopes(Vector iScopes) {
		scopes = iScopes;
	}

	public void setDefaultValue(CIMValue value) {
		defaultValue = value;
	}

	/**
	 * Each attribute becomes a leading space plus name="value", so an empty vector adds nothing.
	 */
	static String attributesToXml(Vector attributes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < attributes.size(); i++) {
			XMLAttribute a = (XMLAttribute)attributes.elementAt(i);
			sb.append(" ").append(a.getName()).append("=\"").append(a.getValue()).append("\"");
		}
		return sb.toString();
	}

	public String toXml() throws MalformedURLException {
		StringBuffer sb = new StringBuffer("<QUALIFIER.DECLARATION NAME=\"").append(name)
			.append("\" TYPE=\"").append(type).append("\" ISARRAY=\"").append(isArray).append("\"");
		if (arraySize != null)
			sb.append(" ARRAYSIZE=\"").append(arraySize).append("\"");
		sb.append(attributesToXml(flavors)).append(">");
		if (scopes.size() > 0)
			sb.append("<SCOPE").append(attributesToXml(scopes)).append("/>");
		// The default comes after SCOPE, in whatever element CIMValue.toXml picks for it.
		if (defaultValue != null)
			sb.append(defaultValue.toXml());
		return sb.append("</QUALIFIER.DECLARATION>").toString();
	}
}
