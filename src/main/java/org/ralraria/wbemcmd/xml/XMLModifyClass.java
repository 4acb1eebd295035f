/*
 * Handles a ModifyClass request by building a CIMClass from the ModifiedClass argument, naming the
 * path after that class and passing both to the handle's setClass; nothing is printed back.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>ModifyClass</I>.
*/
public class XMLModifyClass extends XMLClass {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		CIMClass cc = new CIMClass(mustFindParameter(node, XMLParameters.XMLP_MODIFIEDCLASS));
		// The target name comes from the submitted class, not from the request path.
		path.setObjectName(cc.getName());
		hdl.setClass(path, cc);
	}
}
