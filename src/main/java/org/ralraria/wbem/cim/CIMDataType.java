package org.ralraria.wbem.cim;

//------------------------------------------------------------------------
/**
 *	A CIM data type: 1..8 uint8 ... sint64, 9 string, 10 boolean, 11 real32,
 *	12 real64, 13 datetime, 14 char16, 15 reference.
 */
public class CIMDataType {
	public static final int			STRING = 9;
	public static final int			BOOLEAN = 10;
	public static final int			REFERENCE = 15;

	private static final String[]	names = {
		null, "uint8", "sint8", "uint16", "sint16", "uint32", "sint32", "uint64", "sint64",
		"string", "boolean", "real32", "real64", "datetime", "char16", "reference"
	};

	private int						type;

	private CIMDataType(int iType) {
		type = iType;
	}

	public static CIMDataType getPredefinedType(int iType) {
		return new CIMDataType(iType);
	}

	/**
	 *	The type of a CIM-XML TYPE name, else null.
	 */
	public static CIMDataType getPredefinedType(String name) {
		for (int i = 1; name != null && i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return new CIMDataType(i);
		return null;
	}

	public int getType() {
		return type;
	}

	public String toString() {
		return names[type];
	}
}
