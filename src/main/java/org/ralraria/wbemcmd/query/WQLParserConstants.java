package org.ralraria.wbemcmd.query;

/**
 * The types of the tokens of a WQL condition.
 */

public interface WQLParserConstants {
	int OR = 3;
	int AND = 4;
	int NOT = 5;		// also the operator IS NOT
	int IS = 6;
	int TRUE = 7;
	int LT = 9;
	int GT = 10;
	int EQ = 11;
	int NE = 12;
	int LE = 13;
	int GE = 14;
	int FALSE = 15;
	int UNKNOWN = 16;
	int NULL = 17;
	int CLASS = 24;
	int SUPERCLASS = 25;
	int IDENTIFIER = 100;
	int OPEN_BRACKET = 103;
	int CLOSE_BRACKET = 104;
	int NUMBER = 107;
	int STRING = 108;
}
