package org.ralraria.wbemcmd.query;

/**
 * An identifier, an operator or a value of a condition, kept as its text.
 */

public class IdentExp extends WQLExp {

	public IdentExp(String exp) {
		strExpression = exp;
	}

	public String getExpression() {
		return strExpression;
	}
}
