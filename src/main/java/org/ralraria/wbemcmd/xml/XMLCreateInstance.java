/*
 * Handles CreateInstance: builds a CIMInstance from the XMLP_NEWINSTANCE parameter and sets the
 * path's object name to the instance's class name. It then creates the instance through the handle
 * and prints, as the only answer, the XML of the object createInstance returns.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>CreateInstance</I>.
*/
public class XMLCreateInstance extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		CIMInstance ci = new CIMInstance(mustFindParameter(node, XMLParameters.XMLP_NEWINSTANCE));
		path.setObjectName(ci.getClassName());
		p.println(hdl.createInstance(path, ci).toXml());
	}
}
