/*
 * Parses a CLASS element into a name, an optional superclass and three vectors, sorting each child
 * by its token into qualifiers, methods or properties, and writes the class back as CLASS XML. On
 * output, select drops propagated entries when localOnly is set and keeps only names that pass
 * listed. The methods go through select with a null list, so only localOnly trims them.
 * CIMInstance reuses select and listed for its own properties.
 */
package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

//------------------------------------------------------------------------
/**
 *	A CIM class: name, superclass, qualifiers, properties and methods (CIMProperty).
 */
public class CIMClass {
	private String					name;
	private String					superClass;
	private Vector					qualifiers = new Vector();
	private Vector					properties = new Vector();
	private Vector					methods = new Vector();

	/**
	 *	Reads a CLASS.
	 */
	public CIMClass(XMLNode node) throws CIMException {
		node.mustElement(XMLNode.XML_ELEMENT_CLASS);
		// SUPERCLASS is read without the must check; when it yields null, toXml leaves the
		// SUPERCLASS attribute out.
		name = node.mustGetAttribute("NAME");
		superClass = node.getAttribute("SUPERCLASS");
		for (XMLNode n = node.getChild(); n != null; n = n.getNext()) {
			// Every child that is neither QUALIFIER nor METHOD lands in properties, in document
			// order, and each child becomes a CIMProperty.
			if (n.getToken() == XMLNode.XML_ELEMENT_QUALIFIER)
				qualifiers.addElement(new CIMProperty(n));
			else if (n.getToken() == XMLNode.XML_ELEMENT_METHOD)
				methods.addElement(new CIMProperty(n));
			else
				properties.addElement(new CIMProperty(n));
		}
	}

	public String getName() {
		return name;
	}

	public String getSuperClass() {
		return superClass;
	}

	/**
	 * The live vectors are returned, so a caller's changes alter this class and what toXml writes.
	 */
	public Vector getProperties() {
		return properties;
	}

	public Vector getMethods() {
		return methods;
	}

	public CIMProperty getQualifier(String qualifierName) {
		return CIMProperty.find(qualifiers, qualifierName);
	}

	/**
	 *	True when the name is in the list (ignoring case); a null list holds every name.
	 */
	public static boolean listed(String[] propertyList, String propertyName) {
		// A null list means no restriction, while an empty array selects nothing; for example
		// {"Name"} accepts "NAME" because the match ignores case.
		if (propertyList == null)
			return true;
		for (int i = 0; i < propertyList.length; i++)
			if (propertyList[i].equalsIgnoreCase(propertyName))
				return true;
		return false;
	}

	/**
	 *	The properties of vector v that localOnly (no propagated ones) and the list keep.
	 */
	static Vector select(Vector v, boolean localOnly, String[] propertyList) {
		Vector selected = new Vector();
		for (int i = 0; i < v.size(); i++) {
			CIMProperty cp = (CIMProperty)v.elementAt(i);
			// With localOnly true, a propagated property is dropped even when propertyList names
			// it.
			if (!(localOnly && cp.isPropagated()) && listed(propertyList, cp.getName()))
				selected.addElement(cp);
		}
		return selected;
	}

	public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws MalformedURLException {
		StringBuffer sb = new StringBuffer("<CLASS NAME=\"").append(name).append("\"");
		if (superClass != null)
			sb.append(" SUPERCLASS=\"").append(superClass).append("\"");
		sb.append(">");
		if (includeQualifiers)
			CIMProperty.toXml(sb, qualifiers, true, false);
		CIMProperty.toXml(sb, select(properties, localOnly, propertyList), includeQualifiers, includeClassOrigin);
		CIMProperty.toXml(sb, select(methods, localOnly, null), includeQualifiers, includeClassOrigin);
		return sb.append("</CLASS>").toString();
	}
}
