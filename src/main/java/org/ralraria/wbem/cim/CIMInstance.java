package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

//------------------------------------------------------------------------
/**
 *	A CIM instance: its class name, qualifiers and properties (CIMProperty).
 */
public class CIMInstance {
	private String					className;
	private Vector					qualifiers = new Vector();
	private Vector					properties = new Vector();

	public CIMInstance(String iClassName, Vector iProperties) {
		className = iClassName;
		properties = iProperties;
	}

	/**
	 *	Reads an INSTANCE.
	 */
	public CIMInstance(XMLNode node) throws CIMException {
		node.mustElement(XMLNode.XML_ELEMENT_INSTANCE);
		className = node.mustGetAttribute("CLASSNAME");
		for (XMLNode n = node.getChild(); n != null; n = n.getNext()) {
			if (n.getToken() == XMLNode.XML_ELEMENT_QUALIFIER)
				qualifiers.addElement(new CIMProperty(n));
			else
				properties.addElement(new CIMProperty(n));
		}
	}

	public String getClassName() {
		return className;
	}

	public Vector getProperties() {
		return properties;
	}

	/**
	 *	The property of that name (ignoring case), else null.
	 */
	public CIMProperty getProperty(String name) {
		return CIMProperty.find(properties, name);
	}

	/**
	 *	The key properties: those with the Key qualifier TRUE.
	 */
	public Vector getKeyValuePairs() {
		Vector keys = new Vector();
		for (int i = 0; i < properties.size(); i++)
			if (((CIMProperty)properties.elementAt(i)).isKey())
				keys.addElement(properties.elementAt(i));
		return keys;
	}

	/**
	 *	INSTANCE, preceded by the INSTANCEPATH of cop when cop is not null.
	 */
	public String toXml(CIMObjectPath cop, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws MalformedURLException {
		StringBuffer sb = new StringBuffer();
		if (cop != null)
			sb.append(cop.toInstancePathXml());
		sb.append("<INSTANCE CLASSNAME=\"").append(className).append("\">");
		if (includeQualifiers)
			CIMProperty.toXml(sb, qualifiers, true, false);
		CIMProperty.toXml(sb, CIMClass.select(properties, localOnly, propertyList), includeQualifiers, includeClassOrigin);
		return sb.append("</INSTANCE>").toString();
	}

	public String toString() {
		try {
			return toXml(null, false, true, true, null);
		} catch (MalformedURLException e) {
			return className;
		}
	}
}
