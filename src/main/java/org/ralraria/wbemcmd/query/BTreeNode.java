package org.ralraria.wbemcmd.query;

/**
 * A node of the tree of a condition: an inner node combines its left and
 * right subtrees with AND/OR or negates its left one with NOT; a leaf
 * holds a condition (ValueExp). A leaf has no subtrees and operator 0.
 */

public abstract class BTreeNode {
	protected BTreeNode btnLeft = null, btnRight = null;
	protected int iOp = 0;
	protected ValueExp veExp = null;

	public BTreeNode getLeft() {
		return btnLeft;
	}

	public void setLeft(BTreeNode left) {
		btnLeft = left;
	}

	public BTreeNode getRight() {
		return btnRight;
	}

	public void setRight(BTreeNode right) {
		btnRight = right;
	}

	public int getOp() {
		return iOp;
	}

	public void setOp(int op) {
		iOp = op;
	}

	public ValueExp getExp() {
		return veExp;
	}

	public void setExp(ValueExp exp) {
		veExp = exp;
	}
}
