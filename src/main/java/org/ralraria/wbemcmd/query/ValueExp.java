package org.ralraria.wbemcmd.query;

/**
 * A condition of the query: an identifier, an operator and a value,
 * e.g. Size >= 100 or Name IS NOT NULL.
 */

public class ValueExp {
	private IdentExp ieIdent = null, ieOp = null, ieValue = null;

	public ValueExp(String ident, String op, Token value) {
		ieIdent = new IdentExp(ident);
		ieOp = new IdentExp(op);
		ieValue = new IdentExp(value.getTokenValue());
	}

	public IdentExp getIdentExp() {
		return ieIdent;
	}

	public IdentExp getOpExp() {
		return ieOp;
	}

	public void setOpExp(IdentExp op) {
		ieOp = op;
	}

	public IdentExp getValueExp() {
		return ieValue;
	}

	public String toString() {
		return ieIdent.getExpression() + " " + ieOp.getExpression() + " "
				+ ieValue.getExpression();
	}
}
