/*
 * Handles ReferenceNames: it resolves the ObjectName argument into a path, reads the optional Role
 * and the ResultClass name from its CLASSNAME element, and prints each object path returned by
 * referenceNames as XML.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>ReferenceNames</I>.
*/
public class XMLReferenceNames extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		path = getObjectName(node, path);
		String role = node.extractParameterValue(XMLParameters.XMLP_ROLE, null);
		String resultClass = node.extractParameterValueAttr(XMLParameters.XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName);

		for (Enumeration e = hdl.referenceNames(path, resultClass, role); e.hasMoreElements(); )
			p.println(((CIMObjectPath)e.nextElement()).toXml());
	}
}
