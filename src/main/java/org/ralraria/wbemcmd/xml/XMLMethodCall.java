package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.CIMOMHandleLocal;

//------------------------------------------------------------------------
/**
 *	XML CIM extrinsic method call: <METHODCALL>.
 */
public class XMLMethodCall {
	public XMLMethodCall() {
	}

	/**
	 *	Runs the method on the LOCALINSTANCEPATH or LOCALCLASSPATH with the
	 *	PARAMVALUEs that follow it, and prints the returned value.
	 *	@param node the first child of METHODCALL
	 */
	public void extrinsicMethod(HTTPWriter p, XMLNode node, String name) throws CIMException, IOException {
		CIMObjectPath path = new CIMObjectPath(node);
		Vector inParams = new Vector();
		for (XMLNode n = node.getNext(); n != null; n = n.getNext())
			if (n.getToken() == XMLNode.XML_ELEMENT_PARAMVALUE)
				inParams.addElement(new CIMProperty(n));

		CIMNameSpace ns = new CIMNameSpace();
		ns.setNameSpace(path.getNameSpace());
		CIMValue cv = new CIMOMHandleLocal(ns).invokeMethod(path, name, inParams);
		if (cv != null)
			p.println(cv.toXml());
	}
}
