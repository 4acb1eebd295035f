package org.ralraria.wbemcmd.query;

/**
 * A piece of a WQL query: its type (see WQLParserConstants) and its text.
 */

public class Token {
	private int iType = 0;
	private String strValue = null;

	public Token(int type, String value) {
		iType = type;
		strValue = value;
	}

	public int getTokenType() {
		return iType;
	}

	public String getTokenValue() {
		return strValue;
	}
}
