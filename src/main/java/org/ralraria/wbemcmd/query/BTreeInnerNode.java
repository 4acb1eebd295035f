package org.ralraria.wbemcmd.query;

/**
 * An inner node of the tree: AND, OR or NOT.
 */

public class BTreeInnerNode extends BTreeNode {

	public BTreeInnerNode(int op) {
		iOp = op;
	}
}
