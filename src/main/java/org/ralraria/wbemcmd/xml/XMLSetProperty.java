/*
 * Handles SetProperty: gives the InstanceName argument to getInstanceName with path, requires
 * PropertyName, and passes the optional NewValue to setProperty.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>SetProperty</I>.
*/
public class XMLSetProperty extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		getInstanceName(mustFindParameter(node, XMLParameters.XMLP_INSTANCENAME), path);
		String propertyName = node.mustExtractParameterValue(XMLParameters.XMLP_PROPERTYNAME);
		XMLNode newValue = node.findElementAndParameter(XMLParameters.XMLP_NEWVALUE);		//	none: NULL

		// The NewValue node is converted only when present, so a missing value never reaches the
		// CIMValue constructor.
		hdl.setProperty(path, propertyName, newValue == null ? null : new CIMValue(newValue));
	}
}
