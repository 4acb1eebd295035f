/*
 * String constants naming the IPARAMVALUE arguments of the CIM-XML intrinsic operations, plus the
 * NAME attribute; the operation handlers pass them to XMLNode lookups such as
 * extractParameterValue and mustFindParameter to locate each argument by name.
 */
package org.ralraria.wbemcmd.xml;

//------------------------------------------------------------------------
/**
 *	Names of the attributes and IPARAMVALUEs of the CIM-XML operations.
 */
public class XMLParameters {
	/**
	 * Attribute read from a CLASSNAME element, as in the ResultClass lookups of ReferenceNames and
	 * References.
	 */
	public static final String		paramName = "NAME";

	public static final String		XMLP_CLASSNAME = "ClassName";
	public static final String		XMLP_LOCAL = "LocalOnly";
	public static final String		XMLP_DEEP = "DeepInheritance";
	/**
	 * Read by both ModifyInstance and References, each defaulting to true when the argument is
	 * absent.
	 */
	public static final String		XMLP_QUAL = "IncludeQualifiers";
	public static final String		XMLP_ORIGIN = "IncludeClassOrigin";
	public static final String		XMLP_PROPERTYLIST = "PropertyList";
	public static final String		XMLP_INSTANCENAME = "InstanceName";
	public static final String		XMLP_PROPERTYNAME = "PropertyName";
	public static final String		XMLP_OBJECTNAME = "ObjectName";
	public static final String		XMLP_ASSOCCLASS = "AssocClass";
	public static final String		XMLP_RESULTCLASS = "ResultClass";
	public static final String		XMLP_ROLE = "Role";
	public static final String		XMLP_RESULTROLE = "ResultRole";
	public static final String		XMLP_NEWCLASS = "NewClass";
	public static final String		XMLP_MODIFIEDCLASS = "ModifiedClass";
	public static final String		XMLP_NEWINSTANCE = "NewInstance";
	public static final String		XMLP_MODIFIEDINSTANCE = "ModifiedInstance";
	public static final String		XMLP_NEWVALUE = "NewValue";
	public static final String		XMLP_QUALIFIERDECLARATION = "QualifierDeclaration";
}
