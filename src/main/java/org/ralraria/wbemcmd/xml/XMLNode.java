/*
 * Turns a CIM-XML text into a tree of XMLNode objects, which the request handlers then walk to
 * pick out elements, attributes, text and IPARAMVALUE parameters. parse builds the DOM, and the
 * private constructor then copies each element recursively. Child elements are chained as a first
 * child plus next-sibling links, so every look-up walks a node and its following siblings and
 * never descends on its own. The find methods answer null when nothing matches. The must methods
 * raise a CIMException carrying CIM_ERR_INVALID_PARAMETER and the element names from elementNames.
 */
package org.ralraria.wbemcmd.xml;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ralraria.wbem.cim.CIMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

//------------------------------------------------------------------------
/**
 *	One element of a parsed CIM-XML document: its token, its attributes,
 *	its text, its first child element and its next sibling element.
 */
public class XMLNode {
	/**
	 * Each token is the index of its element's name in elementNames, so the constants and that
	 * array must stay in step. Token 0 is given to any element whose tag matches no name.
	 */
	public static final int			XML_ELEMENT_UNKNOWN = 0;
	public static final int			XML_ELEMENT_CIM = 1;
	public static final int			XML_ELEMENT_MESSAGE = 2;
	public static final int			XML_ELEMENT_SIMPLEREQ = 3;
	public static final int			XML_ELEMENT_SIMPLERSP = 4;
	public static final int			XML_ELEMENT_IMETHODCALL = 5;
	public static final int			XML_ELEMENT_METHODCALL = 6;
	public static final int			XML_ELEMENT_IMETHODRESPONSE = 7;
	public static final int			XML_ELEMENT_METHODRESPONSE = 8;
	public static final int			XML_ELEMENT_IPARAMVALUE = 9;
	public static final int			XML_ELEMENT_PARAMVALUE = 10;
	public static final int			XML_ELEMENT_IRETURNVALUE = 11;
	public static final int			XML_ELEMENT_RETURNVALUE = 12;
	public static final int			XML_ELEMENT_ERROR = 13;
	public static final int			XML_ELEMENT_NAMESPACEPATH = 14;
	public static final int			XML_ELEMENT_LOCALNAMESPACEPATH = 15;
	public static final int			XML_ELEMENT_HOST = 16;
	public static final int			XML_ELEMENT_NAMESPACE = 17;
	public static final int			XML_ELEMENT_CLASSPATH = 18;
	public static final int			XML_ELEMENT_LOCALCLASSPATH = 19;
	public static final int			XML_ELEMENT_CLASSNAME = 20;
	public static final int			XML_ELEMENT_INSTANCEPATH = 21;
	public static final int			XML_ELEMENT_LOCALINSTANCEPATH = 22;
	public static final int			XML_ELEMENT_INSTANCENAME = 23;
	public static final int			XML_ELEMENT_OBJECTPATH = 24;
	public static final int			XML_ELEMENT_KEYBINDING = 25;
	public static final int			XML_ELEMENT_KEYVALUE = 26;
	public static final int			XML_ELEMENT_VALUE = 27;
	public static final int			XML_ELEMENT_VALUE_ARRAY = 28;
	public static final int			XML_ELEMENT_VALUE_REFERENCE = 29;
	public static final int			XML_ELEMENT_VALUE_REFARRAY = 30;
	public static final int			XML_ELEMENT_VALUE_OBJECT = 31;
	public static final int			XML_ELEMENT_VALUE_NAMEDINSTANCE = 32;
	public static final int			XML_ELEMENT_VALUE_NAMEDOBJECT = 33;
	public static final int			XML_ELEMENT_VALUE_OBJECTWITHPATH = 34;
	public static final int			XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH = 35;
	public static final int			XML_ELEMENT_CLASS = 36;
	public static final int			XML_ELEMENT_INSTANCE = 37;
	public static final int			XML_ELEMENT_QUALIFIER = 38;
	public static final int			XML_ELEMENT_QUALIFIER_DECLARATION = 39;
	public static final int			XML_ELEMENT_SCOPE = 40;
	public static final int			XML_ELEMENT_PROPERTY = 41;
	public static final int			XML_ELEMENT_PROPERTY_ARRAY = 42;
	public static final int			XML_ELEMENT_PROPERTY_REFERENCE = 43;
	public static final int			XML_ELEMENT_METHOD = 44;
	public static final int			XML_ELEMENT_PARAMETER = 45;
	public static final int			XML_ELEMENT_PARAMETER_REFERENCE = 46;
	public static final int			XML_ELEMENT_PARAMETER_ARRAY = 47;
	public static final int			XML_ELEMENT_PARAMETER_REFARRAY = 48;

	//	element names, indexed by token
	public static final String[]	elementNames = {
		null, "CIM", "MESSAGE", "SIMPLEREQ", "SIMPLERSP", "IMETHODCALL", "METHODCALL",
		"IMETHODRESPONSE", "METHODRESPONSE", "IPARAMVALUE", "PARAMVALUE", "IRETURNVALUE",
		"RETURNVALUE", "ERROR", "NAMESPACEPATH", "LOCALNAMESPACEPATH", "HOST", "NAMESPACE",
		"CLASSPATH", "LOCALCLASSPATH", "CLASSNAME", "INSTANCEPATH", "LOCALINSTANCEPATH",
		"INSTANCENAME", "OBJECTPATH", "KEYBINDING", "KEYVALUE", "VALUE", "VALUE.ARRAY",
		"VALUE.REFERENCE", "VALUE.REFARRAY", "VALUE.OBJECT", "VALUE.NAMEDINSTANCE",
		"VALUE.NAMEDOBJECT", "VALUE.OBJECTWITHPATH", "VALUE.OBJECTWITHLOCALPATH", "CLASS",
		"INSTANCE", "QUALIFIER", "QUALIFIER.DECLARATION", "SCOPE", "PROPERTY",
		"PROPERTY.ARRAY", "PROPERTY.REFERENCE", "METHOD", "PARAMETER", "PARAMETER.REFERENCE",
		"PARAMETER.ARRAY", "PARAMETER.REFARRAY"
	};

	private int						token;
	private String					name;
	private Vector					attributes = new Vector();
	/**
	 * Holds all text and CDATA children joined in document order, even when child elements sit
	 * between them; for example, a<X/>b gives "ab".
	 */
	private StringBuffer			text = new StringBuffer();
	/**
	 * The first child element, or null. Together with next, it forms a first-child/next-sibling
	 * tree in document order.
	 */
	private XMLNode					child;
	private XMLNode					next;

	private XMLNode(Element e) {
		name = e.getTagName();
		// The scan runs from the last name down and stops at index 0, so the null entry is never
		// compared. The tag is matched ignoring case, and an unknown tag leaves token at 0.
		for (token = elementNames.length - 1; token > 0; token--)
			if (elementNames[token].equalsIgnoreCase(name))
				break;
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			Node a = e.getAttributes().item(i);
			attributes.addElement(new XMLAttribute(a.getNodeName(), a.getNodeValue()));
		}
		// last is the tail of the child chain, so each new element is appended after the previous
		// one. Comments and processing instructions are dropped.
		XMLNode last = null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				// Recursion builds the whole subtree at once, so the tree is as deep as the
				// document.
				XMLNode x = new XMLNode((Element)n);
				if (last == null)
					child = x;
				else
					last.next = x;
				last = x;
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(n.getNodeValue());
		}
	}

	/**
	 *	Reads a CIM-XML document; answers its root element.
	 */
	public static XMLNode parse(String document) throws CIMException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// These three features stop the parser from loading an external DTD or resolving
			// external entities. If the parser rejects a feature, the exception is caught below.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return new XMLNode(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(document))).getDocumentElement());
		} catch (Exception e) {
			// Every failure, whether malformed XML, an unsupported feature or a configuration
			// error, is reported as CIM_ERR_FAILED with the text request-not-well-formed.
			throw new CIMException("CIM_ERR_FAILED", "request-not-well-formed", e.toString());
		}
	}

	public int getToken() {
		return token;
	}

	public XMLNode getChild() {
		return child;
	}

	public XMLNode getNext() {
		return next;
	}

	public String getAttribute(String attrName) {
		// Names match ignoring case. The first attribute in document order wins, and a missing
		// name gives null.
		for (int i = 0; i < attributes.size(); i++) {
			XMLAttribute a = (XMLAttribute)attributes.elementAt(i);
			if (a.getName().equalsIgnoreCase(attrName))
				return a.getValue();
		}
		return null;
	}

	/**
	 *	The attributes (XMLAttribute) of those names that this element has.
	 */
	public Vector getAttributes(String[] names) {
		// Each answered attribute carries the name as spelled in names rather than as in the
		// document, in the order of names. Names that are absent are skipped.
		Vector v = new Vector();
		for (int i = 0; i < names.length; i++)
			if (getAttribute(names[i]) != null)
				v.addElement(new XMLAttribute(names[i], getAttribute(names[i])));
		return v;
	}

	public String mustGetAttribute(String attrName) throws CIMException {
		String value = getAttribute(attrName);
		if (value == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", new StringBuffer("<").append(name).append("> needs the attribute ").append(attrName).toString());
		return value;
	}

	/**
	 * For example, the source x&amp;lt;y\n reaches text as x&lt;y\n, becomes x&amp;lt;y\n after
	 * the replace, and xmlCIMUnescape then gives x&lt;y followed by a real newline.
	 */
	public String getUnescapeText() {
		// the parser has decoded the entities: keep each '&' so that only \n and \t are turned back
		return XMLCIM.xmlCIMEscape.xmlCIMUnescape(text.toString().replace("&", "&amp;"));
	}

	/**
	 *	This node or the first following sibling with that token, else null.
	 */
	public XMLNode findElement(int tok) {
		XMLNode n = this;
		// This node is tested first, then only its following siblings; children are never
		// searched.
		while (n != null && n.token != tok)
			n = n.next;
		return n;
	}

	public XMLNode mustFindElement(int tok) throws CIMException {
		XMLNode n = findElement(tok);
		if (n == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", new StringBuffer("Needed <").append(elementNames[tok]).append(">").toString());
		return n;
	}

	public XMLNode mustElement(int tok) throws CIMException {
		if (token != tok)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", new StringBuffer("Needed <").append(elementNames[tok]).append(">, found <").append(name).append(">").toString());
		return this;
	}

	public XMLNode mustNextElement(int tok) throws CIMException {
		// Only the immediate next sibling is checked; a different element there fails even if the
		// wanted one comes later.
		if (next == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", new StringBuffer("Needed <").append(elementNames[tok]).append("> after <").append(name).append(">").toString());
		return next.mustElement(tok);
	}

	public XMLNode mustElementChild(int tok) throws CIMException {
		// Answers null when the checked element is empty.
		return mustElement(tok).child;
	}

	public XMLNode mustChildFindElementChild(int tok) throws CIMException {
		if (child == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", new StringBuffer("<").append(name).append("> is empty").toString());
		// Searches the first child and its siblings for tok, then answers the found element's own
		// first child, which may be null.
		return child.mustFindElement(tok).child;
	}

	//------------------------------------------------------------------------
	//	IPARAMVALUE look-ups over this node and its following siblings

	/**
	 *	The child of the IPARAMVALUE with that name, else null.
	 */
	public XMLNode findElementAndParameter(String paramName) {
		XMLNode n = findParameter(paramName);
		return n == null ? null : n.child;
	}

	private XMLNode findParameter(String paramName) {
		for (XMLNode n = this; n != null; n = n.next) {
			String attr;
			// Only IPARAMVALUE elements whose name attribute equals paramName, ignoring case,
			// qualify. The first one wins.
			if (n.token == XML_ELEMENT_IPARAMVALUE && (attr = n.getAttribute(XMLParameters.paramName)) != null && attr.equalsIgnoreCase(paramName))
				return n;
		}
		return null;
	}

	public String extractParameterValue(String paramName, String defaultValue) {
		XMLNode n = findElementAndParameter(paramName);
		// Only the parameter's first child is examined. A missing parameter, an empty IPARAMVALUE
		// or a first child that is not VALUE all give defaultValue.
		if (n == null || n.token != XML_ELEMENT_VALUE)
			return defaultValue;
		return n.getUnescapeText();
	}

	public boolean extractParameterValue(String paramName, boolean defaultValue) {
		String value = extractParameterValue(paramName, null);
		if (value == null)
			return defaultValue;
		// For example, " True " gives true, while "yes" or "1" gives false. defaultValue is used
		// only when no VALUE is found.
		return value.trim().equalsIgnoreCase("TRUE");
	}

	public String extractParameterValueAttr(String paramName, int childToken, String attrName) {
		XMLNode n = findElementAndParameter(paramName);
		// The search covers the parameter's first child and its later siblings, so childToken need
		// not come first.
		if (n == null || (n = n.findElement(childToken)) == null)
			return null;
		return n.getAttribute(attrName);
	}

	public String[] extractParameterStringArray(String paramName) {
		XMLNode n = findElementAndParameter(paramName);
		if (n == null || n.token != XML_ELEMENT_VALUE_ARRAY)
			return null;
		Vector v = new Vector();
		// Every child's text is taken whatever its token. An empty VALUE.ARRAY gives a zero-length
		// array, not null.
		for (n = n.child; n != null; n = n.next)
			v.addElement(n.getUnescapeText());
		String[] values = new String[v.size()];
		v.copyInto(values);
		return values;
	}

	public String mustExtractParameterValue(String paramName) throws CIMException {
		String value = extractParameterValue(paramName, null);
		// An empty VALUE gives "" and passes. Only a missing or non-VALUE parameter fails.
		if (value == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", new StringBuffer("Could not find a parameter named ").append(paramName).toString());
		return value;
	}
}
