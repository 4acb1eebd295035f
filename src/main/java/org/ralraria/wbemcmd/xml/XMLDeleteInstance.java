/*
 * Handles DeleteInstance: getInstanceName receives the XMLP_INSTANCENAME parameter together with
 * the path, and that same path is then passed to deleteInstance. Nothing is printed to the writer.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>DeleteInstance</I>.
*/
public class XMLDeleteInstance extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		getInstanceName(mustFindParameter(node, XMLParameters.XMLP_INSTANCENAME), path);
		hdl.deleteInstance(path);
	}
}
