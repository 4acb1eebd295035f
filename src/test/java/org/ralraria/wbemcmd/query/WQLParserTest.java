/*
 * Builds a local CIMOM in namespace root/wqltest once for all tests, then runs WQL text through
 * one shared WQLParser. The store holds Ex_Device, its subclass Ex_Disk, the separate class
 * Ex_Flag, and six instances. Most tests turn a result into its sorted, comma-joined Ids, so the
 * order of results does not affect the assertions. where() always queries from Ex_Device, so
 * subclass instances d1 and d2 answer along with d0 and d3.
 */
package org.ralraria.wbemcmd.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.TreeSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcmd.cimom.CIMOMHandleLocal;
import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * WQL queries run by WQLParser on the instances of a CIMOMHandleLocal:
 * Ex_Device d0 (Box, 100), d3 (no Name, 50); Ex_Disk d1 (Alpha, 500, ssd),
 * d2 (Beta, 1000, no Kind); Ex_Flag f1 (1, Kind true), f2 (2, Kind false).
 */
public class WQLParserTest {
	/**
	 * Set once in setUp and shared by every test.
	 */
	private static WQLParser parser;

	/**
	 * A null value gives a property with no VALUE element; that form serves both class
	 * declarations and a null-valued instance property such as d3's Name.
	 */
	private static String property(String name, String type, String value) {
		return "<PROPERTY NAME=\"" + name + "\" TYPE=\"" + type + "\">"
				+ (value == null ? "" : "<VALUE>" + value + "</VALUE>") + "</PROPERTY>";
	}

	/**
	 * A null name or size still adds the property, with no value; a null kind leaves Kind out
	 * altogether.
	 */
	private static void instance(CIMOMHandleLocal cimom, String cls, String id, String name, String size, String kind) throws Exception {
		cimom.createInstance(new CIMObjectPath(cls, (String) null), new CIMInstance(XMLNode.parse(
				"<INSTANCE CLASSNAME=\"" + cls + "\">" + property("Id", "string", id) + property("Name", "string", name)
				+ property("Size", "uint32", size) + (kind == null ? "" : property("Kind", "string", kind)) + "</INSTANCE>")));
	}

	@BeforeClass
	public static void setUp() throws Exception {
		CIMNameSpace ns = new CIMNameSpace();
		ns.setNameSpace("root/wqltest");
		CIMOMHandleLocal cimom = new CIMOMHandleLocal(ns);
		// The Key qualifier on Id makes Id the instance key.
		cimom.createClass(new CIMObjectPath("Ex_Device", (String) null), new CIMClass(XMLNode.parse(
				"<CLASS NAME=\"Ex_Device\"><PROPERTY NAME=\"Id\" TYPE=\"string\"><QUALIFIER NAME=\"Key\" TYPE=\"boolean\">"
				+ "<VALUE>TRUE</VALUE></QUALIFIER></PROPERTY>" + property("Name", "string", null)
				+ property("Size", "uint32", null) + "</CLASS>")));
		// Ex_Disk declares only Kind; Id, Name and Size come from Ex_Device, which is why SELECT *
		// on Ex_Disk yields four properties.
		cimom.createClass(new CIMObjectPath("Ex_Disk", (String) null), new CIMClass(XMLNode.parse(
				"<CLASS NAME=\"Ex_Disk\" SUPERCLASS=\"Ex_Device\">" + property("Kind", "string", null) + "</CLASS>")));
		instance(cimom, "Ex_Device", "d0", "Box", "100", null);
		instance(cimom, "Ex_Disk", "d1", "Alpha", "500", "ssd");
		instance(cimom, "Ex_Disk", "d2", "Beta", "1000", null);
		instance(cimom, "Ex_Device", "d3", null, "50", null);
		// Here Kind is boolean, unlike the string Kind of Ex_Disk, so IS TRUE can be tested
		// against it.
		cimom.createClass(new CIMObjectPath("Ex_Flag", (String) null), new CIMClass(XMLNode.parse(
				"<CLASS NAME=\"Ex_Flag\"><PROPERTY NAME=\"Id\" TYPE=\"string\"><QUALIFIER NAME=\"Key\" TYPE=\"boolean\">"
				+ "<VALUE>TRUE</VALUE></QUALIFIER></PROPERTY>" + property("Size", "uint32", null) + property("Kind", "boolean", null) + "</CLASS>")));
		instance(cimom, "Ex_Flag", "f1", null, "1", "true");
		instance(cimom, "Ex_Flag", "f2", null, "2", "false");
		parser = new WQLParser(cimom);
	}

	/** The sorted Ids of the instances that the query answers. */
	private static String ids(String query) throws Exception {
		// Each result must be a CIMInstance with an Id property; the TreeSet sorts the Ids and
		// drops duplicates, e.g. {d2, d0} becomes "d0,d2".
		Vector v = parser.execQuery(query);
		TreeSet ids = new TreeSet();
		for (int i = 0; i < v.size(); i++)
			ids.add(((CIMInstance) v.elementAt(i)).getProperty("Id").getValue().getValue());
		return String.join(",", ids);
	}

	/**
	 * FROM Ex_Device also brings in the Ex_Disk instances d1 and d2.
	 */
	private static String where(String condition) throws Exception {
		return ids("SELECT * FROM Ex_Device WHERE " + condition);
	}

	@Test
	public void comparisons() throws Exception {
		assertEquals("d1", where("Size = 500"));
		assertEquals("d0,d2,d3", where("Size <> 500"));
		assertEquals("d0,d3", where("Size < 500"));
		assertEquals("d1,d2", where("Size >= 500"));
		// A literal may stand on the left: 500 <= Size selects 500 and 1000.
		assertEquals("d1,d2", where("500 <= Size"));
		assertEquals("d1", ids("select * from Ex_Device where Name = \"Alpha\""));
	}

	@Test
	public void andOrNotParentheses() throws Exception {
		assertEquals("d0,d1", where("Size > 50 AND Size < 1000"));
		// d3 matches Size = 50; d1 (500) matches both Size > 100 and Size < 1000; d2 fails Size <
		// 1000 and d0 fails Size > 100.
		assertEquals("d1,d3", where("Size = 50 OR Size > 100 AND Size < 1000"));
		assertEquals("d2,d3", where("Size = 50 OR Size >= 1000"));
		// d3 meets both terms, d1 and d2 meet only <>, and d0 (100) meets neither.
		assertEquals("d1,d2,d3", where("Size = 50 OR Size <> 100"));
		assertEquals("d0,d1,d2", where("NOT Size = 50"));
		assertEquals("d2", where("(Size = 50 OR Size = 1000) AND Name = \"Beta\""));
		// NOT covers the whole group, which removes d3 (50) and d0 (100).
		assertEquals("d1,d2", where("NOT (Size = 50 OR Size = 100)"));
	}

	@Test
	public void aliasAndSelectList() throws Exception {
		// The alias s can be used in WHERE; the result still names the property Size and holds
		// only the two selected properties.
		Vector v = parser.execQuery("SELECT Id, Size AS s FROM Ex_Device WHERE s >= 500 AND s < 1000");
		assertEquals(1, v.size());
		CIMInstance ci = (CIMInstance) v.elementAt(0);
		assertEquals(2, ci.getProperties().size());
		assertEquals("d1", ci.getProperty("Id").getValue().getValue());
		assertEquals("500", ci.getProperty("Size").getValue().getValue());
		// An alias on the key works the same way in the condition.
		assertEquals("d2", ids("SELECT Id AS i FROM Ex_Device WHERE i = \"d2\""));
		ci = (CIMInstance) parser.execQuery("SELECT * FROM Ex_Disk WHERE Id = \"d1\"").elementAt(0);
		assertEquals(4, ci.getProperties().size());
	}

	@Test
	public void isNull() throws Exception {
		// d3 carries a Name property with no value, and that counts as NULL.
		assertEquals("d3", where("Name IS NULL"));
		assertEquals("d0,d3", where("Size = 100 OR Name IS NULL"));
		assertEquals("d0,d1,d2", where("Size = 1000 OR Name is not null"));
		// d2 has no Kind property at all, yet it matches IS NULL just like a property with no
		// value.
		assertEquals("d2", ids("SELECT * FROM Ex_Disk WHERE Kind IS NULL"));
		// f1 matches through Kind IS TRUE and f2 through Size = 2.
		assertEquals("f1,f2", ids("SELECT * FROM Ex_Flag WHERE Size = 2 OR Kind IS TRUE"));
	}

	@Test
	public void classAndSubclasses() throws Exception {
		assertEquals("d0,d1,d2,d3", ids("SELECT * FROM Ex_Device"));
		assertEquals("d1,d2", ids("SELECT * FROM Ex_Disk"));
		// __CLASS is the instance's own class, not the class named in FROM.
		assertEquals("d1,d2", where("__CLASS = \"Ex_Disk\""));
		assertEquals("d0,d3", where("__CLASS <> \"Ex_Disk\""));
		// Only the Ex_Disk instances have the superclass Ex_Device.
		assertEquals("d1,d2", where("__SUPERCLASS = \"Ex_Device\""));
	}

	@Test
	public void malformedQueries() throws Exception {
		// The cases are a missing select list, names with no commas, a trailing comma, a missing
		// FROM, and an empty WHERE.
		String[] queries = { "SELECT FROM Ex_Device", "SELECT Id Name Size FROM Ex_Device", "SELECT Id, FROM Ex_Device",
				"SELECT * Ex_Device", "SELECT * FROM Ex_Device WHERE" };
		// Besides broken syntax, the last condition shows that single-quoted strings are rejected.
		String[] conditions = { "(Size = 50", "Size = 50)", "Size = = 50", "Size 50", "AND Size = 50",
				"Size = 50 AND", "Size = 50 OR", "Size = 50 AND NOT", "Name = 'Box'" };
		// One loop covers both arrays: indexes past queries.length wrap the matching condition in
		// a full query.
		for (int i = 0; i < queries.length + conditions.length; i++) {
			String query = i < queries.length ? queries[i]
					: "SELECT * FROM Ex_Device WHERE " + conditions[i - queries.length];
			try {
				parser.execQuery(query);
				fail("no ParseException: " + query);
			} catch (ParseException e) {
			}
		}
	}
}
