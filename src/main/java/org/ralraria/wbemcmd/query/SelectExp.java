package org.ralraria.wbemcmd.query;

/**
 * A SELECT statement: the select list, the class after FROM and the
 * condition after WHERE (null without WHERE).
 */

public class SelectExp {
	private SelectList slList = null;
	private String strClass = null;
	private BinaryRelQueryExp breWhere = null;

	public SelectExp(SelectList list, String className,
			BinaryRelQueryExp where) {
		slList = list;
		strClass = className;
		breWhere = where;
	}

	public SelectList getSelectList() {
		return slList;
	}

	public String getClassName() {
		return strClass;
	}

	public BinaryRelQueryExp getWhereExp() {
		return breWhere;
	}
}
