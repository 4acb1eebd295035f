/*
 * Shared helpers for CIM-XML operations: unwrapping the CIM element of a parsed document and, on
 * the client side, sending an intrinsic IMETHODCALL and unpacking its answer. The two shorter
 * intrinsicMethod overloads delegate to the five-argument one, which builds the request text,
 * posts it through the HTTPOutput, walks CIM, MESSAGE, SIMPLERSP and IMETHODRESPONSE, then either
 * throws a returned ERROR as a CIMException or answers the content of IRETURNVALUE.
 */
package org.ralraria.wbemcmd.xml;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;

//------------------------------------------------------------------------
/**
 *	What the operations share: finding the message in a document and, on the
 *	client side, sending an IMETHODCALL.
 */
public abstract class XMLOperationGeneric extends XMLOperation {
	/**
	 *	The first child of the CIM element.
	 */
	public static XMLNode XMLGetCIMElement(XMLNode node) throws CIMException {
		XMLNode child = node.mustElementChild(XMLNode.XML_ELEMENT_CIM);
		if (child == null)
			throw new CIMException("CIM_ERR_FAILED", "Empty <CIM> element");
		return child;
	}

	public static XMLNode intrinsicMethod(HTTPOutput output, CIMObjectPath path, String name, Vector params) throws CIMException {
		return intrinsicMethod(output, path, name, params, null);
	}

	public static XMLNode intrinsicMethod(HTTPOutput output, CIMObjectPath path, String name, String extra) throws CIMException {
		return intrinsicMethod(output, path, name, new Vector(), extra);
	}

	/**
	 *	Sends the IMETHODCALL (the namespace of path, each Param, then extra) and
	 *	answers the first child of IRETURNVALUE, or null.
	 */
	public static XMLNode intrinsicMethod(HTTPOutput output, CIMObjectPath path, String name, Vector params, String extra) throws CIMException {
		// A null namespace becomes the empty string, used both in the LOCALNAMESPACEPATH and as
		// the post target.
		String nameSpace = path.getNameSpace() == null ? "" : path.getNameSpace();
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">")
			.append("<MESSAGE ID=\"").append(output.nextMessageId()).append("\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><IMETHODCALL NAME=\"")
			.append(name).append("\">").append(CIMObjectPath.toLocalNameSpacePathXml(nameSpace));
		for (int i = 0; i < params.size(); i++) {
			Param p = (Param)params.elementAt(i);
			// Name and value are appended as they are, so each value must already be XML text.
			sb.append("<IPARAMVALUE NAME=\"").append(p.getArgName()).append("\">").append(p.getArgValue()).append("</IPARAMVALUE>");
		}
		if (extra != null)
			sb.append(extra);
		sb.append("</IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>");

		XMLNode node = output.post(nameSpace, sb.toString());
		node = XMLGetCIMElement(node).mustFindElement(XMLNode.XML_ELEMENT_MESSAGE);
		node = node.mustChildFindElementChild(XMLNode.XML_ELEMENT_SIMPLERSP);
		node = node.mustFindElement(XMLNode.XML_ELEMENT_IMETHODRESPONSE).getChild();
		// An empty IMETHODRESPONSE means the operation returned nothing.
		if (node == null)
			return null;
		if (node.getToken() == XMLNode.XML_ELEMENT_ERROR) {
			// CODE is trimmed and parsed as a decimal integer before being mapped to an error id;
			// a non-numeric code throws NumberFormatException.
			String id = CIMException.getIDFromXmlCode(Integer.parseInt(node.mustGetAttribute("CODE").trim()));
			String description = node.getAttribute("DESCRIPTION");
			// Example: id CIM_ERR_NOT_FOUND with description "CIM_ERR_NOT_FOUND: no class" is cut
			// by id.length() + 2 to "no class", so the id is not repeated.
			if (description != null && description.startsWith(id + ": "))
				description = description.substring(id.length() + 2);
			throw new CIMException(id, description);
		}
		return node.mustElementChild(XMLNode.XML_ELEMENT_IRETURNVALUE);
	}
}
