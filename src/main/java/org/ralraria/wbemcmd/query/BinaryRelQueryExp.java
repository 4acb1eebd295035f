/*
 * Parses the condition text after WHERE into a binary tree of comparison leaves joined by AND, OR
 * and NOT, rewrites that tree with boolean rules, and later filters CIM instances against it. The
 * constructor runs checkSyntax, which splits the text into the pieces in vQuery and checks each
 * piece against the one before it. It then runs makeTree, which walks vQuery with an operator
 * stack, an expression stack and a partial-tree stack and folds each operator into btnRoot through
 * makePartTree, and then simplifyTree, which turns OR into NOT/AND and moves NOTs that sit on a
 * leaf into the leaf's operator. applyTree evaluates the tree bottom-up through useTree, keeping
 * instance sets on stEnumStack, and testEnumerationOnInstances drops instances lacking a property
 * named in the condition. btnRoot and all stacks are fields shared by these methods, so the steps
 * depend on running in this order on one object.
 */
package org.ralraria.wbemcmd.query;

import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMProperty;

/**
 * Object of this class represent the query/expression after
 * the WHERE. It consists of a AND/OR/NOT combined tree with
 * the leafs as logical conditons/IdentExp.
 * 
 * A token of type 101 stands for no further token.
 */

public class BinaryRelQueryExp extends WQLExp implements WQLParserConstants {
	/**
	 * Root of the condition tree; makePartTree replaces it with each new operator node, so it
	 * always holds the most recently folded subtree, and simplifyTree may swap it for a rewritten
	 * node.
	 */
	private BTreeNode btnRoot = null;

	/**
	 * Classifies a raw piece of text into a Token whose type code drives every branch in this
	 * class.
	 */
	private WQLParserTokenManager mgr = null;
	/**
	 * Supplies the SELECT-list aliases used during evaluation and looks up superclass names for
	 * __SUPERCLASS leaves.
	 */
	private WQLParser parser = null;

	/**
	 * Raw text pieces from checkSyntax in query order; makeTree reads them by index and may
	 * consume several per loop pass.
	 */
	private Vector vQuery = null;
	/**
	 * stOpStack holds pending BTreeOperator entries, stExpStack holds ValueExp leaves not yet
	 * attached to an operator, stPartTreeStack saves the current root when a ZERO_V operator
	 * starts a second subtree, and stEnumStack holds instance sets while applyTree runs.
	 */
	private Stack stOpStack = null, stExpStack = null,
		stPartTreeStack = null, stEnumStack = null;
	/**
	 * vAllIns is the full instance set passed to applyTree and serves as the universe for NOT
	 * complements; vPropertiesWhere collects the property names read by evaluated leaves.
	 */
	private Vector vAllIns = null, vPropertiesWhere = null;
	
	/**
	 * Operand-binding codes stored with each operator: ZERO_V joins the saved part tree (left)
	 * with the current root (right), or for NOT wraps the root; ONELEFT_V takes a new leaf from
	 * stExpStack as left and the root as right (for NOT the leaf is the only operand); ONERIGHT_V
	 * takes the root as left and a new leaf as right; BOTH_V takes two leaves.
	 */
	private static final int ZERO_V = 1000;
	private static final int ONELEFT_V = 1001;
	private static final int ONERIGHT_V = 1002;
	private static final int BOTH_V = 1003;
	
	/**
	 * Creates a new query/expression.
	 * 
	 * @param exp
	 *            the query/expression after the where
	 * @param wqlp
	 *            parser/token manager for the eql
	 * @param par
	 *            reference to WQL parser
	 * @exception ParseException
	 *                when an exception in the query occured
	 */
	public BinaryRelQueryExp(String exp, WQLParserTokenManager wqlp,
			WQLParser par) throws ParseException {
		// Debug trace to standard error, like the other prints in this class.
		System.err.println("BinaryRelQueryExp(" + exp + ") reached...");
		// strExpression is inherited rather than declared here; checkSyntax tokenizes it, so it
		// has to be set before that call.
		strExpression = exp;
		mgr = wqlp;
		parser = par;
		
		// Each object starts with empty collections; the tree-building steps assume nothing is
		// left on any stack.
		vQuery = new Vector();
		vPropertiesWhere = new Vector();
		stOpStack = new Stack();
		stExpStack = new Stack();
		stPartTreeStack = new Stack();
		stEnumStack = new Stack();

		// checkSyntax fills vQuery; makeTree reads only vQuery, so calling it first would leave
		// the loop empty and the root null.
		checkSyntax();
		// makeTree also assigns btnRoot itself and returns it, so this assignment stores the same
		// node.
		btnRoot = makeTree();
		System.err.println("btree dump:");
		// printTree on a null root prints just "()", since both instanceof tests fail.
		printTree(btnRoot);
		System.err.println();
		
		// After this rewrite an OR is carried as NOT over an AND of negated operands, which
		// matches useTree, where every node that is not NOT means intersection.
		simplifyTree();
		System.err.println("btree dump:");
		printTree(btnRoot);
		System.err.println();
	}

	/**
	 * Creates the tree with spliting the query into parts and building the
	 * leafs with and the combinations with AND/OR/NOT.
	 * 
	 * @exception ParseException
	 *                when the query is malformed
	 */
	private BTreeNode makeTree() throws ParseException {
		// Builds the tree with a shunting-style loop: comparisons become ValueExp entries on
		// stExpStack, AND/OR/NOT become BTreeOperator entries on stOpStack, and operators are
		// folded into btnRoot whenever a new operator of lower or equal code arrives, at ")" and
		// at the end.
		System.err.println("makeTree() reached...");
		String strPartQuery = null, strProp = null, strOp = null;
		Token tok = null, valueTok = null,
			nextToken = null, nextNextToken = null;
		// The loop variable is also advanced inside the body, so one pass consumes a whole
		// comparison such as the three pieces of a = 1.
		int i = 0;
		// True when the left operand of the next AND/OR will be btnRoot once pending operators are
		// folded; false when it will be a leaf still waiting on stExpStack.
		boolean bNextUsed = false;

		for (i = 0; i < vQuery.size(); i++) {
			strPartQuery = (String) vQuery.elementAt(i);
			System.err.println("makeTree() querypart: " + strPartQuery);
			tok = mgr.checkExp(strPartQuery);
			strProp = null;
			strOp = null;
			// Property-first comparison, e.g. Name = "x" takes three pieces and a >= 5 takes four,
			// because checkSyntax splits <, > and = into separate pieces.
			if (tok.getTokenType() == IDENTIFIER
					|| tok.getTokenType() == CLASS
					|| tok.getTokenType() == SUPERCLASS) {
				// identifier followed by an operator and a value or by
				// IS / IS NOT and TRUE/FALSE/UNKNOWN/NULL
				strProp = tok.getTokenValue();
				strOp = null;
				// Moves on to the operator piece; the value piece is read after it.
				i++;
				strPartQuery = (String) vQuery.elementAt(i);
				tok = mgr.checkExp(strPartQuery);
				if (tok.getTokenType() == LT
						|| tok.getTokenType() == GT
						|| tok.getTokenType() == EQ) {
					// A single <, > or = so far; a following = or > turns it into a two-character
					// operator.
					strOp = tok.getTokenValue();
					i++;
					strPartQuery = (String) vQuery.elementAt(i);
					tok = mgr.checkExp(strPartQuery);
					// Second character of the operator: < then = gives "<=", > then = gives ">=",
					// < then > gives "<>".
					if (tok.getTokenType() == EQ
							|| tok.getTokenType() == GT) {
						// operator with two characters
						strOp += tok.getTokenValue();
						i++;
						strPartQuery = (String) vQuery.elementAt(i);
						tok = mgr.checkExp(strPartQuery);
						if (tok.getTokenType() != NUMBER
								&& tok.getTokenType() != STRING) {
							throw new ParseException(
									"after an operator must follow a value: "
											+ tok.getTokenValue());
						}
					} else if (tok.getTokenType() != NUMBER
							&& tok.getTokenType() != STRING) {
						throw new ParseException(
								"after an operator must follow a value: "
										+ tok.getTokenValue());
					}
				} else if (tok.getTokenType() == IS) {
					// The IS forms build the operator text "IS" or "IS NOT" with one space, which
					// are the two forms spinOperator recognises.
					strOp = tok.getTokenValue();
					i++;
					strPartQuery = (String) vQuery.elementAt(i);
					tok = mgr.checkExp(strPartQuery);
					if (tok.getTokenType() == NOT) {
						strOp += " " + tok.getTokenValue();
						i++;
						strPartQuery = (String) vQuery.elementAt(i);
						tok = mgr.checkExp(strPartQuery);
					}
					if (!(tok.getTokenType() == FALSE
							|| tok.getTokenType() == UNKNOWN
							|| tok.getTokenType() == TRUE
							|| tok.getTokenType() == NULL)) {
						throw new ParseException(
								"after IS / IS NOT must follow TRUE/FALSE/UNKNOWN or NULL: "
										+ tok.getTokenValue());
					}
				} else {
					throw new ParseException(
							"after an identifier must follow an operator or IS: "
									+ tok.getTokenValue());
				}
				// The leaf waits on stExpStack until an operator claims it, or until the end of
				// makeTree where a lone leaf becomes the root.
				ValueExp valExp = new ValueExp(strProp, strOp, tok);
				stExpStack.push(valExp);
				System.err.println(valExp + " on exp stack " + "pushed");
			} else if (tok.getTokenType() == NUMBER
					|| tok.getTokenType() == STRING) {
				// found constant parameter because no identifier must stand
				// infront
				valueTok = tok;
				// Value-first comparison such as 5 < a; the value token is kept and the property
				// is read after the operator.
				i++;
				strPartQuery = (String) vQuery.elementAt(i);
				tok = mgr.checkExp(strPartQuery);
				if (tok.getTokenType() == LT
						|| tok.getTokenType() == GT
						|| tok.getTokenType() == EQ) {
					strOp = tok.getTokenValue();
					i++;
					strPartQuery = (String) vQuery.elementAt(i);
					tok = mgr.checkExp(strPartQuery);
					if (tok.getTokenType() == IDENTIFIER) {
						strProp = tok.getTokenValue();
					} else if (tok.getTokenType() == EQ
							|| tok.getTokenType() == GT) {
						strOp += tok.getTokenValue();
						i++;
						strPartQuery = (String) vQuery.elementAt(i);
						tok = mgr.checkExp(strPartQuery);
						if (tok.getTokenType() == IDENTIFIER) {
							strProp = tok.getTokenValue();
						} else {
							throw new ParseException(
									"after an operator must follow an identifier: "
											+ tok.getTokenValue());

						}
					} else {
						throw new ParseException(
								"after an operator must follow an identifier: "
										+ tok.getTokenValue());
					}
					// the ValueExp puts the property first: mirror < and >, not <>
					if (strOp.startsWith("<") && !strOp.equals("<>"))
						strOp = ">" + strOp.substring(1);
					else if (strOp.startsWith(">"))
						strOp = "<" + strOp.substring(1);
				}
				// The operator has already been mirrored here, so 5 <= a is stored as property a,
				// operator ">=", value 5, while 5 <> a keeps "<>".
				ValueExp valExp = new ValueExp(strProp, strOp, valueTok);
				stExpStack.push(valExp);
				System.err.println(valExp + " on exp stack " + "pushed");
			} else if (tok.getTokenType() == FALSE
					|| tok.getTokenType() == UNKNOWN
					|| tok.getTokenType() == NULL
					|| tok.getTokenType() == TRUE) {
				// TRUE/FALSE/UNKNOWN/NULL followed by IS [NOT] and an
				// identifier
				valueTok = tok;
				// Value-first IS form, e.g. NULL IS NOT a, which must continue with IS, an
				// optional NOT and an identifier.
				i++;
				strPartQuery = (String) vQuery.elementAt(i);
				tok = mgr.checkExp(strPartQuery);
				if (tok.getTokenType() != IS) {
					throw new ParseException(
							"after TRUE/FALSE/UNKNOWN/NULL must follow IS: "
									+ tok.getTokenValue());
				}
				// Builds the same "IS" or "IS NOT" text as the property-first branch.
				strOp = tok.getTokenValue();
				i++;
				strPartQuery = (String) vQuery.elementAt(i);
				tok = mgr.checkExp(strPartQuery);
				if (tok.getTokenType() == NOT) {
					strOp += " " + tok.getTokenValue();
					i++;
					strPartQuery = (String) vQuery.elementAt(i);
					tok = mgr.checkExp(strPartQuery);
				}
				if (tok.getTokenType() != IDENTIFIER) {
					throw new ParseException(
							"after is IS/IS NOT must follow an identifier: "
									+ tok.getTokenValue());
				}
				strProp = tok.getTokenValue();
				// The argument order puts the property first whatever order the query used.
				ValueExp valExp = new ValueExp(strProp, strOp, valueTok);
				stExpStack.push(valExp);
				System.err.println(valExp + " on exp stack " + "pushed");
			} else if (tok.getTokenType() == AND) {
				// look at the next token to decide how the operands are bound
				if (i >= vQuery.size()-1) {
					// At the last piece no look-ahead exists, so a Token of type 101 marks that
					// nothing follows.
					nextToken = new Token(101, "");
				} else {
					strPartQuery = (String) vQuery.elementAt(i+1);
					nextToken = mgr.checkExp(strPartQuery);
				}
				try {
					// Pending operators with a code from AND up to just below OPEN_BRACKET are
					// folded before this AND is pushed; the test relies on the numeric order of
					// the token constants, and an open bracket stops the folding.
					if (!stOpStack.empty()) {
						BTreeOperator btoTmp = (BTreeOperator) stOpStack
								.peek();
						// check order of operation
						// if stack has higher priority of operation clean it
						// until the prior of actual AND
						if (btoTmp.getOp() >= AND
								&& btoTmp.getOp() < OPEN_BRACKET) {
							cleanStackUntil(AND);
						}
					}
					// The binding is chosen from bNextUsed and the next piece. Trace of a = 1 AND
					// b = 2: bNextUsed is false and an identifier follows, so BOTH_V is pushed; at
					// the end clearStack pops b then a as the right and left leaves.
					if (bNextUsed == false
							&& (nextToken.getTokenType() == NOT || nextToken.getTokenType() == OPEN_BRACKET)) {
						// The right operand will be a NOT or bracketed subtree built into btnRoot
						// later, so this AND takes the waiting leaf as left and the root as right.
						stOpStack.push(new BTreeOperator(tok.getTokenType(),
								ONELEFT_V));
						bNextUsed = false;
					} else if (bNextUsed == false
							&& (nextToken.getTokenType() == IDENTIFIER
									|| nextToken.getTokenType() == NUMBER
									|| nextToken.getTokenType() == STRING
									|| nextToken.getTokenType() == FALSE
									|| nextToken.getTokenType() == UNKNOWN
									|| nextToken.getTokenType() == NULL
									|| nextToken.getTokenType() == TRUE
									|| nextToken.getTokenType() == CLASS
									|| nextToken.getTokenType() == SUPERCLASS)) {
						// Both operands are plain leaves; bNextUsed becomes true because, once
						// folded, this AND is the root the next operator will take as its left
						// side.
						stOpStack.push(new BTreeOperator(tok.getTokenType(),
								BOTH_V));
						bNextUsed = true;
					} else if (bNextUsed == true
							&& (nextToken.getTokenType() == IDENTIFIER
									|| nextToken.getTokenType() == NUMBER
									|| nextToken.getTokenType() == STRING
									|| nextToken.getTokenType() == FALSE
									|| nextToken.getTokenType() == UNKNOWN
									|| nextToken.getTokenType() == NULL
									|| nextToken.getTokenType() == TRUE
									|| nextToken.getTokenType() == CLASS
									|| nextToken.getTokenType() == SUPERCLASS)) {
						// The left side is already a subtree (e.g. after ")"), so the AND takes
						// the root as left and the next leaf as right.
						stOpStack.push(new BTreeOperator(tok.getTokenType(),
								ONERIGHT_V));
						bNextUsed = true;
					} else if (bNextUsed == true
							&& (nextToken.getTokenType() == NOT || nextToken.getTokenType() == OPEN_BRACKET)) {
						// Both sides are subtrees: the current root is saved on stPartTreeStack so
						// the right subtree can be built into btnRoot, and makePartTree later pops
						// the saved tree back as the left child.
						stOpStack.push(new BTreeOperator(tok.getTokenType(),
								ZERO_V));
						stPartTreeStack.push(btnRoot);
						bNextUsed = false;
					} else {
						throw new ParseException("malformed query error: "
								+ tok.getTokenValue());
					}
				} catch (EmptyStackException ste) {
					throw new ParseException(
							"makeTree() stack is empty while handling AND: "
									+ ste);
				}
			} else if (tok.getTokenType() == OR) {
				// look at the next tokens to decide how the operands are bound
				if (i >= vQuery.size()-1) {
					nextToken = new Token(101, "");
				} else {
					strPartQuery = (String) vQuery.elementAt(i+1);
					nextToken = mgr.checkExp(strPartQuery);
				}
				// The piece after next is normally the operator of the next comparison.
				if (i >= vQuery.size()-1) {
					nextNextToken = new Token(101, "");
				} else {
					strPartQuery = (String) vQuery.elementAt(i+2);
					nextNextToken = mgr.checkExp(strPartQuery);
				}
				// skip the operator and the value of the next expression
				if (nextNextToken.getTokenType() == EQ
						|| nextNextToken.getTokenType() == LT
						|| nextNextToken.getTokenType() == GT
						|| nextNextToken.getTokenType() == IS) {
					if (i >= vQuery.size()-2) {
						nextNextToken = new Token(101, "");
					} else {
						strPartQuery = (String) vQuery.elementAt(i+3);
						nextNextToken = mgr.checkExp(strPartQuery);
					}
					// doubleop marks a two-piece operator such as <= or IS NOT, which puts the
					// value one piece further on.
					boolean doubleop = false;
					if (nextNextToken.getTokenType() == EQ
							|| nextNextToken.getTokenType() == GT
							|| nextNextToken.getTokenType() == NOT) {
						doubleop = true;
						if (i >= vQuery.size()-3) {
							nextNextToken = new Token(101, "");
						} else {
							strPartQuery = (String) vQuery.elementAt(i+4);
							nextNextToken = mgr.checkExp(strPartQuery);
						}
						if (nextNextToken.getTokenType() == IDENTIFIER
								|| nextNextToken.getTokenType() == NUMBER
								|| nextNextToken.getTokenType() == NULL
								|| nextNextToken.getTokenType() == TRUE
								|| nextNextToken.getTokenType() == FALSE
								|| nextNextToken.getTokenType() == UNKNOWN
								|| nextNextToken.getTokenType() == STRING) {
							if (i >= vQuery.size()-5) {
								nextNextToken = new Token(101, "");
							} else {
								strPartQuery = (String) vQuery.elementAt(i+5);
								nextNextToken = mgr.checkExp(strPartQuery);
							}
						}
					}
					// In the two-piece case a value-type piece moves the look-ahead to index i+5;
					// in the one-piece case a value-type piece at i+3 moves it to i+4, the piece
					// after the comparison.
					if (doubleop == true) {
						if (nextNextToken.getTokenType() == IDENTIFIER
								|| nextNextToken.getTokenType() == NUMBER
								|| nextNextToken.getTokenType() == STRING) {
							if (i >= vQuery.size()-4) {
								nextNextToken = new Token(101, "");
							} else {
								strPartQuery = (String) vQuery.elementAt(i+5);
								nextNextToken = mgr.checkExp(strPartQuery);
							}
						}
					} else {
						if (nextNextToken.getTokenType() == IDENTIFIER
								|| nextNextToken.getTokenType() == NUMBER
								|| nextNextToken.getTokenType() == NULL
								|| nextNextToken.getTokenType() == TRUE
								|| nextNextToken.getTokenType() == FALSE
								|| nextNextToken.getTokenType() == UNKNOWN
								|| nextNextToken.getTokenType() == STRING) {
							if (i >= vQuery.size()-4) {
								nextNextToken = new Token(101, "");
							} else {
								strPartQuery = (String) vQuery.elementAt(i+4);
								nextNextToken = mgr.checkExp(strPartQuery);
							}
						}
					}
				}
				// Same folding as for AND, but for pending operators with a code from OR up to
				// just below OPEN_BRACKET.
				try {
					if (!stOpStack.empty()) {
						BTreeOperator btoTmp = (BTreeOperator) stOpStack
								.peek();
						// check order of operation
						// if stack has higher priority of operation clean it
						// until the prior of actual OR
						if (btoTmp.getOp() >= OR
								&& btoTmp.getOp() < OPEN_BRACKET) {
							cleanStackUntil(OR);
						}
					}
					// Subtree on the left and a NOT or bracketed subtree on the right: save the
					// root and join both subtrees later.
					if (bNextUsed == true
							&& (nextToken.getTokenType() == NOT || nextToken.getTokenType() == OPEN_BRACKET)) {
						stOpStack.push(new BTreeOperator(tok.getTokenType(),
								ZERO_V));
						stPartTreeStack.push(btnRoot);
						bNextUsed = false;
					} else if (bNextUsed == false
							&& (nextToken.getTokenType() == NOT || nextToken.getTokenType() == OPEN_BRACKET)) {
						// A leaf is waiting on the left while the right side will be built into
						// btnRoot.
						stOpStack.push(new BTreeOperator(tok.getTokenType(),
								ONELEFT_V));
						bNextUsed = false;
					} else if (bNextUsed == false
							&& (nextToken.getTokenType() == IDENTIFIER
									|| nextToken.getTokenType() == NUMBER
									|| nextToken.getTokenType() == STRING
									|| nextToken.getTokenType() == FALSE
									|| nextToken.getTokenType() == UNKNOWN
									|| nextToken.getTokenType() == NULL
									|| nextToken.getTokenType() == TRUE
									|| nextToken.getTokenType() == CLASS
									|| nextToken.getTokenType() == SUPERCLASS)) {
						// An AND follows the next comparison, so that comparison belongs to the
						// AND; the OR takes its left leaf now and its right side from the root the
						// AND builds, and bNextUsed false makes the AND treat its left operand as
						// a leaf.
						if (nextNextToken.getTokenType() == AND) {
							stOpStack.push(new BTreeOperator(tok.getTokenType(),
									ONELEFT_V));
							bNextUsed = false;
						} else if (nextNextToken.getTokenType() == OR
								|| nextNextToken.getTokenType() == CLOSE_BRACKET
								|| nextNextToken.getTokenType() == 101) {
							// Nothing that binds tighter follows, so both operands of the OR are
							// leaves.
							stOpStack.push(new BTreeOperator(tok.getTokenType(),
									BOTH_V));
							bNextUsed = true;
						} else {
							throw new ParseException(
									"malformed query error: "
											+ tok.getTokenValue());
						}
					} else if (bNextUsed == true
							&& (nextToken.getTokenType() == IDENTIFIER
									|| nextToken.getTokenType() == NUMBER
									|| nextToken.getTokenType() == STRING
									|| nextToken.getTokenType() == FALSE
									|| nextToken.getTokenType() == UNKNOWN
									|| nextToken.getTokenType() == NULL
									|| nextToken.getTokenType() == TRUE
									|| nextToken.getTokenType() == CLASS
									|| nextToken.getTokenType() == SUPERCLASS)) {
						// The left side is a finished subtree and the right side will be an AND
						// subtree, so the root is saved on stPartTreeStack and ZERO_V joins both
						// later.
						if (nextNextToken.getTokenType() == AND) {
							stOpStack.push(new BTreeOperator(tok.getTokenType(),
									ZERO_V));
							stPartTreeStack.push(btnRoot);
							bNextUsed = false;
						} else if (nextNextToken.getTokenType() == OR
								|| nextNextToken.getTokenType() == CLOSE_BRACKET
								|| nextNextToken.getTokenType() == 101) {
							// The left side is the root and the right side is the next single
							// leaf.
							stOpStack.push(new BTreeOperator(tok.getTokenType(),
									ONERIGHT_V));
							bNextUsed = true;
						} else {
							throw new ParseException(
									"malformed query error: "
											+ tok.getTokenValue());
						}
					} else {
						throw new ParseException("malformed query error:"
								+ tok.getTokenValue());
					}
				} catch (EmptyStackException ste) {
					throw new ParseException(
							"makeTree() stack is empty while handling OR: "
									+ ste);
				}
			} else if (tok.getTokenType() == NOT) {
				// NOT needs only one piece of look-ahead because it always binds the operand right
				// after it.
				if (i >= vQuery.size()-1) {
					nextToken = new Token(101, "");
				} else {
					strPartQuery = (String) vQuery.elementAt(i+1);
					nextToken = mgr.checkExp(strPartQuery);
				}
				try {
					// Folds pending operators with codes from NOT up to just below OPEN_BRACKET
					// before pushing this NOT.
					if (!stOpStack.empty()) {
						BTreeOperator btoTmp = (BTreeOperator) stOpStack
						.peek();
						// check order of operation
						// if stack has higher priority of operation clean it
						// until the prior of actual NOT
						if (btoTmp.getOp() >= NOT
								&& btoTmp.getOp() < OPEN_BRACKET) {
							cleanStackUntil(NOT);
						}
					}
					// NOT before a comparison wraps that single leaf; bNextUsed becomes true
					// because the folded NOT will be the root.
					if (nextToken.getTokenType() == IDENTIFIER
							|| nextToken.getTokenType() == NUMBER
							|| nextToken.getTokenType() == STRING
							|| nextToken.getTokenType() == FALSE
							|| nextToken.getTokenType() == UNKNOWN
							|| nextToken.getTokenType() == NULL
							|| nextToken.getTokenType() == TRUE
							|| nextToken.getTokenType() == CLASS
							|| nextToken.getTokenType() == SUPERCLASS) {
						stOpStack.push(new BTreeOperator(tok.getTokenType(),
								ONELEFT_V));
						bNextUsed = true;
					} else if (nextToken.getTokenType() == OPEN_BRACKET) {
						// NOT before "(" wraps whatever root the bracket produces.
						stOpStack.push(new BTreeOperator(tok.getTokenType(),
								ZERO_V));
						bNextUsed = false;
					} else {
						throw new ParseException("malformed query error: "
								+ tok.getTokenValue());
					}
				} catch (EmptyStackException ste) {
					throw new ParseException(
							"makeTree() stack is empty while handling NOT: "
									+ ste);
				}
			} else if (tok.getTokenType() == OPEN_BRACKET) {
				// set operation "(" on stack
				stOpStack.push(new BTreeOperator(tok.getTokenType()));
				// The bracket entry carries no binding code; cleanStackUntilBracket stops on it
				// instead of folding it. The first operand inside the bracket is a leaf.
				bNextUsed = false;
			} else if (tok.getTokenType() == CLOSE_BRACKET) {
				// join the partial result on top of the stack
				// pop until the latest "(" operator
				// and create an inner node with the expresson
				// connected on the result pushed on the stack
				// before.
				cleanStackUntilBracket();
				// The bracket content is now btnRoot, so the next operator takes the root as its
				// left operand.
				bNextUsed = true;
			} else {
				throw new ParseException("malformed query: "
						+ tok.getTokenValue());
			}
		}
		// Folds every remaining operator, the most recently pushed first.
		clearStack();
		// a single expression without AND/OR, or a NOT whose operand is
		// still on the expression stack
		try {
			// No operator was folded, so a lone comparison such as a = 1 becomes the whole tree.
			if (btnRoot == null && !stExpStack.empty()) {
				BTreeNode btnTmp = new BTreeLeaf((ValueExp) stExpStack.pop());
				btnRoot = btnTmp;
			} else if (btnRoot != null && btnRoot.getOp() == NOT
					&& !stExpStack.empty()) {
				// Handles e.g. NOT (a = 1): the ")" pops only the bracket, the NOT with ZERO_V
				// wraps a null root, and the waiting leaf is attached here as its operand.
				BTreeNode btnTmp = new BTreeLeaf((ValueExp) stExpStack.pop());
				btnRoot.setLeft(btnTmp);
			}
		} catch (EmptyStackException ste) {
			throw new ParseException("empty stack in makeTree(): " + ste);
		}
		return btnRoot;
	}

	/**
	 * Checks the syntax of the part of query behind the "WHERE"
	 * 
	 * @exception ParseException
	 *                when the query is malformed
	 */
	private void checkSyntax() throws ParseException {
		// Splits the text into vQuery and rejects any piece that cannot follow the piece before
		// it; it also requires brackets to balance.
		System.err.println("checkSyntax() reached...");
		int iBrackets = 0;

		// split query after "WHERE"
		StringTokenizer strTokn = new StringTokenizer(strExpression,
				" ()\n\t<>=", true);
		// combine tokens inside "" to a token
		while (strTokn.hasMoreElements()) {
			// Delimiters come back as pieces, so a<=5 splits into "a", "<", "=", "5"; spaces, tabs
			// and newlines also come back and are dropped below.
			String tmp = strTokn.nextToken();
			// A quoted string containing delimiters arrives in several pieces; they are joined,
			// delimiters included, until a piece ends with a quote, so "a b" in quotes is rebuilt
			// as one piece.
			if (tmp.startsWith("\"") && !tmp.endsWith("\"")) {
				String s = null;
				while (!(s = strTokn.nextToken()).endsWith("\"")) {
					tmp += s;
				} tmp += s;
			}
			// put token onto temporary vector if token is not empty
			if (!tmp.trim().equals("")) {
				vQuery.addElement(tmp);
			}
		}
		// lastToken starts as "(" so the first piece is checked as if it followed an open bracket.
		Token tok = null, lastToken = new Token(OPEN_BRACKET, "(");
		String strTmp = null;
		// run through the query and for each token an action on counter
		// or check next/last token for correctness
		for (int i = 0; i < vQuery.size(); i++) {
			strTmp = (String) vQuery.elementAt(i);
			tok = mgr.checkExp(strTmp);
			// handling for constant parameter and __CLASS/__SUPERCLASS
			if (tok.getTokenType() == NUMBER
					|| tok.getTokenType() == STRING
					|| tok.getTokenType() == FALSE
					|| tok.getTokenType() == UNKNOWN
					|| tok.getTokenType() == TRUE
					|| tok.getTokenType() == NULL
					|| tok.getTokenType() == CLASS
					|| tok.getTokenType() == SUPERCLASS) {
				// A value, TRUE/FALSE/UNKNOWN/NULL or __CLASS/__SUPERCLASS may follow a comparison
				// operator, IS, a logical operator or "(".
				if (!(lastToken.getTokenType() == EQ
						|| lastToken.getTokenType() == NE
						|| lastToken.getTokenType() == GT
						|| lastToken.getTokenType() == LT
						|| lastToken.getTokenType() == GE
						|| lastToken.getTokenType() == LE
						|| lastToken.getTokenType() == OPEN_BRACKET
						|| lastToken.getTokenType() == AND
						|| lastToken.getTokenType() == OR
						|| lastToken.getTokenType() == NOT
						|| lastToken.getTokenType() == IS)) {
					throw new ParseException(
							"maleformed query behind WHERE-error before: "
									+ tok.getTokenValue());
				}
			// handling for AND/OR
			} else if (tok.getTokenType() == AND
					|| tok.getTokenType() == OR) {
				// AND and OR must come right after the end of an operand.
				if (!(lastToken.getTokenType() == NUMBER
						|| lastToken.getTokenType() == STRING
						|| lastToken.getTokenType() == FALSE
						|| lastToken.getTokenType() == UNKNOWN
						|| lastToken.getTokenType() == NULL
						|| lastToken.getTokenType() == TRUE
						|| lastToken.getTokenType() == IDENTIFIER
						|| lastToken.getTokenType() == CLOSE_BRACKET
						|| lastToken.getTokenType() == CLASS
						|| lastToken.getTokenType() == SUPERCLASS)) {
					throw new ParseException(
							"maleformed query behind WHERE-error before: "
									+ tok.getTokenValue());
				}
			// handling for NOT
			} else if (tok.getTokenType() == NOT) {
				// NOT may follow AND, OR, "(" or IS, the last case forming IS NOT.
				if (!(lastToken.getTokenType() == AND
						|| lastToken.getTokenType() == OR
						|| lastToken.getTokenType() == OPEN_BRACKET
						|| lastToken.getTokenType() == IS)) {
					throw new ParseException(
							"maleformed query behind WHERE-error before: "
									+ tok.getTokenValue());
				}
			// handling for open bracket
			} else if (tok.getTokenType() == OPEN_BRACKET) {
				// An opening bracket may follow another "(", AND, OR or NOT.
				if (!(lastToken.getTokenType() == OPEN_BRACKET
						|| lastToken.getTokenType() == AND
						|| lastToken.getTokenType() == OR
						|| lastToken.getTokenType() == NOT)) {
					throw new ParseException(
							"maleformed query behind WHERE-error before: "
									+ tok.getTokenValue());
				}
				// The counter rises on "(" and falls on ")"; only its final value is tested.
				iBrackets++;
			// handling for close bracket
			} else if (tok.getTokenType() == CLOSE_BRACKET) {
				// A closing bracket must come right after the end of an operand or after another
				// ")".
				if (!(lastToken.getTokenType() == IDENTIFIER
						|| lastToken.getTokenType() == NUMBER
						|| lastToken.getTokenType() == STRING
						|| lastToken.getTokenType() == FALSE
						|| lastToken.getTokenType() == UNKNOWN
						|| lastToken.getTokenType() == NULL
						|| lastToken.getTokenType() == TRUE
						|| lastToken.getTokenType() == CLOSE_BRACKET
						|| lastToken.getTokenType() == CLASS
						|| lastToken.getTokenType() == SUPERCLASS)) {
					throw new ParseException(
							"maleformed query behind WHERE-error before: "
									+ tok.getTokenValue());
				}
				iBrackets--;
			// handling for identifier parameter
			} else if (tok.getTokenType() == IDENTIFIER) {
				// An identifier may start a comparison or follow an operator when the comparison
				// is written value first.
				if (!(lastToken.getTokenType() == AND
						|| lastToken.getTokenType() == OR
						|| lastToken.getTokenType() == NOT
						|| lastToken.getTokenType() == OPEN_BRACKET
						|| lastToken.getTokenType() == EQ
						|| lastToken.getTokenType() == NE
						|| lastToken.getTokenType() == LT
						|| lastToken.getTokenType() == GT
						|| lastToken.getTokenType() == LE
						|| lastToken.getTokenType() == GE
						|| lastToken.getTokenType() == IS)) {
					throw new ParseException(
							"maleformed query behind WHERE-error before: "
									+ tok.getTokenValue());
				}
			// handling for the comparison operators and IS
			} else if (tok.getTokenType() == IS
					|| tok.getTokenType() == EQ
					|| tok.getTokenType() == NE
					|| tok.getTokenType() == GT
					|| tok.getTokenType() == LT
					|| tok.getTokenType() == GE
					|| tok.getTokenType() == LE) {
				// LT and GT are allowed before a comparison operator so that the two-piece
				// operators "<=", ">=" and "<>" pass.
				if (!(lastToken.getTokenType() == NUMBER
						|| lastToken.getTokenType() == STRING
						|| lastToken.getTokenType() == IDENTIFIER
						|| lastToken.getTokenType() == FALSE
						|| lastToken.getTokenType() == UNKNOWN
						|| lastToken.getTokenType() == NULL
						|| lastToken.getTokenType() == LT
						|| lastToken.getTokenType() == GT
						|| lastToken.getTokenType() == TRUE
						|| lastToken.getTokenType() == CLASS
						|| lastToken.getTokenType() == SUPERCLASS)) {
					throw new ParseException(
							"maleformed query behind WHERE-error before: "
									+ tok.getTokenValue());
				}
			} else {
				// Any other token type is rejected.
				throw new ParseException(
						"there a an unsupported keyword into the query behind the WHERE : "
								+ tok.getTokenValue());
			}
			// Each piece is checked only against the one directly before it.
			lastToken = tok;
		}
		// test for same value of "(" and ")"
		if (iBrackets != 0) {
			throw new ParseException(
					"there is not the same value of open and close brackets");
		}
	}

	/**
	 * Cleans the stack until the last open bracket.
	 * 
	 * @exception ParseException
	 *                caused on stack problems
	 */
	private void cleanStackUntilBracket() throws ParseException {
		// Folds operators into btnRoot until the matching "(" is popped and discarded.
		System.err.println("cleanStackUntilBracket() reached");
		try {
			// checkSyntax's bracket check means an opening bracket is expected somewhere below the
			// operators popped here.
			BTreeOperator btoTmp = (BTreeOperator) stOpStack.pop();
			while (btoTmp.getOp() != OPEN_BRACKET) {
				makePartTree(btoTmp.getOp(), btoTmp.getExpValue());
				if (!stOpStack.empty()) {
					btoTmp = (BTreeOperator) stOpStack.pop();
				}
			}
		} catch (EmptyStackException ste) {
			throw new ParseException(
					"stack exception in cleanStackUntilBracket(): " + ste);
		}
	}

	/**
	 * Cleans the stack until a specific value.
	 * 
	 * @param prior
	 *            the value for the search operation
	 * @exception ParseException
	 *                caused on stack problems
	 */
	private void cleanStackUntil(int prior) throws ParseException {
		// Folds operators while the top of stOpStack has a code from prior up to just below
		// OPEN_BRACKET; an open bracket or a lower code stays on the stack.
		System.err.println("cleanStackUntil() reached...");
		try {
			if (!stOpStack.empty()) {
				// The loop re-peeks after each fold so the condition is tested on the new top.
				BTreeOperator btoTmp = (BTreeOperator) stOpStack.peek();
				while (!stOpStack.empty()
						&& (btoTmp.getOp() >= prior && btoTmp.getOp() < OPEN_BRACKET)) {
					BTreeOperator btoTmp1 = (BTreeOperator) stOpStack.pop();
					makePartTree(btoTmp1.getOp(), btoTmp1.getExpValue());
					if (!stOpStack.empty()) {
						btoTmp = (BTreeOperator) stOpStack.peek();
					}
				}
			}
		} catch (EmptyStackException ste) {
			throw new ParseException(
					"stack exception in cleanStackUntil(): " + ste);
		}
	}

	/**
	 * Cleans the stack until at the end of query.
	 * 
	 * @exception ParseException
	 *                caused on stack problems
	 */
	private void clearStack() throws ParseException {
		// Used at the end of makeTree to fold everything still pending.
		System.err.println("clearStack() reached...");
		try {
			// Each pop is folded at once, so the most recent operator becomes the deepest node.
			if (!stOpStack.empty()) {
				while (!stOpStack.empty()) {
					BTreeOperator btoTmp = (BTreeOperator) stOpStack.pop();
					makePartTree(btoTmp.getOp(), btoTmp.getExpValue());
				}
			}
		} catch (EmptyStackException ste) {
			throw new ParseException("stack exception in clearStack(): " + ste);
		}
	}

	/**
	 * Creates a new root node for the operation and connects it with the
	 * stored expressions and partial trees from the stacks or with the
	 * current root.
	 * 
	 * @param optype
	 *            operator
	 * @param expvalue
	 *            describes what op1/op2 for the node
	 * @exception ParseException
	 *                caused on stack problems
	 */
	private void makePartTree(int optype, int expvalue) throws ParseException {
		// Builds one operator node from its binding code and makes it the new btnRoot; the leaves
		// it needs come from stExpStack and a saved subtree from stPartTreeStack.
		System.err.println("makePartTree() reached...");

		// NOT is unary and only ever gets a left child.
		if (optype == NOT) {
			if (expvalue == ZERO_V) {
				// Wraps the current root, which may still be null when the operand is a leaf
				// waiting on stExpStack.
				BTreeNode btnTmp = new BTreeInnerNode(NOT);
				btnTmp.setLeft(btnRoot);
				btnRoot = btnTmp;
			} else if (expvalue == ONELEFT_V) {
				try {
					// Wraps the leaf on top of stExpStack as the only operand.
					BTreeNode btnTmp = new BTreeInnerNode(NOT);
					ValueExp tmp = (ValueExp) stExpStack.pop();
					BTreeNode btnTmpLeaf = new BTreeLeaf(tmp);
					btnTmp.setLeft(btnTmpLeaf);
					btnRoot = btnTmp;
				} catch (EmptyStackException ste) {
					throw new ParseException(
							"stack exception in makePartTree() while handling NOT: "
									+ ste);
				}
			} else {
				throw new ParseException("error: unknown query");
			}
		} else {
			if (expvalue == ZERO_V) {
				try {
					// Joins the subtree saved when the operator was pushed (left) with the subtree
					// built since (right).
					BTreeNode btnTmp = new BTreeInnerNode(optype);
					BTreeNode btnTmpPart = (BTreeNode) stPartTreeStack.pop();
					btnTmp.setLeft(btnTmpPart);
					btnTmp.setRight(btnRoot);
					btnRoot = btnTmp;
				} catch (EmptyStackException ste) {
					throw new ParseException(
							"stack exception in makePartTree() while handling operator with zero: "
									+ ste);
				}
			} else if (expvalue == ONELEFT_V) {
				try {
					// The leaf was pushed before the subtree on the right was built, so it goes
					// left and the root goes right.
					BTreeNode btnTmp = new BTreeInnerNode(optype);
					ValueExp tmp = (ValueExp) stExpStack.pop();
					BTreeNode btnTmpLeaf = new BTreeLeaf(tmp);
					btnTmp.setLeft(btnTmpLeaf);
					btnTmp.setRight(btnRoot);
					btnRoot = btnTmp;
				} catch (EmptyStackException ste) {
					throw new ParseException(
							"stack exception in makePartTree() while handling operator with one left: "
									+ ste);
				}
			} else if (expvalue == ONERIGHT_V) {
				try {
					// The root is the left operand and the newest leaf the right one.
					BTreeNode btnTmp = new BTreeInnerNode(optype);
					ValueExp tmp = (ValueExp) stExpStack.pop();
					BTreeNode btnTmpLeaf = new BTreeLeaf(tmp);
					btnTmp.setRight(btnTmpLeaf);
					btnTmp.setLeft(btnRoot);
					btnRoot = btnTmp;
				} catch (EmptyStackException ste) {
					throw new ParseException(
							"stack exception in makePartTree() while handling operator with one right: "
									+ ste);
				}
			} else if (expvalue == BOTH_V) {
				try {
					// The top of stExpStack is the later leaf, so the first pop is the right
					// operand and the second the left.
					BTreeNode btnTmp = new BTreeInnerNode(optype);
					ValueExp tmp = (ValueExp) stExpStack.pop();
					BTreeNode btnTmpLeafRi = new BTreeLeaf(tmp);
					tmp = (ValueExp) stExpStack.pop();
					BTreeNode btnTmpLeafLe = new BTreeLeaf(tmp);
					btnTmp.setRight(btnTmpLeafRi);
					btnTmp.setLeft(btnTmpLeafLe);
					btnRoot = btnTmp;
				} catch (EmptyStackException ste) {
					throw new ParseException(
							"stack exception in makePartTree() while handling operator with both: "
									+ ste);
				}
			} else {
				throw new ParseException("error while making an partial tree");
			}
		}
	}

	/**
	 * Dump all nodes of the tree to System.err.
	 * 
	 * @param tmpNode
	 *            start point of the scan, at the beginning the root
	 */
	private void printTree(BTreeNode tmpNode) {
		// Prints the tree in infix form with each node in brackets; a NOT shows only its left
		// child and a leaf shows identifier, operator and value.
		System.err.print("(");
		if (tmpNode instanceof BTreeInnerNode) {
			if (tmpNode.getOp() == NOT) {
				if (tmpNode.getLeft() != null) {
					System.err.print(" NOT ");
					printTree(tmpNode.getLeft());
				}
			} else {
				if (tmpNode.getLeft() != null) {
					printTree(tmpNode.getLeft());
				}
			}
		}
		if (tmpNode instanceof BTreeInnerNode) {
			if (tmpNode.getOp() == OR) {
				System.err.print(" OR ");
			} else if (tmpNode.getOp() != NOT) {
				if (tmpNode.getOp() == AND) {
					System.err.print(" AND ");
				}
			}
		}
		if (tmpNode instanceof BTreeLeaf) {
			System.err.print(tmpNode.getExp().getIdentExp().getExpression()
					+ " ");
			System.err.print(tmpNode.getExp().getOpExp().getExpression() + " ");
			System.err.print(tmpNode.getExp().getValueExp().getExpression());
		}
		if (tmpNode instanceof BTreeInnerNode) {
			if (tmpNode.getOp() != NOT) {
				if (tmpNode.getRight() != null) {
					printTree(tmpNode.getRight());
				}
			}
		}
		System.err.print(")");
	}

	/**
	 * Simplify tree according to rules of the boolean algebra.
	 * 
	 * 1) Split OR combined leaf-nodes to ingle and for(A OR B) ==> NOT( NOT(A)
	 * AND NOT(B) ) 2) Remove unneccesary NOTs NOT(NOT(A)) ==> A 3) Move NOT
	 * -conditons into the conditon/leaf NOT(A op B) ==> A opposite B
	 * 
	 * @exception ParseException
	 *            when an unknown node/leaf type exists
	 */
	private void simplifyTree() throws ParseException {
		// Rewrites the tree in three passes, each first handling the root and then the children:
		// OR into NOT/AND, double NOT removal, and NOT over a leaf into a negated leaf. Trace of a
		// = 1 OR b = 2: it becomes NOT(NOT(a = 1) AND NOT(b = 2)) and then NOT(a <> 1 AND b <> 2).
		System.err.println("simplifyTree() reached");

		// root is OR then turn it into NOT( NOT(A) AND NOT(B) )
		if (btnRoot instanceof BTreeInnerNode
				&& btnRoot.getOp() == OR) {
			// De Morgan at the root: A OR B becomes NOT(NOT(A) AND NOT(B)), reusing the OR node as
			// the AND.
			BTreeNode btnTmp = new BTreeInnerNode(NOT);
			btnTmp.setLeft(btnRoot);
			btnRoot.setOp(AND);
			BTreeNode btnTmpLe = new BTreeInnerNode(NOT);
			btnTmpLe.setLeft(btnRoot.getLeft());
			BTreeNode btnTmpRi = new BTreeInnerNode(NOT);
			btnTmpRi.setLeft(btnRoot.getRight());
			btnRoot.setLeft(btnTmpLe);
			btnRoot.setRight(btnTmpRi);
			btnRoot = btnTmp;
		}
		// Rewrites OR nodes below the root the same way.
		orToNotAndNot(getRootNode());
		// remove double NOT on top
		if (btnRoot instanceof BTreeInnerNode
				&& btnRoot.getOp() == NOT
				&& btnRoot.getLeft().getOp() == NOT) {
			// NOT(NOT(X)) at the root collapses to X.
			btnRoot = btnRoot.getLeft().getLeft();
		}
		// Removes double NOTs below the root.
		removeNotNot(getRootNode());
		// move NOT on top into the leaf
		if (btnRoot instanceof BTreeInnerNode
				&& btnRoot.getOp() == NOT
				&& btnRoot.getLeft() instanceof BTreeLeaf) {
			// A NOT over a leaf at the root is dropped and the leaf's operator is negated instead,
			// e.g. NOT(a = 1) becomes a <> 1.
			btnRoot = btnRoot.getLeft();
			btnRoot.setExp(spinOperator(btnRoot.getExp()));
		}
		// Does the same for NOTs over leaves below the root.
		spinOperatorsInTree(getRootNode());
	}

	/**
	 * Resolve the OR-combinations into the tree with NOT and AND.
	 * 
	 * @param tmpNode
	 *            current node of the runthrough
	 */
	private void orToNotAndNot(BTreeNode tmpNode) {
		// The left subtree is handled first, so an OR child is rewritten only after its own
		// children were.
		if (tmpNode instanceof BTreeInnerNode && tmpNode.getLeft() != null) {
			orToNotAndNot(tmpNode.getLeft());
		}
		// A left child that is OR is turned into an AND over two new NOT nodes, and a new NOT is
		// put between this node and it.
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getLeft().getOp() == OR) {
			BTreeNode btnTmpLe = new BTreeInnerNode(NOT);
			btnTmpLe.setLeft(tmpNode.getLeft().getLeft());
			BTreeNode btnTmpRi = new BTreeInnerNode(NOT);
			btnTmpRi.setLeft(tmpNode.getLeft().getRight());
			tmpNode.getLeft()
					.setLeft(btnTmpLe);
			tmpNode.getLeft()
					.setRight(btnTmpRi);
			tmpNode.getLeft().setOp(AND);
			BTreeNode tmp = new BTreeInnerNode(NOT);
			tmp.setLeft(tmpNode.getLeft());
			tmpNode.setLeft(tmp);
		}
		// Same rewrite for the right child; NOT nodes are skipped because they have no right
		// child.
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getOp() != NOT
				&& tmpNode.getRight().getOp() == OR) {
			BTreeNode btnTmpLe = new BTreeInnerNode(NOT);
			btnTmpLe.setLeft(tmpNode.getRight().getLeft());
			BTreeNode btnTmpRi = new BTreeInnerNode(NOT);
			btnTmpRi.setLeft(tmpNode.getRight().getRight());
			tmpNode.getRight()
					.setLeft(btnTmpLe);
			tmpNode.getRight()
					.setRight(btnTmpRi);
			tmpNode.getRight().setOp(AND);
			BTreeNode tmp = new BTreeInnerNode(NOT);
			tmp.setLeft(tmpNode.getRight());
			tmpNode.setRight(tmp);
		}
		// Recursion into the right subtree, again only for nodes that have a right child.
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getOp() != NOT
				&& tmpNode.getRight() != null) {
			orToNotAndNot(tmpNode.getRight());
		}
	}

	/**
	 * Remove two NOT if they follow each other.
	 * 
	 * @param tmpNode
	 *            current node of the runthrough
	 */
	private void removeNotNot(BTreeNode tmpNode) {
		// Removes NOT(NOT(X)) below the given node, depth first from the left.
		if (tmpNode instanceof BTreeInnerNode && tmpNode.getLeft() != null) {
			removeNotNot(tmpNode.getLeft());
		}
		// remove double NOT below this node
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getLeft().getOp() == NOT
				&& tmpNode.getLeft()
						.getLeft().getOp() == NOT) {
			// The left child is a NOT whose operand is a NOT, so the grandchild's operand takes
			// the left slot.
			tmpNode
					.setLeft(tmpNode.getLeft().getLeft().getLeft());
		}
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getOp() != NOT
				&& tmpNode.getRight().getOp() == NOT
				&& tmpNode.getRight()
						.getLeft().getOp() == NOT) {
			// Same collapse for the right child, only on binary nodes.
			tmpNode
					.setRight(tmpNode.getRight().getLeft().getLeft());
		}
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getOp() != NOT
				&& tmpNode.getRight() != null) {
			removeNotNot(tmpNode.getRight());
		}
	}

	/**
	 * Runthrough all nodes and remove outer NOT.
	 * 
	 * @param tmpNode
	 *            current node of the runthrough
	 */
	private void spinOperatorsInTree(BTreeNode tmpNode) throws ParseException {
		// Replaces each NOT sitting directly on a leaf with the leaf itself, its operator negated.
		if (tmpNode instanceof BTreeInnerNode && tmpNode.getLeft() != null) {
			spinOperatorsInTree(tmpNode.getLeft());
		}
		// move NOT above a leaf into the leaf
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getLeft().getOp() == NOT
				&& tmpNode.getLeft().getLeft() instanceof BTreeLeaf) {
			// The leaf moves up into the NOT's slot and spinOperator negates its expression.
			tmpNode
					.setLeft(tmpNode.getLeft().getLeft());
			tmpNode.getLeft().setExp(
					spinOperator(tmpNode.getLeft().getExp()));
		}
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getOp() != NOT
				&& tmpNode.getRight().getOp() == NOT
				&& tmpNode.getRight().getLeft() instanceof BTreeLeaf) {
			// Same for the right child of a binary node.
			tmpNode
					.setRight(tmpNode.getRight().getLeft());
			tmpNode.getRight().setExp(
					spinOperator(tmpNode.getRight().getExp()));
		}
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getOp() != NOT
				&& tmpNode.getRight() != null) {
			spinOperatorsInTree(tmpNode.getRight());
		}
	}

	/**
	 * Spins the operator in the expression to the opposite.
	 * 
	 * @param exp
	 *            expression including operator to change
	 * @return changed expression
	 * @exception ParseException
	 *            when this operator is not known
	 */
	private ValueExp spinOperator(ValueExp exp) throws ParseException {
		// veReturn refers to the same object, so the passed expression is changed in place and
		// also returned.
		ValueExp veReturn = exp;
		
		// Each operator becomes its complement: = and <> swap, <= becomes >, >= becomes <, <
		// becomes >=, > becomes <=, and IS and IS NOT swap.
		if (exp.getOpExp().getExpression().trim().equals("=")) {
			veReturn.setOpExp(new IdentExp("<>"));
		} else if (exp.getOpExp().getExpression().trim().equals("<>")) {
			veReturn.setOpExp(new IdentExp("="));
		} else if (exp.getOpExp().getExpression().trim().equals("<=")) {
			veReturn.setOpExp(new IdentExp(">"));
		} else if (exp.getOpExp().getExpression().trim().equals(">=")) {
			veReturn.setOpExp(new IdentExp("<"));
		} else if (exp.getOpExp().getExpression().trim().equals("<")) {
			veReturn.setOpExp(new IdentExp(">="));
		} else if (exp.getOpExp().getExpression().trim().equals(">")) {
			veReturn.setOpExp(new IdentExp("<="));
		} else if (exp.getOpExp().getExpression().trim().equalsIgnoreCase("IS")
				|| exp.getOpExp().getExpression().trim().equalsIgnoreCase("IS NOT")) {
			// Compared after trimming and ignoring case, so "is not" is matched as well.
			if (exp.getOpExp().getExpression().trim().equalsIgnoreCase("IS NOT")) {
				veReturn.setOpExp(new IdentExp("IS"));
			} else {
				veReturn.setOpExp(new IdentExp("IS NOT"));
			}
		} else {
			// Any other operator text cannot be negated and stops the rewrite.
			throw new ParseException(
					"error unknown operator in expression: "
							+ exp);
		}
		
		// The returned value is the argument object.
		return veReturn;
	}
	
	/**
	 * Run through tree and test if the expressions are true.
	 * 
	 * @param vIns
	 *            set of instances extracted from the cimom
	 * @param htAliases
	 *            set with aliases used in query
	 * @return a set of all instances matching the query
	 * @exception ParseException
	 *                when the query is malformed
	 */
	public Vector applyTree(Vector vIns, Hashtable htAliases)
			throws ParseException {
		System.err.println("applyTree() reached...");
		// A null alias table is replaced by an empty one so the alias lookups need no null checks.
		if (htAliases == null) {
			htAliases = new Hashtable();
		}
		// Stored so the NOT step in useTree can take complements against the full set.
		vAllIns = vIns;
		// A tree that is only one leaf is evaluated directly and its set is pushed where
		// testEnumerationOnInstances expects the result.
		if (getRootNode() instanceof BTreeLeaf) {
			Vector vTmpLe = compareExpressionWithInstances(getRootNode()
					.getExp(), vAllIns, htAliases);
			stEnumStack.push(vTmpLe);
		} else {
			// useTree leaves the root's instance set on top of stEnumStack.
			useTree(getRootNode());
		}
		// Pops that set and filters it by the properties the condition referred to.
		return testEnumerationOnInstances();
	}

	/**
	 * Compare the fields in a instance with a value.
	 * 
	 * @param exp
	 *            compined Expression of identifier/operator/value
	 * @param vIns
	 *            set of instances extracted from the cimom
	 * @param htAliases
	 *            set with aliases used in query
	 * @return a set of all instances matching the expression/query
	 * @exception ParseException
	 *                when the query is malformed
	 */
	private Vector compareExpressionWithInstances(ValueExp exp, Vector vIns,
			Hashtable htAliases) throws ParseException {
		// Returns the instances, in input order, for which the leaf's comparison holds.
		System.err.println("compareExpressionWithInstances() reached");
		Vector vTmp = new Vector();
		if (htAliases == null) {
			htAliases = new Hashtable();
		}
		// Records the leaf's property name in vPropertiesWhere at most once for this call.
		boolean bIdentSaved = false;
		for (int j = 0; j < vIns.size(); j++) {
			CIMInstance ci = (CIMInstance) vIns.elementAt(j);
			CIMProperty cp = null;
			int type = -1;
			String strPropValue = null,
			 strQueryValue = exp.getValueExp().getExpression();
			Token tok;
			// The operator text is classified again by checkExp to get the type code that
			// compareValues switches on.
			int iOperator = mgr.checkExp(exp.getOpExp()
					.getExpression()).getTokenType();

			// A name that is an alias is translated to the property it stands for before the
			// lookup.
			if (htAliases.containsKey(exp.getIdentExp().getExpression())) {
				cp = ci.getProperty((String) htAliases.get(exp
						.getIdentExp().getExpression()));
				if (!bIdentSaved) {
					vPropertiesWhere.addElement(htAliases.get(exp
							.getIdentExp().getExpression()));
					bIdentSaved = true;
				}
			} else {
				cp = ci.getProperty(exp.getIdentExp().getExpression());
				if (!bIdentSaved) {
					vPropertiesWhere.addElement(exp.getIdentExp()
							.getExpression());
					bIdentSaved = true;
				}
			}
			
			// The leaf's identifier picks the left value: a property value, the class name for
			// __CLASS, or the superclass for __SUPERCLASS.
			tok = mgr.checkExp(exp.getIdentExp().getExpression());
			if (tok.getTokenType() == IDENTIFIER) {
				if (cp != null && cp.getValue() != null) {
					// The property value is read as a String; a missing property or value gives
					// null.
					strPropValue = (String) cp.getValue().getValue();
				} else {
					strPropValue = null;
				}
				// type stays -1 when the property or its value is missing
				if (cp != null && cp.getValue() != null
						&& cp.getValue().getType() != null) {
					// A missing type leaves -1, which compareValues treats as a missing value.
					type = cp.getValue().getType().getType();
				}
				if (compareValues(strPropValue, strQueryValue, type,
						iOperator)) {
					vTmp.addElement(ci);
				}
			} else if (tok.getTokenType() == CLASS) {
				// The class name is always compared as a string.
				type = CIMDataType.STRING;
				strPropValue = ci.getClassName();
				if (compareValues(strPropValue, strQueryValue, type,
						iOperator)) {
					vTmp.addElement(ci);
				}
			} else if (tok.getTokenType() == SUPERCLASS) {
				type = CIMDataType.STRING;
				// The superclass is fetched through the parser for each instance.
				strPropValue = parser.getSuperclassFromCIMOM(
						ci, parser.getClient());
				if (strPropValue == null) {
					// a top class: compared as a missing value
					type = -1;
				}
				if (compareValues(strPropValue, strQueryValue, type,
						iOperator)) {
					vTmp.addElement(ci);
				}
			} else {
				// Any other token in the identifier position is rejected.
				throw new ParseException(
						"there is an unsupported expression behind WHERE: "
								+ tok.getTokenValue());
			}
		}
		return vTmp;
	}

	/**
	 * Compare values run over the tree and they compare it if it is possible.
	 * 
	 * 
	 * @param tmpNode
	 *            a node from the tree
	 * @exception ParseException
	 *                when the query is malformed
	 */
	private void useTree(BTreeNode tmpNode) throws ParseException {

		// Post-order walk: the children are evaluated before this node, so inner children have
		// pushed their sets by the time this node runs.
		if (tmpNode instanceof BTreeInnerNode && tmpNode.getLeft() != null) {
			useTree(tmpNode.getLeft());
		}
		if (tmpNode instanceof BTreeInnerNode
				&& tmpNode.getOp() != NOT
				&& tmpNode.getRight() != null) {
			useTree(tmpNode.getRight());
		}

		// handling for AND/NOT
		if (tmpNode.getOp() == NOT) {
			Vector vTmp = new Vector();
			if (!stEnumStack.empty()) {
				Vector vTmpStack = (Vector) stEnumStack.pop();
				for (int j = 0; j < vAllIns.size(); j++) {
					CIMInstance ciAll = (CIMInstance) vAllIns.elementAt(j);
					boolean bInsInBoth = false;
					for (int k = 0; k < vTmpStack.size(); k++) {
						CIMInstance ciTmp = (CIMInstance) vTmpStack
								.elementAt(k);
						// Membership is decided by identical toString output, not by object
						// identity.
						if (ciAll.toString().equals(ciTmp.toString()))
							bInsInBoth = true;
					}
					if (!bInsInBoth) {
						vTmp.addElement(ciAll);
					}
				}
				stEnumStack.push(vTmp);
			} else {
				throw new ParseException(
						"NOT: the enumeration stack should not be empty");
			}
		} else if (tmpNode.getOp() != NOT
				&& (tmpNode.getLeft() instanceof BTreeLeaf)
				&& (tmpNode.getRight() instanceof BTreeLeaf)) {
			// Aliases come from the SELECT list when it exists, otherwise an empty table is used.
			Hashtable aliases = null;
			if (parser.getQuery().getSelectExp() != null) {
				aliases = parser.getQuery().getSelectExp().getSelectList()
						.getAliases();
			} else {
				aliases = new Hashtable();
			}
			Vector vTmpLe = compareExpressionWithInstances(tmpNode.getLeft()
					.getExp(), vAllIns, aliases);
			Vector vTmpRi = compareExpressionWithInstances(tmpNode.getRight()
					.getExp(), vAllIns, aliases);
			// Every binary node is evaluated as intersection; after simplifyTree an OR is carried
			// as NOT over an AND of negations.
			Vector vTmpBoth = compareTwoEnumerations(vTmpLe, vTmpRi);
			stEnumStack.push(vTmpBoth);
		} else if (tmpNode.getOp() != NOT
				&& (tmpNode.getLeft() instanceof BTreeInnerNode)
				&& (tmpNode.getRight() instanceof BTreeLeaf)) {
			// The right child is a leaf, which pushes nothing, so the set on top belongs to the
			// left inner child.
			Vector vTmpLe = null;
			if (!stEnumStack.empty()) {
				vTmpLe = (Vector) stEnumStack.pop();
			} else {
				throw new ParseException(
						"AND with one right leaf: the enumeration stack should not be empty");
			}
			// Leaf children are evaluated here directly against vAllIns.
			Vector vTmpRi = compareExpressionWithInstances(tmpNode.getRight()
					.getExp(), vAllIns, parser.getQuery().getSelectExp()
					.getSelectList().getAliases());
			Vector vTmpBoth = compareTwoEnumerations(vTmpLe, vTmpRi);
			stEnumStack.push(vTmpBoth);
		} else if (tmpNode.getOp() != NOT
				&& (tmpNode.getLeft() instanceof BTreeLeaf)
				&& (tmpNode.getRight() instanceof BTreeInnerNode)) {
			Vector vTmpLe = compareExpressionWithInstances(tmpNode.getLeft()
					.getExp(), vAllIns, parser.getQuery().getSelectExp()
					.getSelectList().getAliases());
			// The left leaf is evaluated here and the right inner child's set is popped.
			Vector vTmpRi = null;
			if (!stEnumStack.empty()) {
				vTmpRi = (Vector) stEnumStack.pop();
			} else {
				throw new ParseException(
						"AND with one left leaf: the enumeration stack should not be empty");
			}
			Vector vTmpBoth = compareTwoEnumerations(vTmpLe, vTmpRi);
			stEnumStack.push(vTmpBoth);
		} else if (tmpNode.getOp() != NOT
				&& (tmpNode.getLeft() instanceof BTreeInnerNode)
				&& (tmpNode.getRight() instanceof BTreeInnerNode)) {
			// Both children pushed a set and the right child's is on top; intersection gives the
			// same members whichever set is called left.
			Vector vTmpLe = null;
			Vector vTmpRi = null;
			if (!stEnumStack.empty()) {
				vTmpLe = (Vector) stEnumStack.pop();
			} else {
				throw new ParseException(
						"AND without leaf: the enumeration stack should not be empty for left");
			}
			if (!stEnumStack.empty()) {
				vTmpRi = (Vector) stEnumStack.pop();
			} else {
				throw new ParseException(
						"AND without leaf: the enumeration stack should not be empty for right");
			}
			Vector vTmpBoth = compareTwoEnumerations(vTmpLe, vTmpRi);
			stEnumStack.push(vTmpBoth);
		}
	}

	/**
	 * Compares the instances of two enumarations from the applyTree-method and
	 * give the common enumeration back.
	 * 
	 * @param le
	 *            first enumeration
	 * @param ri
	 *            second enumeration
	 * @return new enumeration including the intersection of the two input
	 *         enumerations
	 */
	private Vector compareTwoEnumerations(Vector le, Vector ri) {
		System.err.println("compareTwoEnumerations() reached...");
		// Keeps each element of le that has a toString match in ri, in le's order; the inner loop
		// stops at the first match, so each element of le is added at most once.
		Vector vTmpBoth = new Vector();
		for (int j = 0; j < le.size(); j++) {
			CIMInstance ciLe = (CIMInstance) le.elementAt(j);
			for (int k = 0; k < ri.size(); k++) {
				CIMInstance ciRi = (CIMInstance) ri.elementAt(k);
				if (ciLe.toString().equals(ciRi.toString())) {
					vTmpBoth.addElement(ciLe);
					break;
				}
			}
		}
		return vTmpBoth;
	}

	/**
	 * Test on the last set(enumeration) on stack on the instances to give the
	 * enumeration back only with instances including all properties from the
	 * where clause.
	 * 
	 * @return a set of all instances matching the query and including all
	 *         properties from the where clause
	 * @exception ParseException
	 *                when the stack is emtpy
	 */
	private Vector testEnumerationOnInstances() throws ParseException {
		System.err.println("testEnumerationOnInstances() reached...");
		Vector vTmp = null;
		Vector vReturn = new Vector();
		// The set on top is the result for the root of the tree.
		if (!stEnumStack.empty()) {
			vTmp = (Vector) stEnumStack.pop();
		} else {
			throw new ParseException(
					"get result from apply tree: enumeration stack should not be empty");
		}

		for (int j = 0; j < vTmp.size(); j++) {
			CIMInstance ci = (CIMInstance) vTmp.elementAt(j);
			CIMProperty cp = null;
			boolean bInstanceHasProperty = true;
			// Every property name collected from evaluated leaves must exist on the instance;
			// __CLASS and __SUPERCLASS are skipped because they are not properties.
			for (int i = 0; i < vPropertiesWhere.size(); i++) {
				cp = ci.getProperty((String) vPropertiesWhere.elementAt(i));
				if (cp == null
						&& !((String) vPropertiesWhere.elementAt(i))
								.equalsIgnoreCase("__CLASS") && !((String) vPropertiesWhere
								.elementAt(i)).equalsIgnoreCase("__SUPERCLASS"))
					bInstanceHasProperty = false;
			}
			// Only instances that passed every property check are returned.
			if (bInstanceHasProperty) {
				vReturn.addElement(ci);
			}
		}
		return vReturn;
	}

	/**
	 * Compare two values with their datatype and operator.
	 * 
	 * @param propVal
	 *            first value as a string
	 * @param queryVal
	 *            second value as a string
	 * @return true if the comparison with the operator holds
	 * @exception ParseException
	 *            for an unsupported datatype
	 */
	private boolean compareValues(String propVal, String queryVal,
			int datatype, int op) throws ParseException {

		// Surrounding quotes are removed, so a query value written as "abc" in quotes is compared
		// as abc.
		if (queryVal.startsWith("\"") && queryVal.endsWith("\"")) {
			queryVal = queryVal.substring(1, queryVal.length() - 1);
		}

		if (queryVal != null) {
			// A NULL query value matches on presence alone: IS matches a missing value and a NOT
			// code matches a present one.
			if (queryVal.equalsIgnoreCase("NULL")) {
				if (op == IS && propVal == null) {
					return true;
				} else if (op == NOT && propVal != null) {
					return true;
				} else
					return false;
			} else if (datatype == -1) {
				// Type -1 means the property, its value or a superclass was missing; only the NE
				// operator matches then, e.g. a <> 5 holds for an instance without a value for a.
				if (op == NE && propVal == null) {
					return true;
				} else
					return false;
			} else if (datatype == 1 || datatype == 2 || datatype == 3
					|| datatype == 4 || datatype == 5 || datatype == 6
					|| datatype == 7 || datatype == 8) {
				// integer types
				long lPropVal = 0, lQueryVal = 0;
				// Codes 1 to 8 are compared as long values, e.g. property "42" with GT against "7"
				// gives true; text that does not parse is reported as a ParseException.
				try {
					lPropVal = new Long(propVal).longValue();
					lQueryVal = new Long(queryVal).longValue();
				} catch (NumberFormatException ne) {
					throw new ParseException(
							"an integer property can only be compared with a integer value: "
									+ queryVal + "\n" + ne);
				}
				if ((op == NE && lPropVal != lQueryVal)
						|| (op == EQ && lPropVal == lQueryVal)
						|| (op == LT && lPropVal < lQueryVal)
						|| (op == GT && lPropVal > lQueryVal)
						|| (op == LE && lPropVal <= lQueryVal)
						|| (op == GE && lPropVal >= lQueryVal)) {
					return true;
				} else
					return false;
			} else if (datatype == CIMDataType.STRING || datatype == 13 || datatype == 14) {
				// string/char types
				int iCompare = propVal.compareTo(queryVal);
				// Strings compare with String.compareTo, which is case sensitive and
				// lexicographic, so "apple" LT "banana" holds.
				if ((op == NE && iCompare != 0)
						|| (op == EQ && iCompare == 0)
						|| (op == LT && iCompare < 0)
						|| (op == GT && iCompare > 0)
						|| (op == LE && iCompare <= 0)
						|| (op == GE && iCompare >= 0)) {
					return true;
				} else
					return false;
			} else if (datatype == CIMDataType.BOOLEAN) {
				// boolean type
				if ((op == IS && propVal.equalsIgnoreCase("TRUE"))
						&& queryVal.equalsIgnoreCase("TRUE")
						|| (op == NOT && !propVal.equalsIgnoreCase("TRUE"))
						&& queryVal.equalsIgnoreCase("TRUE")
						|| (op == IS && propVal.equalsIgnoreCase("FALSE"))
						&& queryVal.equalsIgnoreCase("FALSE")
						|| (op == NOT && !propVal.equalsIgnoreCase("FALSE"))
						&& queryVal.equalsIgnoreCase("FALSE")
						|| (op == IS && propVal.equalsIgnoreCase("UNKNOWN"))
						&& queryVal.equalsIgnoreCase("UNKNOWN")
						|| (op == NOT && !propVal.equalsIgnoreCase("UNKNOWN"))
						&& queryVal.equalsIgnoreCase("UNKNOWN")) {
					// For booleans, IS matches when the stored word equals TRUE, FALSE or UNKNOWN
					// as in the query, ignoring case, and NOT matches when it differs; stored
					// "false" with IS TRUE gives false.
					return true;
				} else
					return false;
			} else if (datatype == 11 || datatype == 12) {
				// real types
				double dPropVal = 0, dQueryVal = 0;
				// Codes 11 and 12 are compared as double values.
				try {
					// parse strings to double
					dPropVal = new Double(propVal).doubleValue();
					dQueryVal = new Double(queryVal).doubleValue();
				} catch (NumberFormatException ne) {
					throw new ParseException(
							"an real property can only be compared with a real value: "
									+ queryVal + "\n" + ne);
				}

				if ((op == NE && dPropVal != dQueryVal)
						|| (op == EQ && dPropVal == dQueryVal)
						|| (op == LT && dPropVal < dQueryVal)
						|| (op == GT && dPropVal > dQueryVal)
						|| (op == LE && dPropVal <= dQueryVal)
						|| (op == GE && dPropVal >= dQueryVal)) {
					return true;
				} else
					return false;
			}
		} else
			return false;
		// Reached when the type code matches none of the handled groups.
		throw new ParseException("invalid datatype by: " + queryVal);
	}

	/**
	 * Gets the root node from tree.
	 * 
	 * @return root node
	 */
	public BTreeNode getRootNode() {
		// After construction this is the simplified tree that applyTree evaluates.
		return btnRoot;
	}
}
