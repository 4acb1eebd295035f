/*
 * Turns one CIM-XML element and its children into a name, a type, a value and lists of nested
 * qualifiers and parameters, and prints the same element back out. The reading constructor goes
 * down the element's children depth first, building one nested CIMProperty for each QUALIFIER or
 * parameter child. Printing takes the reverse path through the static toXml helper. The element
 * token read in picks the element name and the type attribute used when printing.
 */
package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

//------------------------------------------------------------------------
/**
 *	A property of a class or an instance. A class's qualifiers, methods and
 *	method parameters are kept in the same form (name, type, value, qualifiers),
 *	told apart by the CIM-XML element that they are read from and printed as.
 */
public class CIMProperty {
	private int						element = XMLNode.XML_ELEMENT_PROPERTY;
	private String					name;
	private CIMDataType				type;
	private CIMValue				value;
	private String					referenceClass;
	private String					classOrigin;
	private boolean					propagated;
	private Vector					qualifiers = new Vector();
	private Vector					parameters = new Vector();
	private Vector					flavors = new Vector();

	public CIMProperty() {
	}

	/**
	 * The three Vectors are shared, not copied, so adding to the copy's qualifiers, parameters or
	 * flavors also changes the original's.
	 */
	public CIMProperty(CIMProperty p) {
		element = p.element;
		name = p.name;
		type = p.type;
		value = p.value;
		referenceClass = p.referenceClass;
		classOrigin = p.classOrigin;
		propagated = p.propagated;
		qualifiers = p.qualifiers;
		parameters = p.parameters;
		flavors = p.flavors;
	}

	/**
	 *	Reads a PROPERTY, PROPERTY.ARRAY, PROPERTY.REFERENCE, QUALIFIER, METHOD,
	 *	PARAMETER, PARAMETER.REFERENCE, PARAMETER.ARRAY, PARAMETER.REFARRAY or PARAMVALUE.
	 */
	public CIMProperty(XMLNode node) throws CIMException {
		element = node.getToken();
		name = node.mustGetAttribute("NAME");
		referenceClass = node.getAttribute("REFERENCECLASS");
		classOrigin = node.getAttribute("CLASSORIGIN");
		propagated = "true".equalsIgnoreCase(node.getAttribute("PROPAGATED"));
		// A PARAMVALUE carries its type in PARAMTYPE and the rest in TYPE. An absent attribute or
		// an unknown name gives a null type here.
		type = CIMDataType.getPredefinedType(node.getAttribute(element == XMLNode.XML_ELEMENT_PARAMVALUE ? "PARAMTYPE" : "TYPE"));
		// Reference elements are set to the reference type whatever their TYPE attribute says.
		if (element == XMLNode.XML_ELEMENT_PROPERTY_REFERENCE || element == XMLNode.XML_ELEMENT_PARAMETER_REFERENCE
				|| element == XMLNode.XML_ELEMENT_PARAMETER_REFARRAY)
			type = CIMDataType.getPredefinedType(CIMDataType.REFERENCE);
		flavors = node.getAttributes(CIMQualifierType.FLAVORS);
		for (XMLNode n = node.getChild(); n != null; n = n.getNext()) {
			int token = n.getToken();
			// Children are sorted by token range, so this relies on XMLNode numbering the
			// PARAMETER kinds, and the VALUE kinds, as unbroken runs. Children outside all three
			// groups are ignored.
			if (token == XMLNode.XML_ELEMENT_QUALIFIER)
				qualifiers.addElement(new CIMProperty(n));
			else if (token >= XMLNode.XML_ELEMENT_PARAMETER && token <= XMLNode.XML_ELEMENT_PARAMETER_REFARRAY)
				parameters.addElement(new CIMProperty(n));
			else if (token >= XMLNode.XML_ELEMENT_VALUE && token <= XMLNode.XML_ELEMENT_VALUE_REFARRAY) {
				// When there are several VALUE children, the last one wins.
				value = new CIMValue(n);
				// Without a declared type the value's own type is taken; the value is then rebuilt
				// so that it holds the declared type. For example, a TYPE="uint32" property with a
				// VALUE of 7 ends up as a uint32 value.
				if (type == null)
					type = value.getType();
				value = new CIMValue(value.getValue(), type);
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String iName) {
		name = iName;
	}

	public CIMDataType getType() {
		return type;
	}

	public void setType(CIMDataType iType) {
		type = iType;
	}

	public CIMValue getValue() {
		return value;
	}

	public void setValue(CIMValue iValue) {
		value = iValue;
	}

	public String getReferenceClass() {
		return referenceClass;
	}

	public void setClassOrigin(String origin) {
		classOrigin = origin;
	}

	public boolean isPropagated() {
		return propagated;
	}

	public void setPropagated(boolean iPropagated) {
		propagated = iPropagated;
	}

	public boolean isReference() {
		// A property with no type counts as not a reference.
		return type != null && type.getType() == CIMDataType.REFERENCE;
	}

	/**
	 *	The qualifier of that name (ignoring case), else null.
	 */
	public CIMProperty getQualifier(String qualifierName) {
		return find(qualifiers, qualifierName);
	}

	/**
	 *	True when the Key qualifier is TRUE.
	 */
	public boolean isKey() {
		CIMProperty key = getQualifier("Key");
		// A Key qualifier with no value, or a value other than TRUE in any case, is not a key.
		return key != null && key.getValue() != null && "TRUE".equalsIgnoreCase(key.getValue().toString());
	}

	/**
	 *	The element of vector v named name (ignoring case), else null.
	 */
	public static CIMProperty find(Vector v, String elementName) {
		for (int i = 0; i < v.size(); i++) {
			CIMProperty cp = (CIMProperty)v.elementAt(i);
			// When several elements share a name, the first one in the vector wins.
			if (cp.getName().equalsIgnoreCase(elementName))
				return cp;
		}
		return null;
	}

	/**
	 *	Prints each element of vector v.
	 */
	static void toXml(StringBuffer sb, Vector v, boolean includeQualifiers, boolean includeClassOrigin) throws MalformedURLException {
		for (int i = 0; i < v.size(); i++)
			sb.append(((CIMProperty)v.elementAt(i)).toXml(includeQualifiers, includeClassOrigin));
	}

	public String toXml(boolean includeQualifiers, boolean includeClassOrigin) throws MalformedURLException {
		// The element token read in indexes the name table, so a property prints as the same
		// element kind it was read from.
		String elementName = XMLNode.elementNames[element];
		StringBuffer sb = new StringBuffer("<").append(elementName).append(" NAME=\"").append(name).append("\"");
		// A reference-typed entry prints no TYPE or PARAMTYPE attribute.
		if (type != null && !isReference())
			sb.append(element == XMLNode.XML_ELEMENT_PARAMVALUE ? " PARAMTYPE=\"" : " TYPE=\"").append(type).append("\"");
		if (referenceClass != null)
			sb.append(" REFERENCECLASS=\"").append(referenceClass).append("\"");
		if (includeClassOrigin && classOrigin != null)
			sb.append(" CLASSORIGIN=\"").append(classOrigin).append("\"");
		if (propagated)
			sb.append(" PROPAGATED=\"true\"");
		sb.append(CIMQualifierType.attributesToXml(flavors)).append(">");
		// Nested qualifiers never print CLASSORIGIN, and neither do parameters. Parameters still
		// pass on includeQualifiers.
		if (includeQualifiers)
			toXml(sb, qualifiers, true, false);
		toXml(sb, parameters, includeQualifiers, false);
		// The value comes after the qualifiers and parameters inside the element.
		if (value != null)
			sb.append(value.toXml());
		return sb.append("</").append(elementName).append(">").toString();
	}
}
