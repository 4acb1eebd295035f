package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

//------------------------------------------------------------------------
/**
 *	An intrinsic CIM-XML operation, as WBEMInput registers it.
 */
public abstract class XMLOperation {
	/**
	 *	Carries out the operation and prints what IRETURNVALUE holds.
	 *	@param node the first IPARAMVALUE, or null when the call has none
	 *	@param path holds the namespace of the call
	 */
	public abstract void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
			throws CIMException, MalformedURLException;
}
