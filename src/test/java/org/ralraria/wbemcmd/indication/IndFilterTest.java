/*
 * Builds one fixed instance whose Size varies, parses a where clause into an IndInstanceFilter and
 * checks whether the instance matches it. disk() makes the instance from CIM-XML. matches() builds
 * a fresh filter for each clause, so every clause is parsed on its own. rejectsMalformedClauses
 * depends on the IndInstanceFilter constructor throwing IndWqlParsingException, because no
 * instance is ever matched there.
 */
package org.ralraria.wbemcmd.indication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * IndInstanceFilter: where clauses parsed by IndFilter and evaluated
 * against the properties of an instance.
 */
public class IndFilterTest {

	/**
	 * The instance has class Ex_Alert, the given Size, Name "b", Ok true, and a reference Disk to
	 * the Ex_Disk instance keyed by Id d1; only Size changes between calls.
	 */
	static CIMInstance disk(int size) throws Exception {
		return new CIMInstance(XMLNode.parse("<INSTANCE CLASSNAME=\"Ex_Alert\">"
			+ "<PROPERTY NAME=\"Size\" TYPE=\"uint32\"><VALUE>" + size + "</VALUE></PROPERTY>"
			+ "<PROPERTY NAME=\"Name\" TYPE=\"string\"><VALUE>b</VALUE></PROPERTY>"
			+ "<PROPERTY NAME=\"Ok\" TYPE=\"boolean\"><VALUE>true</VALUE></PROPERTY>"
			+ "<PROPERTY.REFERENCE NAME=\"Disk\" REFERENCECLASS=\"Ex_Disk\"><VALUE.REFERENCE>"
			+ "<INSTANCENAME CLASSNAME=\"Ex_Disk\"><KEYBINDING NAME=\"Id\"><KEYVALUE VALUETYPE=\"string\">d1</KEYVALUE>"
			+ "</KEYBINDING></INSTANCENAME></VALUE.REFERENCE></PROPERTY.REFERENCE></INSTANCE>"));
	}

	/**
	 * Parsing happens in the constructor, so a malformed clause throws here before matches runs.
	 */
	static boolean matches(String where, int size) throws Exception {
		return new IndInstanceFilter(where).matches(disk(size));
	}

	@Test
	public void comparesNumbersAsNumbersAndStringsAsText() throws Exception {
		// A uint32 is compared as a number, so 9 < 10 holds.
		assertTrue(matches("Size < 10", 9));
		assertFalse(matches("Size > 10", 9));
		assertTrue(matches("Size = 9", 9));
		assertFalse(matches("Size != 9", 9));
		assertTrue(matches("Size <= 9", 9));
		assertFalse(matches("Size >= 10", 9));
		assertTrue(matches("Size > -1", 9));
		// The SourceInstance. prefix reaches the same Size property as the bare name.
		assertTrue(matches("SourceInstance.Size = 9", 9));
		assertTrue(matches("Name = \"b\"", 9));
		assertTrue(matches("Name != \"B\"", 9));
		// As text, "b" sorts before "ba" because it is a shorter prefix, so the comparison holds.
		assertTrue(matches("Name < \"ba\"", 9));
		assertTrue(matches("Name > \"a\"", 9));
		assertTrue(matches("Ok = TRUE", 9));
		assertFalse(matches("Ok = false", 9));
		assertTrue(matches("Ok IS TRUE", 9));
		assertFalse(matches("Ok IS FALSE", 9));
		// A property the instance lacks makes the comparison false, with no exception.
		assertFalse(matches("Missing = 9", 9));
	}

	@Test
	public void combinesWithAndOrParentheses() throws Exception {
		assertTrue(matches("Size = 9 AND Name = \"b\"", 9));
		assertFalse(matches("Size = 9 and Name = \"x\"", 9));
		assertTrue(matches("Size = 1 OR Name = \"b\"", 9));
		assertFalse(matches("Size = 1 or Name = \"x\"", 9));
		assertFalse(matches("Size = 1 OR Size = 9 AND Name = \"x\"", 9));
		assertTrue(matches("(Size = 1 OR Size = 9) AND Name = \"b\"", 9));
		assertFalse(matches("(Size = 1 OR Size = 9) AND Name = \"x\"", 9));
		// Inside the parentheses 9 = 1 is false, so the AND chain is false; Size = 1 is also
		// false, so the whole clause fails.
		assertFalse(matches("Size = 1 OR (Size = 9 AND Size = 1 AND Size = 9)", 9));
		assertTrue(matches("Size = 9 AND (Size = 1 OR Size = 2 OR Size = 9)", 9));
	}

	@Test
	public void negatesWithNot() throws Exception {
		assertFalse(matches("NOT Size = 500", 500));
		assertTrue(matches("NOT Size = 500", 400));
		assertTrue(matches("Name = \"b\" AND NOT (Size = 1 OR Size = 500)", 400));
		// IS FALSE tests the value of the grouped comparison: 9 = 9 is true, so IS FALSE gives
		// false.
		assertFalse(matches("(Size = 9) IS FALSE", 9));
		assertTrue(matches("(Size = 1) IS NOT TRUE", 9));
	}

	@Test
	public void testsReferenceClassWithIsa() throws Exception {
		// ISA tests the class named in the reference, here Ex_Disk.
		assertTrue(matches("Disk ISA Ex_Disk", 9));
		assertFalse(matches("Disk ISA Ex_Other", 9));
	}

	@Test
	public void rejectsMalformedClauses() {
		// Each entry breaks a different rule: an open parenthesis never closed, a missing right
		// operand, an extra closing parenthesis, a trailing word, an unknown operator, an
		// unterminated string, and empty input.
		String[] bad = { "(Size = 1", "Size = ", "Size = 1 )", "Size = 1 xyz", "Size # 1", "Name = \"b", "" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new IndInstanceFilter(bad[i]);
				fail("accepted: " + bad[i]);
			} catch (IndWqlParsingException e) {
			}
		}
	}
}
