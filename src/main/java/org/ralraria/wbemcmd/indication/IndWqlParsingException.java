package org.ralraria.wbemcmd.indication;

/**
 * Thrown when a filter's where clause cannot be parsed.
 */
public class IndWqlParsingException extends Exception {
	public IndWqlParsingException(String msg) {
		super(msg);
	}
}
