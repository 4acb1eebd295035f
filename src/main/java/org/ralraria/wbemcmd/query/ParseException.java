package org.ralraria.wbemcmd.query;

/**
 * Thrown when a WQL query is malformed.
 */

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
