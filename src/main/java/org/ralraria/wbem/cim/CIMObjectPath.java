/*
 * Names a class or an instance by namespace, class name and a vector of key CIMProperty objects,
 * built from values or parsed from CIM-XML. The parsing constructor takes the namespace from the
 * first child and recurses on the second child, whose CLASSNAME or INSTANCENAME supplies the name
 * and keys. toXml writes CLASSNAME for a path without keys and INSTANCENAME otherwise.
 * toInstancePathXml wraps that with a host and a LOCALNAMESPACEPATH. equals compares class name
 * and keys but not the namespace.
 */
package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLClass;
import org.ralraria.wbemcmd.xml.XMLNode;

//------------------------------------------------------------------------
/**
 *	The path of a class or an instance: namespace, class name and, for an
 *	instance, its keys (CIMProperty).
 */
public class CIMObjectPath {
	private String					objectName;
	private String					nameSpace;
	/**
	 * An empty vector marks a class path; each element is a CIMProperty whose value is the key
	 * value.
	 */
	private Vector					keys = new Vector();

	public CIMObjectPath() {
	}

	public CIMObjectPath(String className, String iNameSpace) {
		objectName = className;
		nameSpace = iNameSpace;
	}

	public CIMObjectPath(String className, Vector iKeys) {
		objectName = className;
		keys = iKeys;
	}

	/**
	 *	Reads a CLASSPATH, LOCALCLASSPATH, INSTANCEPATH, LOCALINSTANCEPATH,
	 *	CLASSNAME or INSTANCENAME.
	 */
	public CIMObjectPath(XMLNode node) throws CIMException {
		int token = node.getToken();
		// CLASSNAME and INSTANCENAME are the leaf forms and set no namespace; the recursive call
		// below also ends in one of them.
		if (token == XMLNode.XML_ELEMENT_CLASSNAME) {
			objectName = node.mustGetAttribute("NAME");
			return;
		}
		if (token == XMLNode.XML_ELEMENT_INSTANCENAME) {
			XMLClass.getInstanceName(node, this);
			return;
		}
		if (token != XMLNode.XML_ELEMENT_CLASSPATH && token != XMLNode.XML_ELEMENT_LOCALCLASSPATH
				&& token != XMLNode.XML_ELEMENT_INSTANCEPATH && token != XMLNode.XML_ELEMENT_LOCALINSTANCEPATH)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Element cannot be used as a path");
		// The first child must carry the namespace: a NAMESPACEPATH and any other element go
		// through different lookups, both aimed at a LOCALNAMESPACEPATH that getNameSpace then
		// reads.
		XMLNode n = node.getChild();
		if (n != null && n.getToken() == XMLNode.XML_ELEMENT_NAMESPACEPATH)
			n = n.mustChildFindElementChild(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
		else if (n != null)
			n = n.mustElementChild(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
		if (n == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Path without a namespace");
		nameSpace = XMLClass.getNameSpace(n);
		// The second child is parsed by a nested call, and only its name and keys are copied, so
		// the namespace read above is kept.
		n = node.getChild().getNext();
		if (n == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Path without a class name");
		CIMObjectPath name = new CIMObjectPath(n);
		objectName = name.objectName;
		keys = name.keys;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String iNameSpace) {
		nameSpace = iNameSpace;
	}

	public String getFullNameSpace() {
		return nameSpace;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String name) {
		objectName = name;
	}

	public Vector getKeys() {
		return keys;
	}

	public void setKeys(Vector iKeys) {
		keys = iKeys;
	}

	/**
	 *	INSTANCENAME with its KEYBINDINGs when the path has keys, else CLASSNAME.
	 */
	public String toXml() throws MalformedURLException {
		if (keys == null || keys.size() == 0)
			return new StringBuffer("<CLASSNAME NAME=\"").append(objectName).append("\"/>").toString();
		StringBuffer sb = new StringBuffer("<INSTANCENAME CLASSNAME=\"").append(objectName).append("\">");
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty cp = (CIMProperty)keys.elementAt(i);
			sb.append("<KEYBINDING NAME=\"").append(cp.getName()).append("\">");
			CIMValue cv = cp.getValue();
			// A key whose value is a path goes out through CIMValue.toXml, which writes
			// VALUE.REFERENCE, rather than as a KEYVALUE.
			if (cv != null && cv.getValue() instanceof CIMObjectPath)
				sb.append(cv.toXml());
			else {
				// A missing value or type counts as string. Types 1 to 8 and 11 and 12 give
				// VALUETYPE numeric, 10 gives boolean, and the rest give string; a uint32 key (5)
				// writes VALUETYPE="numeric" TYPE="uint32".
				int type = cv == null || cv.getType() == null ? CIMDataType.STRING : cv.getType().getType();
				sb.append("<KEYVALUE VALUETYPE=\"");
				if (type == CIMDataType.BOOLEAN)
					sb.append("boolean");
				else if (type <= 8 || type == 11 || type == 12)
					sb.append("numeric");
				else
					sb.append("string");
				sb.append("\" TYPE=\"").append(CIMDataType.getPredefinedType(type)).append("\">")
					.append(XMLCIM.xmlCIMEscape.XMLEscape(cv == null ? "" : cv.toString())).append("</KEYVALUE>");
			}
			sb.append("</KEYBINDING>");
		}
		return sb.append("</INSTANCENAME>").toString();
	}

	/**
	 *	INSTANCEPATH: the host, the namespace and the INSTANCENAME.
	 */
	public String toInstancePathXml() throws MalformedURLException {
		// The HOST is always the literal localhost; the path holds no host.
		return new StringBuffer("<INSTANCEPATH><NAMESPACEPATH><HOST>localhost</HOST>").append(toLocalNameSpacePathXml(nameSpace))
			.append("</NAMESPACEPATH>").append(toXml()).append("</INSTANCEPATH>").toString();
	}

	/**
	 *	LOCALNAMESPACEPATH: a NAMESPACE for each part of the name (root/cimv2).
	 */
	public static String toLocalNameSpacePathXml(String nameSpace) {
		StringBuffer sb = new StringBuffer("<LOCALNAMESPACEPATH>");
		// A null namespace gives an empty LOCALNAMESPACEPATH; "root/cimv2" gives NAMESPACE
		// elements root and cimv2, and StringTokenizer skips empty parts such as those in "a//b".
		StringTokenizer st = new StringTokenizer(nameSpace == null ? "" : nameSpace, "/");
		while (st.hasMoreTokens())
			sb.append("<NAMESPACE NAME=\"").append(st.nextToken()).append("\"/>");
		return sb.append("</LOCALNAMESPACEPATH>").toString();
	}

	/**
	 *	Same class (ignoring case) and same keys; the namespace is not compared.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof CIMObjectPath))
			return false;
		CIMObjectPath cop = (CIMObjectPath)o;
		// Keys may come in any order: each key here must find one in cop with the same name
		// (ignoring case) and an equal value.
		if (objectName == null || !objectName.equalsIgnoreCase(cop.objectName) || keys.size() != cop.keys.size())
			return false;
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty key = (CIMProperty)keys.elementAt(i);
			boolean found = false;
			for (int j = 0; j < cop.keys.size() && !found; j++) {
				CIMProperty other = (CIMProperty)cop.keys.elementAt(j);
				Object v1 = key.getValue() == null ? null : key.getValue().getValue();
				Object v2 = other.getValue() == null ? null : other.getValue().getValue();
				// Reference values compare with equals and the others by their String.valueOf
				// text, so two null values match as "null" and "5" differs from "05".
				found = key.getName() != null && key.getName().equalsIgnoreCase(other.getName())
					&& (v1 instanceof CIMObjectPath ? v1.equals(v2) : String.valueOf(v1).equals(String.valueOf(v2)));
			}
			if (!found)
				return false;
		}
		return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (nameSpace != null)
			sb.append(nameSpace).append(":");
		sb.append(objectName);
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty cp = (CIMProperty)keys.elementAt(i);
			// For namespace "root/cimv2", class "Cls" and keys A=1, B=x, this gives
			// root/cimv2:Cls.A="1",B="x".
			sb.append(i == 0 ? "." : ",").append(cp.getName()).append("=\"").append(cp.getValue()).append("\"");
		}
		return sb.toString();
	}
}
