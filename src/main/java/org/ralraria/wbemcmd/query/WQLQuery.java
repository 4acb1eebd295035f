package org.ralraria.wbemcmd.query;

/**
 * A parsed WQL query: its SELECT statement.
 */

public class WQLQuery {
	private SelectExp seSelect = null;

	public WQLQuery(SelectExp select) {
		seSelect = select;
	}

	public SelectExp getSelectExp() {
		return seSelect;
	}
}
