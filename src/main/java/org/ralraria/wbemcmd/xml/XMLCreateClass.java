/*
 * Handles CreateClass: builds a CIMClass from the XMLP_NEWCLASS parameter of the request node,
 * sets the path's object name to that class's name and has the handle create it. Nothing is
 * printed to the writer.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>CreateClass</I>.
*/
public class XMLCreateClass extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		CIMClass cc = new CIMClass(mustFindParameter(node, XMLParameters.XMLP_NEWCLASS));
		path.setObjectName(cc.getName());
		hdl.createClass(path, cc);
	}
}
