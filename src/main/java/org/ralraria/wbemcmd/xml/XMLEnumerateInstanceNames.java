/*
 * Handles EnumerateInstanceNames: takes the class name from the paramName attribute of the
 * XML_ELEMENT_CLASSNAME element in the XMLP_CLASSNAME parameter and sets it on the path.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>EnumerateInstanceNames</I>.
*/
public class XMLEnumerateInstanceNames extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		XMLNode className = mustFindParameter(node, XMLParameters.XMLP_CLASSNAME).mustElement(XMLNode.XML_ELEMENT_CLASSNAME);
		path.setObjectName(className.mustGetAttribute(XMLParameters.paramName));

		// Prints each instance path returned by the handle as XML, one per line. If there are
		// none, nothing is printed.
		for (Enumeration e = hdl.enumInstanceNames(path); e.hasMoreElements(); )
			p.println(((CIMObjectPath)e.nextElement()).toXml());
	}
}
