package org.ralraria.wbemcmd.query;

/**
 * Base of the parts of a WQL query: keeps the text of the part.
 */

public abstract class WQLExp {
	protected String strExpression = null;
}
