package org.ralraria.wbemcmd.indication;

/**
 * Splits a filter's where clause into tokens (identifiers, numbers,
 * "strings", operators and the words AND OR NOT IS ISA NULL TRUE FALSE,
 * ignoring case) and holds the Operand of a comparison.
 */
abstract class IndFilterTokenizer {
	final static int tkIdentifier = 1;
	final static int tkNumLiteral = 2;
	final static int tkString = 3;
	final static int tkEquals = 4;
	final static int tkLessThan = 5;
	final static int tkGreaterThan = 6;
	final static int tkOpenParent = 7;
	final static int tkCloseParent = 8;
	final static int tkPeriod = 9;
	final static int tkPlus = 10;
	final static int tkMinus = 11;
	final static int tkAnd = 12;
	final static int tkOr = 13;
	final static int tkNot = 14;
	final static int tkExclamation = 15;
	// 16 and 17 are the Operand types identifier and truth value
	final static int tkIs = 18;
	final static int tkIsa = 19;
	final static int tkNull = 20;
	final static int tkTrue = 21;
	final static int tkFalse = 22;
	final static int tkEOF = 23;
	final static int tkUnknown = 24;

	final static String[] names = { "=", "<", ">", "(", ")", ".", "+", "-", "!",
		"AND", "OR", "NOT", "IS", "ISA", "NULL", "TRUE", "FALSE" };
	final static int[] types = { tkEquals, tkLessThan, tkGreaterThan, tkOpenParent, tkCloseParent, tkPeriod, tkPlus, tkMinus, tkExclamation,
		tkAnd, tkOr, tkNot, tkIs, tkIsa, tkNull, tkTrue, tkFalse };

	String clause;
	String token;
	int tokenTv;
	int pos = 0;
	int last = 0;

	/**
	 * Reads the next token of the clause into token and tokenTv;
	 * returns tokenTv.
	 */
	int getTokenAndType() {
		int len = clause.length();
		while (pos < len && Character.isWhitespace(clause.charAt(pos)))
			pos++;
		last = pos;
		if (pos == len) {
			token = "";
			return tokenTv = tkEOF;
		}
		char c = clause.charAt(pos++);
		if (c == '"') {
			int end = clause.indexOf('"', pos);
			if (end < 0) {
				token = clause.substring(last);
				pos = len;
				return tokenTv = tkUnknown;
			}
			token = clause.substring(pos, end);
			pos = end + 1;
			return tokenTv = tkString;
		}
		if (Character.isDigit(c)) {
			while (pos < len && Character.isDigit(clause.charAt(pos)))
				pos++;
			token = clause.substring(last, pos);
			return tokenTv = tkNumLiteral;
		}
		tokenTv = tkUnknown;
		if (Character.isLetter(c) || c == '_') {
			while (pos < len && (Character.isLetterOrDigit(clause.charAt(pos)) || clause.charAt(pos) == '_'))
				pos++;
			tokenTv = tkIdentifier;
		}
		token = clause.substring(last, pos);
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(token))
				tokenTv = types[i];
		return tokenTv;
	}

	/**
	 * Gives the last token back: the next getTokenAndType returns it again.
	 */
	void retToken() {
		pos = last;
	}

	/**
	 * An operand of a comparison: an identifier (type 16, its dotted name
	 * in str), a number (tkNumLiteral, in num), a string (tkString, in str)
	 * or a truth value (type 17, tkTrue or tkFalse in num).
	 */
	class Operand {
		int type;
		String str;
		long num;
		String className = "";	// the class a reference value refers to, for ISA

		Operand(int t, String s) {
			type = t;
			str = s;
		}

		Operand(int t, long n) {
			type = t;
			num = n;
		}

		void addComp(String comp) {
			str = str.concat("."+comp);
		}

		/**
		 * The value of an identifier, given by the filter.
		 */
		Operand getValue() throws IndIdentNotFoundException {
			return ((IndFilter)IndFilterTokenizer.this).getIdentValue(this);
		}

		boolean equals(Operand o) {
			return compare(o) == 0;
		}

		boolean less(Operand o) {
			return compare(o) < 0;
		}

		boolean greater(Operand o) {
			return compare(o) > 0;
		}

		/**
		 * Two numbers compare as numbers, anything else as text.
		 */
		int compare(Operand o) {
			if (type == tkNumLiteral && o.type == tkNumLiteral)
				return Long.compare(num, o.num);
			return toString().compareTo(o.toString());
		}

		String getType() {
			return className;
		}

		public String toString() {
			if (type == tkNumLiteral)
				return String.valueOf(num);
			if (type == 17)
				return (num == tkTrue) ? "TRUE" : "FALSE";
			return str;
		}
	}
}
