package org.ralraria.wbemcmd.query;

/**
 * A leaf of the tree: one condition.
 */

public class BTreeLeaf extends BTreeNode {

	public BTreeLeaf(ValueExp exp) {
		veExp = exp;
	}
}
