package org.ralraria.wbemcmd.indication;

/**
 * Thrown when a comparison meets an identifier that has no value.
 */
class IndInvVarException extends Exception {
	IndInvVarException(String var) {
		super(var);
	}
}
