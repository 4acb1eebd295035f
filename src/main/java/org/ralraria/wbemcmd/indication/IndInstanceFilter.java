package org.ralraria.wbemcmd.indication;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;

/**
 * A filter whose where clause is evaluated against the properties of an
 * indication instance; a dotted name (SourceInstance.Size) stands for its
 * last component.
 */
public class IndInstanceFilter extends IndFilter {
	CIMInstance ci;

	public IndInstanceFilter(String whereClause) throws IndWqlParsingException {
		clause = whereClause;
		parseWhere();
		if (getTokenAndType() != tkEOF)
			throw new IndWqlParsingException("End of clause expected: "+token);
	}

	public boolean matches(CIMInstance indication) {
		ci = indication;
		return execute();
	}

	/**
	 * Integer properties give numbers, booleans truth values, the others
	 * their text; a reference also gives its class name for ISA.
	 */
	Operand getIdentValue(Operand identifier) throws IndIdentNotFoundException {
		String name = identifier.toString();
		CIMProperty cp = ci.getProperty(name.substring(name.lastIndexOf('.') + 1));
		if (cp == null)
			throw new IndIdentNotFoundException(name);
		CIMValue cv = cp.getValue();
		Object v = (cv == null) ? null : cv.getValue();
		int t = cp.getType().getType();
		if (v instanceof String && t <= 8)
			return new Operand(tkNumLiteral, Long.parseLong((String)v));
		if (v instanceof String && t == CIMDataType.BOOLEAN)
			return new Operand(17, "true".equalsIgnoreCase((String)v) ? tkTrue : tkFalse);
		Operand op = new Operand(tkString, String.valueOf(v));
		if (v instanceof CIMObjectPath)
			op.className = ((CIMObjectPath)v).getObjectName();
		return op;
	}
}
