/*
 * Base for the qualifier operations: reads the QualifierName argument and turns a
 * QUALIFIER.DECLARATION element into a CIMQualifierType, as SetQualifier does before storing it.
 */
package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;

//------------------------------------------------------------------------
/**
 *	Helpers of the qualifier operations.
 */
public abstract class XMLQualifier extends XMLClass {
	public static String			XMLP_QUALIFIERNAME = "QualifierName";

	public static String getQualifierName(XMLNode node) throws CIMException {
		return node.mustExtractParameterValue(XMLP_QUALIFIERNAME);
	}

	/**
	 *	Fills cqt from a QUALIFIER.DECLARATION; answers the next sibling.
	 */
	public static XMLNode processQualifierDecl(XMLNode node, CIMQualifierType cqt) throws CIMException {
		node.mustElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
		cqt.setName(node.mustGetAttribute("NAME"));
		// TYPE is required; the same type converts the default value below.
		CIMDataType type = CIMDataType.getPredefinedType(node.mustGetAttribute("TYPE"));
		cqt.setType(type);
		// Only a case-insensitive "true" makes the qualifier an array; an absent or other value
		// means scalar.
		cqt.setIsArray("true".equalsIgnoreCase(node.getAttribute("ISARRAY")));
		cqt.setArraySize(node.getAttribute("ARRAYSIZE"));
		cqt.setFlavors(node.getAttributes(CIMQualifierType.FLAVORS));
		// Every child other than SCOPE is taken as a default value and converted to the declared
		// type.
		for (XMLNode n = node.getChild(); n != null; n = n.getNext()) {
			if (n.getToken() == XMLNode.XML_ELEMENT_SCOPE)
				cqt.setScopes(n.getAttributes(CIMQualifierType.SCOPES));
			else
				cqt.setDefaultValue(new CIMValue(new CIMValue(n).getValue(), type));
		}
		// Answering the sibling lets a caller walk several declarations in turn.
		return node.getNext();
	}
}
