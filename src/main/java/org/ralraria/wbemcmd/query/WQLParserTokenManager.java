package org.ralraria.wbemcmd.query;

import java.util.Hashtable;

/**
 * Tells the type of a piece of a WQL condition: a keyword, an operator
 * (also a combined one such as "<>" or "IS NOT"), a bracket, a number,
 * a "string" or an identifier.
 */

public class WQLParserTokenManager implements WQLParserConstants {
	private static final Hashtable htKeywords = new Hashtable();

	static {
		htKeywords.put("OR", Integer.valueOf(OR));
		htKeywords.put("AND", Integer.valueOf(AND));
		htKeywords.put("NOT", Integer.valueOf(NOT));
		htKeywords.put("IS NOT", Integer.valueOf(NOT));
		htKeywords.put("IS", Integer.valueOf(IS));
		htKeywords.put("TRUE", Integer.valueOf(TRUE));
		htKeywords.put("<", Integer.valueOf(LT));
		htKeywords.put(">", Integer.valueOf(GT));
		htKeywords.put("=", Integer.valueOf(EQ));
		htKeywords.put("<>", Integer.valueOf(NE));
		htKeywords.put("<=", Integer.valueOf(LE));
		htKeywords.put(">=", Integer.valueOf(GE));
		htKeywords.put("FALSE", Integer.valueOf(FALSE));
		htKeywords.put("UNKNOWN", Integer.valueOf(UNKNOWN));
		htKeywords.put("NULL", Integer.valueOf(NULL));
		htKeywords.put("__CLASS", Integer.valueOf(CLASS));
		htKeywords.put("__SUPERCLASS", Integer.valueOf(SUPERCLASS));
		htKeywords.put("(", Integer.valueOf(OPEN_BRACKET));
		htKeywords.put(")", Integer.valueOf(CLOSE_BRACKET));
	}

	/**
	 * Gives the token of a piece of the condition.
	 * 
	 * @param exp
	 *            the piece
	 * @return the token with the type and the text of the piece
	 * @exception ParseException
	 *                when the piece is none of these
	 */
	public Token checkExp(String exp) throws ParseException {
		Integer type = (Integer) htKeywords.get(exp.toUpperCase());
		if (type != null) {
			return new Token(type.intValue(), exp);
		}
		if (exp.length() >= 2 && exp.startsWith("\"") && exp.endsWith("\"")) {
			return new Token(STRING, exp);
		}
		// a number: digits and decimal points with an optional sign
		String strDigits = exp;
		if (exp.startsWith("-") || exp.startsWith("+")) {
			strDigits = exp.substring(1);
		}
		boolean bNumber = strDigits.length() > 0;
		for (int i = 0; i < strDigits.length(); i++) {
			if (!Character.isDigit(strDigits.charAt(i))
					&& strDigits.charAt(i) != '.') {
				bNumber = false;
			}
		}
		if (bNumber) {
			return new Token(NUMBER, exp);
		}
		// an identifier: a letter or "_" followed by letters, digits or "_"
		boolean bIdent = exp.length() > 0
				&& (Character.isLetter(exp.charAt(0)) || exp.charAt(0) == '_');
		for (int i = 1; i < exp.length(); i++) {
			if (!Character.isLetterOrDigit(exp.charAt(i))
					&& exp.charAt(i) != '_') {
				bIdent = false;
			}
		}
		if (bIdent) {
			return new Token(IDENTIFIER, exp);
		}
		throw new ParseException("unknown token in the query: " + exp);
	}
}
