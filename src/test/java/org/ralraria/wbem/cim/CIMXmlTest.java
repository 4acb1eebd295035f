/*
 * Checks CIM-XML handling end to end with JUnit. A class, an instance, a qualifier declaration and
 * a PARAMVALUE are parsed through XMLNode and printed back, and the output must equal the input
 * text. The tests also check how the print flags and property lists prune a class, that escaping
 * and unescaping round-trip, and that error ids and numeric codes map to each other.
 */
package org.ralraria.wbem.cim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLQualifier;

public class CIMXmlTest {
	/**
	 * A Key qualifier that is reused inside the Id property of CLASS.
	 */
	static final String KEY = "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\" OVERRIDABLE=\"false\"><VALUE>TRUE</VALUE></QUALIFIER>";

	/**
	 * Covers a plain, an array and a reference property, a propagated property and method, and
	 * both parameter kinds. The description holds escaped entities, so printing must escape them
	 * again.
	 */
	static final String CLASS = "<CLASS NAME=\"Ex_Disk\" SUPERCLASS=\"Ex_Device\">"
		+ "<QUALIFIER NAME=\"Description\" TYPE=\"string\" TRANSLATABLE=\"true\"><VALUE>a &lt;disk&gt; &amp; more</VALUE></QUALIFIER>"
		+ "<PROPERTY NAME=\"Id\" TYPE=\"string\" CLASSORIGIN=\"Ex_Device\" PROPAGATED=\"true\">" + KEY + "</PROPERTY>"
		+ "<PROPERTY NAME=\"Size\" TYPE=\"uint64\" CLASSORIGIN=\"Ex_Disk\"><VALUE>0</VALUE></PROPERTY>"
		+ "<PROPERTY.ARRAY NAME=\"Flags\" TYPE=\"uint8\" CLASSORIGIN=\"Ex_Disk\"><VALUE.ARRAY><VALUE>1</VALUE><VALUE>2</VALUE></VALUE.ARRAY></PROPERTY.ARRAY>"
		+ "<PROPERTY.REFERENCE NAME=\"Host\" REFERENCECLASS=\"Ex_Host\" CLASSORIGIN=\"Ex_Disk\"></PROPERTY.REFERENCE>"
		+ "<METHOD NAME=\"Reset\" TYPE=\"uint32\" CLASSORIGIN=\"Ex_Device\" PROPAGATED=\"true\">"
		+ "<PARAMETER NAME=\"Level\" TYPE=\"uint32\"></PARAMETER><PARAMETER.REFERENCE NAME=\"By\" REFERENCECLASS=\"Ex_Host\"></PARAMETER.REFERENCE></METHOD>"
		+ "</CLASS>";

	@Test
	public void classInstanceAndQualifierDeclarationPrintBackWhole() throws Exception {
		// With the arguments (false, true, true, null), the printed class must match the input
		// exactly, including attribute order and the re-escaped description.
		assertEquals(CLASS, new CIMClass(XMLNode.parse(CLASS)).toXml(false, true, true, null));

		String instance = "<INSTANCE CLASSNAME=\"Ex_Disk\"><PROPERTY NAME=\"Id\" TYPE=\"string\"><VALUE>d1</VALUE></PROPERTY>"
			+ "<PROPERTY.ARRAY NAME=\"Flags\" TYPE=\"uint8\"><VALUE.ARRAY><VALUE>3</VALUE></VALUE.ARRAY></PROPERTY.ARRAY>"
			+ "<PROPERTY.REFERENCE NAME=\"Host\" REFERENCECLASS=\"Ex_Host\"><VALUE.REFERENCE><INSTANCENAME CLASSNAME=\"Ex_Host\">"
			+ "<KEYBINDING NAME=\"Name\"><KEYVALUE VALUETYPE=\"string\" TYPE=\"string\">h1</KEYVALUE></KEYBINDING>"
			+ "</INSTANCENAME></VALUE.REFERENCE></PROPERTY.REFERENCE></INSTANCE>";
		// The reference value must print back with its INSTANCENAME and KEYBINDING intact.
		assertEquals(instance, new CIMInstance(XMLNode.parse(instance)).toXml(null, false, true, true, null));

		String decl = "<QUALIFIER.DECLARATION NAME=\"Key\" TYPE=\"boolean\" ISARRAY=\"false\" OVERRIDABLE=\"false\" TOSUBCLASS=\"true\">"
			+ "<SCOPE REFERENCE=\"true\" PROPERTY=\"true\"/><VALUE>FALSE</VALUE></QUALIFIER.DECLARATION>";
		CIMQualifierType qt = new CIMQualifierType();
		// The test expects null from processQualifierDecl; the declaration is filled into qt and
		// printed back with a self-closing SCOPE.
		assertEquals(null, XMLQualifier.processQualifierDecl(XMLNode.parse(decl), qt));
		assertEquals(decl, qt.toXml());

		String paramValue = "<PARAMVALUE NAME=\"Level\" PARAMTYPE=\"uint32\"><VALUE>3</VALUE></PARAMVALUE>";
		// A PARAMVALUE read as a CIMProperty must print back as a PARAMVALUE, not as a PROPERTY.
		assertEquals(paramValue, new CIMProperty(XMLNode.parse(paramValue)).toXml(false, false));
	}

	@Test
	public void printingHonoursLocalOnlyQualifiersClassOriginAndPropertyList() throws Exception {
		CIMClass cc = new CIMClass(XMLNode.parse(CLASS));
		String local = cc.toXml(true, true, true, null);
		// Id and Reset carry PROPAGATED="true", so the local-only print drops them and keeps the
		// local Size.
		assertFalse(local, local.contains("NAME=\"Id\"") || local.contains("NAME=\"Reset\""));
		assertTrue(local, local.contains("NAME=\"Size\""));

		String bare = cc.toXml(false, false, false, null);
		assertFalse(bare, bare.contains("<QUALIFIER") || bare.contains("CLASSORIGIN"));
		// Qualifiers and CLASSORIGIN go, but PROPAGATED stays. Id prints empty because its only
		// content was the Key qualifier.
		assertTrue(bare, bare.contains("<PROPERTY NAME=\"Id\" TYPE=\"string\" PROPAGATED=\"true\"></PROPERTY>"));

		String listed = cc.toXml(false, true, true, new String[] { "size", "HOST" });
		// Property names match ignoring case ("size" finds Size). The list does not filter
		// methods, so Reset stays while Id and Flags go.
		assertTrue(listed, listed.contains("NAME=\"Size\"") && listed.contains("NAME=\"Host\"") && listed.contains("NAME=\"Reset\""));
		assertFalse(listed, listed.contains("NAME=\"Id\"") || listed.contains("NAME=\"Flags\""));
		// An empty property list removes every property and local only removes Reset, leaving a
		// bare CLASS element.
		assertEquals("<CLASS NAME=\"Ex_Disk\" SUPERCLASS=\"Ex_Device\"></CLASS>", cc.toXml(true, false, false, new String[0]));
	}

	@Test
	public void escapeThenUnescapeGivesTheTextBack() throws Exception {
		// Contains each character the escaping handles: <, >, &, a double quote, an apostrophe, a
		// newline, a tab and a backslash.
		String text = "a<b>&\"c'\nd\te\\x";
		String escaped = XMLCIM.xmlCIMEscape.XMLEscape(text);
		assertEquals("a&lt;b&gt;&amp;&quot;c&apos;\\nd\\te\\\\x", escaped);
		assertEquals(text, XMLCIM.xmlCIMEscape.xmlCIMUnescape(escaped));
		assertEquals("a\nb", XMLCIM.xmlCIMEscape.xmlCIMUnescape(XMLCIM.xmlCIMEscape.XMLEscape("a\nb")));
		// The backslash is doubled on escape, so a backslash followed by n comes back as two
		// characters, not a newline.
		assertEquals("C:\\new", XMLCIM.xmlCIMEscape.xmlCIMUnescape(XMLCIM.xmlCIMEscape.XMLEscape("C:\\new")));
		// a read VALUE is decoded once: an entity in the text stays, \n and \t turn back
		assertEquals("x&lt;y\na\tb", XMLNode.parse("<VALUE>x&amp;lt;y\\na\\tb</VALUE>").getUnescapeText());
	}

	@Test
	public void errorIdsAndCodesMapBothWays() {
		String[] ids = { "CIM_ERR_FAILED", "CIM_ERR_ACCESS_DENIED", "CIM_ERR_INVALID_NAMESPACE", "CIM_ERR_INVALID_PARAMETER",
			"CIM_ERR_INVALID_CLASS", "CIM_ERR_NOT_FOUND", "CIM_ERR_NOT_SUPPORTED", "CIM_ERR_CLASS_HAS_CHILDREN",
			"CIM_ERR_CLASS_HAS_INSTANCES", "CIM_ERR_INVALID_SUPERCLASS", "CIM_ERR_ALREADY_EXISTS", "CIM_ERR_NO_SUCH_PROPERTY",
			"CIM_ERR_TYPE_MISMATCH", "CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED", "CIM_ERR_INVALID_QUERY",
			"CIM_ERR_METHOD_NOT_AVAILABLE", "CIM_ERR_METHOD_NOT_FOUND" };
		for (int i = 0; i < ids.length; i++) {
			// The ids are listed so that index i has code i + 1, and both directions are checked.
			assertEquals(ids[i], i + 1, CIMException.getXmlCode(ids[i]));
			assertEquals(ids[i], CIMException.getIDFromXmlCode(i + 1));
		}
		// An unknown id maps to 1, the same code as CIM_ERR_FAILED.
		assertEquals(1, CIMException.getXmlCode("XMLERROR"));
	}
}
