/*
 * Handles DeleteQualifier: the name that getQualifierName takes from the request node becomes the
 * path's object name, and the handle deletes that qualifier type. Nothing is printed.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>DeleteQualifier</I>.
*/
public class XMLDeleteQualifier extends XMLQualifier {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		path.setObjectName(getQualifierName(node));
		hdl.deleteQualifierType(path);
	}
}
