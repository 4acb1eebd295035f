/*
 * Handles SetQualifier: fills a new CIMQualifierType from the QualifierDeclaration argument
 * through processQualifierDecl, then stores it under a path whose object name is the declaration's
 * NAME.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;

//--------------------------------------------------------------------------
/**
	XML CIM Operation <I>SetQualifier</I>.
*/
public class XMLSetQualifier extends XMLQualifier {
	public void execute(HTTPWriter p, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException, MalformedURLException {
		CIMQualifierType qt = new CIMQualifierType();
		processQualifierDecl(mustFindParameter(node, XMLParameters.XMLP_QUALIFIERDECLARATION), qt);
		path.setObjectName(qt.getName());
		hdl.setQualifierType(path, qt);
	}
}
