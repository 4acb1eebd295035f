/*
 * Handles EnumerateClassNames: asks the handle for class names under the path and prints each
 * returned CIMObjectPath as XML, one per line.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>EnumerateClassNames</I>.
*/
public class XMLEnumerateClassNames extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		if (node != null)
			path.setObjectName(node.extractParameterValueAttr(XMLParameters.XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName));
		// When node is null the path keeps its object name and deep is false, the same value
		// passed as the second argument to extractParameterValue.
		boolean deep = node != null && node.extractParameterValue(XMLParameters.XMLP_DEEP, false);

		for (Enumeration e = hdl.enumClassNames(path, deep); e.hasMoreElements(); )
			p.println(((CIMObjectPath)e.nextElement()).toXml());
	}
}
