/*
 * Handles a ModifyInstance request: the first child of the VALUE.NAMEDINSTANCE inside
 * ModifiedInstance is given to getInstanceName with path, the INSTANCE after it becomes the
 * CIMInstance, and both go to setInstance with IncludeQualifiers (true when absent) and the
 * optional PropertyList.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>ModifyInstance</I>.
*/
public class XMLModifyInstance extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		XMLNode instanceName = mustFindParameter(node, XMLParameters.XMLP_MODIFIEDINSTANCE)
				.mustElementChild(XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE);
		// A VALUE.NAMEDINSTANCE with no child element is rejected before anything is built.
		if (instanceName == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Empty <VALUE.NAMEDINSTANCE>");
		getInstanceName(instanceName, path);
		// The INSTANCE is looked up as a sibling of the instance name, so the order inside
		// VALUE.NAMEDINSTANCE matters.
		CIMInstance ci = new CIMInstance(instanceName.mustNextElement(XMLNode.XML_ELEMENT_INSTANCE));
		boolean includeQualifiers = node.extractParameterValue(XMLParameters.XMLP_QUAL, true);
		String[] propertyList = node.extractParameterStringArray(XMLParameters.XMLP_PROPERTYLIST);

		hdl.setInstance(path, ci, includeQualifiers, propertyList);
	}
}
