/*
 * Handles the AssociatorNames operation on both sides of the XML exchange. execute reads ROLE and
 * RESULTROLE, finds the OBJECTNAME parameter to set the source path, reads ASSOCCLASS and
 * RESULTCLASS, and queries the CIMOM handle. It then writes each resulting path as XML. getNames
 * encodes the same arguments as IPARAMVALUE elements and sends them through
 * XMLOperationGeneric.intrinsicMethod. It then turns each returned path element into a
 * CIMObjectPath.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>AssociatorNames</I>.
*/
public class XMLAssociatorNames extends XMLClass {
	/**
	 * The method name used both for the outgoing request and for the error text.
	 */
	static String		commandName = "AssociatorNames";

	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		String role = node.extractParameterValue(XMLParameters.XMLP_ROLE, null);
		String resultRole = node.extractParameterValue(XMLParameters.XMLP_RESULTROLE, null);

		String attr;
		// Scans the sibling parameters for the one named OBJECTNAME. The first match ends the
		// loop, whatever child it holds.
		for (XMLNode tmpNode = node; tmpNode != null; tmpNode = tmpNode.getNext()) {
			if (tmpNode.getToken() == XMLNode.XML_ELEMENT_IPARAMVALUE) {
				if ((attr = tmpNode.getAttribute(XMLParameters.paramName)) != null && attr.equalsIgnoreCase(XMLParameters.XMLP_OBJECTNAME)) {
					//	Got it.
					if ((tmpNode = tmpNode.getChild()) == null)
						throw new CIMException("CIM_ERR_FAILED", "Needed a child for <IPARAMVALUE> when handling AssociatorNames");

					int token = tmpNode.getToken();
					if (token == XMLNode.XML_ELEMENT_CLASSNAME) {
						// A CLASSNAME replaces the path with one that has that class name and
						// keeps the namespace from the request.
						path = new CIMObjectPath(tmpNode.mustGetAttribute("NAME"), path.getNameSpace());
						break;
					} else if (token == XMLNode.XML_ELEMENT_INSTANCENAME) {
						// An INSTANCENAME is given to getInstanceName with the current path. Any
						// other child leaves the path unchanged.
						getInstanceName(tmpNode, path);
					}
					break;
				}
			}
		}

		String resultClass = node.extractParameterValueAttr(XMLParameters.XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName);
		String assocClass = node.extractParameterValueAttr(XMLParameters.XMLP_ASSOCCLASS, XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName);

		Enumeration enumeration = hdl.associatorNames(path, assocClass, resultClass, role, resultRole);
		// A null enumeration writes nothing, which leaves the IRETURNVALUE empty.
		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				CIMObjectPath cop = (CIMObjectPath)enumeration.nextElement();
				p.println(cop.toXml());
			}
		}
	}

	/**
	 *	Send an AssociatorNames Request to the CIMOM
	 */
	public static Enumeration getNames(HTTPOutput output, CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole) throws CIMException {
		Vector					params = new Vector();

		output.setMethod(commandName);

		if (role != null)
			params.addElement(new Param(XMLParameters.XMLP_ROLE, role));

		if (resultRole != null)
			params.addElement(new Param(XMLParameters.XMLP_RESULTROLE, resultRole));

		String extra;
		// A path with null or empty keys is sent as a CLASSNAME. A path with at least one key is
		// sent as its full XML form.
		if (path.getKeys() == null || path.getKeys().size() <= 0)
			extra = new StringBuffer("<IPARAMVALUE NAME=\"").append(XMLParameters.XMLP_OBJECTNAME).append("\">")
					.append("<CLASSNAME NAME=\"").append(path.getObjectName()).append("\"/></IPARAMVALUE>").toString();
		else {
			try {
				extra = new StringBuffer("<IPARAMVALUE NAME=\"").append(XMLParameters.XMLP_OBJECTNAME).append("\">")
					.append(path.toXml()).append("</IPARAMVALUE>").toString();
			} catch (MalformedURLException mue) {
				// A failure to convert the path to XML is reported to the caller as an invalid
				// parameter.
				throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
			}
		}

		// The optional filters are appended only when they are not null, so null means no filter.
		if (assocClass != null) {
			extra = extra.concat(new StringBuffer("<IPARAMVALUE NAME=\"").append(XMLParameters.XMLP_ASSOCCLASS).append("\">")
			.append("<CLASSNAME NAME=\"").append(assocClass).append("\"/></IPARAMVALUE>").toString());
		}
		if (resultClass != null) {
			extra = extra.concat(new StringBuffer("<IPARAMVALUE NAME=\"").append(XMLParameters.XMLP_RESULTCLASS).append("\">")
			.append("<CLASSNAME NAME=\"").append(resultClass).append("\"/></IPARAMVALUE>").toString());
		}

		XMLNode result = XMLOperationGeneric.intrinsicMethod(output,
						path,
						commandName,
						params, extra);

		SimpleEnum se = new SimpleEnum();
		// An empty reply gives an empty enumeration, not null.
		if (result == null)
			return se;
		// Each returned element becomes a path. OBJECTPATH is unwrapped to its child, and
		// INSTANCEPATH is parsed whole. CLASSNAME and INSTANCENAME take the namespace of the
		// request path.
		for (; result != null; result = result.getNext()) {
			CIMObjectPath cop;
			int token = result.getToken();
			if (token == XMLNode.XML_ELEMENT_OBJECTPATH) {
				XMLNode tmp = result.getChild();
				// An OBJECTPATH with no child is skipped rather than failing the whole result.
				if (tmp == null)
					continue;
				cop = new CIMObjectPath(tmp);
			} else if (token == XMLNode.XML_ELEMENT_INSTANCEPATH) {
				cop = new CIMObjectPath(result);
			} else if (token == XMLNode.XML_ELEMENT_CLASSNAME) {
				cop = new CIMObjectPath(result.mustGetAttribute("NAME"), path.getNameSpace());
			} else if (token == XMLNode.XML_ELEMENT_INSTANCENAME) {
				cop = new CIMObjectPath();
				cop.setNameSpace(path.getNameSpace());
				getInstanceName(result, cop);
			} else {
				// Any other element aborts the whole result, even if earlier paths were already
				// collected.
				throw new CIMException("XMLERROR", "XMLReferenceNames.getNames", "Element cannot be used to extract a path");
			}
			se.addElement(cop);
		}
		return se;
	}
}
