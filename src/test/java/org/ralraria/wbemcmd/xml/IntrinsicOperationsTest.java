/*
 * Posts each intrinsic operation as CIM-XML through TestCIMOM.call to namespace "ops" and checks
 * the raw response text by substring, without parsing it. The assertions rely on the TestCIMOM
 * schema: Ex_Device with a Description default of "a device", its subclass Ex_Disk with Size and
 * the method Reset, Ex_Host h1, the association Ex_DiskOnHost, and the disks d1 (Size 500) and d2.
 * All tests share the namespace, so the tests that create objects each use names of their own
 * (Ex_Tape, Ex_Mod, c1, m1 and so on) and do not rely on the order the tests run in.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralraria.wbemcmd.xml.TestCIMOM.call;
import static org.ralraria.wbemcmd.xml.TestCIMOM.className;
import static org.ralraria.wbemcmd.xml.TestCIMOM.createInstance;
import static org.ralraria.wbemcmd.xml.TestCIMOM.instanceName;
import static org.ralraria.wbemcmd.xml.TestCIMOM.param;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each intrinsic operation posted to the running CIMOM, on the schema of TestCIMOM. */
public class IntrinsicOperationsTest {
	static final String NS = "ops";
	static final String TRUE = "<VALUE>TRUE</VALUE>";
	static final String FALSE = "<VALUE>FALSE</VALUE>";
	/**
	 * The INSTANCENAME XML of disk d1, keyed by Id.
	 */
	static final String D1 = instanceName("Ex_Disk", "Id", "d1");
	/**
	 * Tests compare answers against this exact text, so the server must give the declaration back
	 * in the same form.
	 */
	static final String KEY_DECL = "<QUALIFIER.DECLARATION NAME=\"Key\" TYPE=\"boolean\" ISARRAY=\"false\"><SCOPE PROPERTY=\"true\"/>"
		+ "<VALUE>FALSE</VALUE></QUALIFIER.DECLARATION>";

	@BeforeClass
	public static void schema() throws Exception {
		TestCIMOM.schema(NS);
		call(NS, "SetQualifier", param("QualifierDeclaration", KEY_DECL));
	}

	/**
	 * Every part must occur in r; the message shows both the part and the whole response.
	 */
	static void assertHas(String r, String... parts) {
		for (String part : parts)
			assertTrue(part + " in " + r, r.contains(part));
	}

	/**
	 * Code 6, for example, must appear as <ERROR Code="6".
	 */
	static void assertError(int code, String r) {
		assertHas(r, "<ERROR Code=\"" + code + "\"");
	}

	/**
	 * Size is typed uint64 to match the class declaration.
	 */
	static String disk(String id, String size) {
		return "<INSTANCE CLASSNAME=\"Ex_Disk\"><PROPERTY NAME=\"Id\" TYPE=\"string\"><VALUE>" + id + "</VALUE></PROPERTY>"
			+ "<PROPERTY NAME=\"Size\" TYPE=\"uint64\"><VALUE>" + size + "</VALUE></PROPERTY></INSTANCE>";
	}

	static String getClass(String name) throws Exception {
		// LocalOnly false brings in the inherited members; IncludeClassOrigin true adds the
		// CLASSORIGIN and PROPAGATED attributes that the assertions look for.
		return call(NS, "GetClass", param("ClassName", className(name)) + param("LocalOnly", FALSE) + param("IncludeClassOrigin", TRUE));
	}

	static String getInstance(String instanceName) throws Exception {
		return call(NS, "GetInstance", param("InstanceName", instanceName) + param("LocalOnly", FALSE));
	}

	@Test
	public void getClassAnswersTheClassWithItsInheritedMembers() throws Exception {
		// Id is inherited from Ex_Device, so it is marked as propagated; Size belongs to Ex_Disk
		// and has the default 0.
		assertHas(getClass("Ex_Disk"), "<CLASS NAME=\"Ex_Disk\" SUPERCLASS=\"Ex_Device\">",
			"<PROPERTY NAME=\"Id\" TYPE=\"string\" CLASSORIGIN=\"Ex_Device\" PROPAGATED=\"true\">",
			"<PROPERTY NAME=\"Size\" TYPE=\"uint64\" CLASSORIGIN=\"Ex_Disk\"><VALUE>0</VALUE>",
			"<METHOD NAME=\"Reset\" TYPE=\"uint32\" CLASSORIGIN=\"Ex_Disk\">");
	}

	@Test
	public void enumerateClassesAnswersTopClassesOrSubclasses() throws Exception {
		String r = call(NS, "EnumerateClasses", "");
		assertHas(r, "<CLASS NAME=\"Ex_Device\">", "<CLASS NAME=\"Ex_Host\">", "<CLASS NAME=\"Ex_DiskOnHost\">");
		// With no ClassName only top classes come back, so Ex_Disk, which has a superclass, is
		// absent.
		assertFalse(r, r.contains("Ex_Disk\" SUPERCLASS"));
		// With ClassName Ex_Device, its subclass Ex_Disk is listed.
		assertHas(call(NS, "EnumerateClasses", param("ClassName", className("Ex_Device"))), "<CLASS NAME=\"Ex_Disk\" SUPERCLASS=\"Ex_Device\">");
	}

	@Test
	public void enumerateClassNamesFollowsDeepInheritance() throws Exception {
		String r = call(NS, "EnumerateClassNames", "");
		assertHas(r, className("Ex_Device"), className("Ex_Host"));
		assertFalse(r, r.contains(className("Ex_Disk")));
		// DeepInheritance adds Ex_Disk to the names even with no ClassName.
		assertHas(call(NS, "EnumerateClassNames", param("DeepInheritance", TRUE)), className("Ex_Disk"));
	}

	@Test
	public void createClassInheritsFromTheSuperclass() throws Exception {
		assertHas(call(NS, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Tape\" SUPERCLASS=\"Ex_Device\"></CLASS>")), "<IRETURNVALUE>");
		// The new subclass gets Description from Ex_Device, together with its default.
		assertHas(getClass("Ex_Tape"), "<PROPERTY NAME=\"Description\" TYPE=\"string\" CLASSORIGIN=\"Ex_Device\" PROPAGATED=\"true\"><VALUE>a device</VALUE>");
	}

	@Test
	public void modifyClassReplacesTheClass() throws Exception {
		call(NS, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Mod\"></CLASS>"));
		call(NS, "ModifyClass", param("ModifiedClass", "<CLASS NAME=\"Ex_Mod\"><PROPERTY NAME=\"Added\" TYPE=\"sint32\"/></CLASS>"));
		// After ModifyClass, Added exists with origin Ex_Mod.
		assertHas(getClass("Ex_Mod"), "<PROPERTY NAME=\"Added\" TYPE=\"sint32\" CLASSORIGIN=\"Ex_Mod\">");
	}

	@Test
	public void deleteClassRemovesTheClass() throws Exception {
		call(NS, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Gone\"></CLASS>"));
		call(NS, "DeleteClass", param("ClassName", className("Ex_Gone")));
		// After DeleteClass, getting the class fails with code 6.
		assertError(6, getClass("Ex_Gone"));
	}

	@Test
	public void getInstanceAnswersValuesAndClassDefaults() throws Exception {
		// d1 never set Description, so the class default "a device" appears in its instance.
		assertHas(getInstance(D1), "<INSTANCE CLASSNAME=\"Ex_Disk\">", "<VALUE>500</VALUE>", "<VALUE>a device</VALUE>");
		// a keyless instance is named without key bindings
		call(NS, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Single\"><PROPERTY NAME=\"State\" TYPE=\"string\"/></CLASS>"));
		createInstance(NS, "<INSTANCE CLASSNAME=\"Ex_Single\"><PROPERTY NAME=\"State\" TYPE=\"string\"><VALUE>up</VALUE></PROPERTY></INSTANCE>");
		// A class with no keys has its instance named by a bare INSTANCENAME.
		assertHas(getInstance("<INSTANCENAME CLASSNAME=\"Ex_Single\"/>"), "<VALUE>up</VALUE>");
	}

	@Test
	public void enumerateInstancesFollowsDeepInheritance() throws Exception {
		String r = call(NS, "EnumerateInstances", param("ClassName", className("Ex_Device")));
		// Ex_Disk instances answer a request for Ex_Device.
		assertHas(r, "<VALUE.NAMEDINSTANCE>\n<INSTANCENAME CLASSNAME=\"Ex_Disk\">", "<VALUE>500</VALUE>", ">d2</KEYVALUE>");
		r = call(NS, "EnumerateInstances", param("ClassName", className("Ex_Device")) + param("DeepInheritance", FALSE));
		// Without deep inheritance nothing comes back, because Ex_Device itself has no instances.
		assertFalse(r, r.contains("<INSTANCE "));
	}

	@Test
	public void enumerateInstanceNamesAnswersSubclassInstances() throws Exception {
		assertHas(call(NS, "EnumerateInstanceNames", param("ClassName", className("Ex_Device"))),
			"<KEYVALUE VALUETYPE=\"string\" TYPE=\"string\">d1</KEYVALUE>", "<KEYVALUE VALUETYPE=\"string\" TYPE=\"string\">d2</KEYVALUE>");
	}

	@Test
	public void createInstanceAnswersTheNewInstanceName() throws Exception {
		// The response carries the new name with an Id key binding.
		assertHas(createInstance(NS, disk("c1", "1")), "<IRETURNVALUE>\n<INSTANCENAME CLASSNAME=\"Ex_Disk\"><KEYBINDING NAME=\"Id\">");
		assertHas(getInstance(instanceName("Ex_Disk", "Id", "c1")), "<VALUE>c1</VALUE>");
	}

	@Test
	public void modifyInstanceSetsTheListedValues() throws Exception {
		createInstance(NS, disk("m1", "1"));
		String named = "<VALUE.NAMEDINSTANCE>" + instanceName("Ex_Disk", "Id", "m1") + "<INSTANCE CLASSNAME=\"Ex_Disk\">"
			+ "<PROPERTY NAME=\"Size\" TYPE=\"uint64\"><VALUE>7</VALUE></PROPERTY>"
			+ "<PROPERTY NAME=\"Description\" TYPE=\"string\"><VALUE>changed</VALUE></PROPERTY></INSTANCE></VALUE.NAMEDINSTANCE>";
		// PropertyList names only "size", in lowercase, so Size becomes 7 while Description keeps
		// its default despite the "changed" value sent.
		call(NS, "ModifyInstance", param("ModifiedInstance", named) + param("PropertyList", "<VALUE.ARRAY><VALUE>size</VALUE></VALUE.ARRAY>"));
		String r = getInstance(instanceName("Ex_Disk", "Id", "m1"));
		assertHas(r, "<VALUE>7</VALUE>", "<VALUE>a device</VALUE>");
	}

	@Test
	public void deleteInstanceRemovesTheInstance() throws Exception {
		createInstance(NS, disk("x1", "1"));
		call(NS, "DeleteInstance", param("InstanceName", instanceName("Ex_Disk", "Id", "x1")));
		assertError(6, getInstance(instanceName("Ex_Disk", "Id", "x1")));
	}

	@Test
	public void getPropertyAnswersTheValue() throws Exception {
		assertHas(call(NS, "GetProperty", param("InstanceName", D1) + param("PropertyName", "<VALUE>Size</VALUE>")),
			"<IRETURNVALUE>\n<VALUE>500</VALUE>");
	}

	@Test
	public void setPropertySetsTheValue() throws Exception {
		createInstance(NS, disk("p1", "1"));
		String p1 = param("InstanceName", instanceName("Ex_Disk", "Id", "p1"));
		call(NS, "SetProperty", p1 + param("PropertyName", "<VALUE>Size</VALUE>") + param("NewValue", "<VALUE>42</VALUE>"));
		// GetProperty now reads back 42 for the Size that SetProperty wrote.
		assertHas(call(NS, "GetProperty", p1 + param("PropertyName", "<VALUE>Size</VALUE>")), "<VALUE>42</VALUE>");
	}

	@Test
	public void getQualifierAnswersTheDeclaration() throws Exception {
		// The lowercase name "key" still finds the Key declaration.
		assertHas(call(NS, "GetQualifier", param("QualifierName", "<VALUE>key</VALUE>")), KEY_DECL);
	}

	@Test
	public void setQualifierReplacesADeclaration() throws Exception {
		// Units is first declared as boolean, then replaced by a string declaration with the value
		// "bytes"; GetQualifier must answer the replacement.
		call(NS, "SetQualifier", param("QualifierDeclaration", KEY_DECL.replace("Key", "Units")));
		String units = KEY_DECL.replace("Key", "Units").replace("boolean", "string").replace("FALSE", "bytes");
		call(NS, "SetQualifier", param("QualifierDeclaration", units));
		assertHas(call(NS, "GetQualifier", param("QualifierName", "<VALUE>Units</VALUE>")), units);
	}

	@Test
	public void deleteQualifierRemovesTheDeclaration() throws Exception {
		call(NS, "SetQualifier", param("QualifierDeclaration", KEY_DECL.replace("Key", "Gone")));
		call(NS, "DeleteQualifier", param("QualifierName", "<VALUE>Gone</VALUE>"));
		// After DeleteQualifier, the lookup fails with code 6.
		assertError(6, call(NS, "GetQualifier", param("QualifierName", "<VALUE>Gone</VALUE>")));
	}

	@Test
	public void enumerateQualifiersAnswersTheDeclarations() throws Exception {
		// The enumeration includes the Key declaration exactly as set in schema().
		assertHas(call(NS, "EnumerateQualifiers", ""), KEY_DECL);
	}

	@Test
	public void associatorNamesOfAnInstanceAndOfAClass() throws Exception {
		String r = call(NS, "AssociatorNames", param("ObjectName", D1));
		// d1 leads through the association to host h1, named by its key Name.
		assertHas(r, "<INSTANCENAME CLASSNAME=\"Ex_Host\"><KEYBINDING NAME=\"Name\"><KEYVALUE VALUETYPE=\"string\" TYPE=\"string\">h1</KEYVALUE>");
		// Given a class, the answer is the class name of the associated class, Ex_Host.
		assertHas(call(NS, "AssociatorNames", param("ObjectName", className("Ex_Disk"))), "<IRETURNVALUE>\n" + className("Ex_Host"));
	}

	@Test
	public void associatorsFollowRoleAndResultClass() throws Exception {
		// Role Disk is the reference in Ex_DiskOnHost that points to d1, and ResultRole Host is
		// the one that points to h1.
		String r = call(NS, "Associators", param("ObjectName", D1) + param("ResultClass", className("Ex_Host"))
			+ param("Role", "<VALUE>Disk</VALUE>") + param("ResultRole", "<VALUE>Host</VALUE>"));
		// The path names host localhost and splits the namespace into root and ops.
		assertHas(r, "<VALUE.OBJECTWITHPATH>\n<INSTANCEPATH><NAMESPACEPATH><HOST>localhost</HOST><LOCALNAMESPACEPATH>"
			+ "<NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"ops\"/>", "<INSTANCE CLASSNAME=\"Ex_Host\">");
		// d1 does not fill the Host role, so nothing comes back.
		r = call(NS, "Associators", param("ObjectName", D1) + param("Role", "<VALUE>Host</VALUE>"));
		assertFalse(r, r.contains("OBJECTWITHPATH"));
		// Ex_Host is not an Ex_Device, so the result class filters the host out.
		r = call(NS, "Associators", param("ObjectName", D1) + param("ResultClass", className("Ex_Device")));
		assertFalse(r, r.contains("OBJECTWITHPATH"));
	}

	@Test
	public void referenceNamesAnswerTheAssociations() throws Exception {
		// The association's key bindings hold references rather than plain values.
		assertHas(call(NS, "ReferenceNames", param("ObjectName", instanceName("Ex_Host", "Name", "h1"))),
			"<INSTANCENAME CLASSNAME=\"Ex_DiskOnHost\"><KEYBINDING NAME=\"Disk\"><VALUE.REFERENCE>");
		assertHas(call(NS, "ReferenceNames", param("ObjectName", className("Ex_Host"))), className("Ex_DiskOnHost"));
	}

	@Test
	public void referencesAnswerTheAssociationInstances() throws Exception {
		String r = call(NS, "References", param("ObjectName", D1) + param("Role", "<VALUE>Disk</VALUE>"));
		assertHas(r, "<INSTANCE CLASSNAME=\"Ex_DiskOnHost\">");
		// Here ResultClass filters the association class, and Ex_Host is not that class, so
		// nothing comes back.
		r = call(NS, "References", param("ObjectName", D1) + param("ResultClass", className("Ex_Host")));
		assertFalse(r, r.contains("OBJECTWITHPATH"));
	}

	@Test
	public void errorsComeBackWithTheirCodes() throws Exception {
		// Each case sets up a different failure: Ex_Host already exists, Ex_None as a superclass
		// does not exist, Ex_Device has subclasses, and Ex_Host has the instance h1.
		assertError(11, call(NS, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Host\"></CLASS>")));
		assertError(10, call(NS, "CreateClass", param("NewClass", "<CLASS NAME=\"Ex_Orphan\" SUPERCLASS=\"Ex_None\"></CLASS>")));
		assertError(8, call(NS, "DeleteClass", param("ClassName", className("Ex_Device"))));
		assertError(9, call(NS, "DeleteClass", param("ClassName", className("Ex_Host"))));
		// Then come a modify of an unknown class, a duplicate d1, an unknown class, an unknown
		// key, an undeclared property, and a GetProperty with no PropertyName.
		assertError(6, call(NS, "ModifyClass", param("ModifiedClass", "<CLASS NAME=\"Ex_None\"></CLASS>")));
		assertError(11, createInstance(NS, disk("d1", "9")));
		assertError(5, createInstance(NS, "<INSTANCE CLASSNAME=\"Ex_None\"></INSTANCE>"));
		assertError(5, getInstance(instanceName("Ex_None", "Id", "d1")));
		assertError(6, getInstance(instanceName("Ex_Disk", "Id", "none")));
		assertError(12, call(NS, "GetProperty", param("InstanceName", D1) + param("PropertyName", "<VALUE>Weight</VALUE>")));
		assertError(6, call(NS, "GetQualifier", param("QualifierName", "<VALUE>None</VALUE>")));
		assertError(4, call(NS, "GetProperty", param("InstanceName", D1)));
		// An unknown operation name gets the same code 6 as a missing object.
		assertError(6, call(NS, "NoSuchOperation", ""));
	}
}
