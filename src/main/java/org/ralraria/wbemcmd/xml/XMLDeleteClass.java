/*
 * Handles DeleteClass: takes the XML_ELEMENT_CLASSNAME element of the XMLP_CLASSNAME parameter,
 * copies its paramName attribute into the path as the object name and deletes that class through
 * the handle. Nothing is printed.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>DeleteClass</I>.
*/
public class XMLDeleteClass extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		XMLNode className = mustFindParameter(node, XMLParameters.XMLP_CLASSNAME).mustElement(XMLNode.XML_ELEMENT_CLASSNAME);
		path.setObjectName(className.mustGetAttribute(XMLParameters.paramName));
		hdl.deleteClass(path);
	}
}
