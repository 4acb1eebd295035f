package org.ralraria.wbemcmd.xml;

//------------------------------------------------------------------------
/**
 *	An answer that could not be sent or read over HTTP.
 */
public class HTTPException extends Exception {
	public HTTPException(String text) {
		super(text);
	}
}
