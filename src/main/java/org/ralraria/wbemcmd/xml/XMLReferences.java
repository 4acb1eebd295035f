/*
 * Handles References: like ReferenceNames it resolves ObjectName, Role and ResultClass, and also
 * reads PropertyList, IncludeQualifiers (true when absent) and IncludeClassOrigin (false when
 * absent). Each returned instance is printed inside VALUE.OBJECTWITHPATH with a path rebuilt from
 * its class name and key values.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>References</I>.
*/
public class XMLReferences extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		path = getObjectName(node, path);
		String role = node.extractParameterValue(XMLParameters.XMLP_ROLE, null);
		String resultClass = node.extractParameterValueAttr(XMLParameters.XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName);
		String[] propertyList = node.extractParameterStringArray(XMLParameters.XMLP_PROPERTYLIST);
		boolean includeQualifiers = node.extractParameterValue(XMLParameters.XMLP_QUAL, true);
		boolean includeClassOrigin = node.extractParameterValue(XMLParameters.XMLP_ORIGIN, false);

		Enumeration e = hdl.references(path, resultClass, role, includeQualifiers, includeClassOrigin, propertyList);
		while (e.hasMoreElements()) {
			CIMInstance ci = (CIMInstance)e.nextElement();
			CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
			// The rebuilt path has only class and keys, so the request's namespace is copied onto
			// it.
			cop.setNameSpace(path.getNameSpace());
			p.println("<VALUE.OBJECTWITHPATH>");
			// The flags and property list passed to references are applied again when writing each
			// instance.
			p.println(ci.toXml(cop, false, includeQualifiers, includeClassOrigin, propertyList));
			p.println("</VALUE.OBJECTWITHPATH>");
		}
	}
}
