package org.ralraria.wbemcmd.indication;

/**
 * Thrown when the filter has no value for an identifier of the where clause.
 */
class IndIdentNotFoundException extends Exception {
	String var;

	IndIdentNotFoundException(String v) {
		var = v;
	}
}
