/*
 * Holds a value object with an optional CIMDataType. The parsing constructor picks the form by
 * element token: VALUE and KEYVALUE give their text, VALUE.REFERENCE gives a CIMObjectPath, and
 * the two array elements give a Vector built by parsing each child recursively. toXml goes the
 * other way, choosing the element by the Java class of the value.
 */
package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLNode;

//------------------------------------------------------------------------
/**
 *	A CIM value: a scalar's text as a String, an array as a Vector of them,
 *	a reference as a CIMObjectPath (an array of references as a Vector of them).
 */
public class CIMValue {
	private Object					value;
	private CIMDataType				type;

	public CIMValue(Object iValue, CIMDataType iType) {
		value = iValue;
		type = iType;
	}

	/**
	 *	Reads a VALUE, VALUE.ARRAY, VALUE.REFERENCE, VALUE.REFARRAY or KEYVALUE.
	 */
	public CIMValue(XMLNode node) throws CIMException {
		switch (node.getToken()) {
		case XMLNode.XML_ELEMENT_VALUE:
			// A plain VALUE leaves type null.
			value = node.getUnescapeText();
			break;
		case XMLNode.XML_ELEMENT_KEYVALUE:
			value = node.getUnescapeText();
			type = CIMDataType.getPredefinedType(node.getAttribute("TYPE"));
			// TYPE wins when it names a known type; otherwise VALUETYPE numeric gives type 8
			// (sint64), boolean gives boolean, and anything else gives string.
			if (type == null) {
				String valueType = node.getAttribute("VALUETYPE");
				if ("boolean".equalsIgnoreCase(valueType))
					type = CIMDataType.getPredefinedType(CIMDataType.BOOLEAN);
				else if ("numeric".equalsIgnoreCase(valueType))
					type = CIMDataType.getPredefinedType(8);
				else
					type = CIMDataType.getPredefinedType(CIMDataType.STRING);
			}
			break;
		case XMLNode.XML_ELEMENT_VALUE_REFERENCE:
			value = new CIMObjectPath(node.getChild());
			type = CIMDataType.getPredefinedType(CIMDataType.REFERENCE);
			break;
		case XMLNode.XML_ELEMENT_VALUE_ARRAY:
		case XMLNode.XML_ELEMENT_VALUE_REFARRAY:
			Vector v = new Vector();
			// Only each child's raw value is kept, so element types are lost; VALUE.ARRAY leaves
			// type null, and a non-value child throws from the default branch.
			for (XMLNode n = node.getChild(); n != null; n = n.getNext())
				v.addElement(new CIMValue(n).getValue());
			value = v;
			if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_REFARRAY)
				type = CIMDataType.getPredefinedType(CIMDataType.REFERENCE);
			break;
		default:
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Not a value element");
		}
	}

	public Object getValue() {
		return value;
	}

	public CIMDataType getType() {
		return type;
	}

	public String toXml() throws MalformedURLException {
		if (value instanceof Vector) {
			Vector v = (Vector)value;
			// REFARRAY is chosen only when type is REFERENCE; every element is rewrapped with the
			// same type, so a String becomes VALUE and a path becomes VALUE.REFERENCE.
			boolean refs = type != null && type.getType() == CIMDataType.REFERENCE;
			StringBuffer sb = new StringBuffer(refs ? "<VALUE.REFARRAY>" : "<VALUE.ARRAY>");
			for (int i = 0; i < v.size(); i++)
				sb.append(new CIMValue(v.elementAt(i), type).toXml());
			return sb.append(refs ? "</VALUE.REFARRAY>" : "</VALUE.ARRAY>").toString();
		}
		if (value instanceof CIMObjectPath)
			return new StringBuffer("<VALUE.REFERENCE>").append(((CIMObjectPath)value).toXml()).append("</VALUE.REFERENCE>").toString();
		return new StringBuffer("<VALUE>").append(XMLCIM.xmlCIMEscape.XMLEscape(String.valueOf(value))).append("</VALUE>").toString();
	}

	public String toString() {
		return String.valueOf(value);
	}
}
