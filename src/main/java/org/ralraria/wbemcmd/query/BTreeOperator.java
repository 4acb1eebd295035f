package org.ralraria.wbemcmd.query;

/**
 * An operator (AND, OR, NOT or "(") waiting on the operator stack while
 * the tree is built, with which operands it takes from the stacks.
 */

public class BTreeOperator {
	private int iOp = 0, iExpValue = 0;

	public BTreeOperator(int op) {
		iOp = op;
	}

	public BTreeOperator(int op, int expValue) {
		iOp = op;
		iExpValue = expValue;
	}

	public int getOp() {
		return iOp;
	}

	public int getExpValue() {
		return iExpValue;
	}
}
