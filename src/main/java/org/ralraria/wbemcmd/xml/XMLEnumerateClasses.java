/*
 * Handles EnumerateClasses: reads the class name and four flags from the request node, asks the
 * handle for the classes under the path and prints each class's XML. localOnly is used twice, both
 * to select the classes and to format each one.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>EnumerateClasses</I>.
*/
public class XMLEnumerateClasses extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		if (node != null)
			path.setObjectName(node.extractParameterValueAttr(XMLParameters.XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName));
		boolean deep = node != null && node.extractParameterValue(XMLParameters.XMLP_DEEP, false);
		// When node is null each flag takes the value given as the second argument to
		// extractParameterValue: deep and includeClassOrigin are false, localOnly and
		// includeQualifiers are true.
		boolean localOnly = node == null || node.extractParameterValue(XMLParameters.XMLP_LOCAL, true);
		boolean includeQualifiers = node == null || node.extractParameterValue(XMLParameters.XMLP_QUAL, true);
		boolean includeClassOrigin = node != null && node.extractParameterValue(XMLParameters.XMLP_ORIGIN, false);

		for (Enumeration e = hdl.enumClass(path, deep, localOnly); e.hasMoreElements(); )
			p.println(((CIMClass)e.nextElement()).toXml(localOnly, includeQualifiers, includeClassOrigin, null));
	}
}
