/*
 * Compiles a filter's where clause into a flat list of operations and then evaluates that list as
 * a small stack machine of booleans. The recursive-descent methods, from parseWhere down to
 * rowValueConstr, read tokens from the inherited tokenizer and append Compare and AndOrNot
 * operations through addInstr. They share parser state in fields such as op, oper and scope. Each
 * AND chain or OR chain gets a fresh scope number from pcAbsSeq, and its short-circuit jumps
 * target a Nop carrying that number. execute() then runs the list with the stk stack and the
 * stkLast top-of-stack cache, so parseWhere must succeed before execute is called.
 */
package org.ralraria.wbemcmd.indication;

import java.util.Stack;
import java.util.Vector;

/**
 * Parses a filter's where clause into a list of instructions and
 * executes them against the identifier values of the subclass.
 *
 * Filter ::= SearchCondition EOF 
 * SearchCondition ::= BooleanCondition
 * BooleanCondition ::= BooleanTerm { tkOr BooleanTerm }... 
 * BooleanTerm ::= BooleanFactor { tkAnd BooleanFactor }... 
 * BooleanFactor ::= [tkNot] BooleanTest 
 * BooleanTest ::= BooleanPrimary [tkIs [tkNot] TruthValue] 
 * BooleanPrimary ::= Predicate | tkOpenParen search_condition tkCloseParen 
 * Predicate ::= CompPredicate 
 * CompPredicate ::= RowvalueConstructor CompOp RowValueContructor 
 * 
 * RowValueConstr ::= Identifier [ tkPeriod Identifier ]... 
 *	::= NumericLiteral 
 *	::= StringLiteral 
 *	::= TruthValue 
 * NullPredicate ::= tkIs [tkNot] tkNull 
 * CompOp ::= tkEquals | tkNotEquals |tkLessThan | tkGreaterThan | tkLessThanOrEquals | tkGreaterThanOrEquals | tkIsa | tkIs
 * NumericLiteral ::= [+|-]Digit[Digit]... 
 * TruthValue ::= tkTrue|tkFalse 
 * Digit ::= 0|1|2|3|4|5|6|7|8|9
 */
abstract class IndFilter extends IndFilterTokenizer {
	/**
	 * Debug switches: when set, parser entry, each appended instruction and each executed step are
	 * printed to standard error.
	 */
	static boolean traceEntry = false;
	static boolean traceInstrAdd = false;
	static boolean traceExecution = false;
	/**
	 * Comparison code left by compOp and read by compPredicate when it builds the Compare.
	 */
	int oper = 0;
	int operand = 0;
	/**
	 * Signed value of the last numeric literal parsed by numExpr.
	 */
	long opNum = 0L;
	/**
	 * Most recent operand built by rowValueConstr; it is overwritten by the next call.
	 */
	Operand op = null;
	Vector gvOp = new Vector(8);
	/**
	 * Compiled program, created lazily by addInstr; it stays null until the first instruction is
	 * added.
	 */
	Vector instr = null;
	Stack stk = null;
	/**
	 * Cached top of stk, kept in step by push and pop, so conditional jumps can test the current
	 * value without popping it.
	 */
	Boolean stkLast = null;
	/**
	 * Scope counter that is only ever incremented, once per booleanTerm or booleanCondition call,
	 * so every Nop jump target in one filter gets a distinct number.
	 */
	int pcAbsSeq = 0;
	/**
	 * Scope number of the term or condition being parsed; Compare and Not store it only for
	 * tracing, because jumps match Nops alone.
	 */
	int scope = 0;
	
	/**
	 * Subclasses supply an identifier's current value, or throw when the identifier is unknown.
	 */
	abstract Operand getIdentValue(Operand identifier) throws IndIdentNotFoundException;
	/**
	 * Opcodes for the no-op jump target and the jump variants; AndOrNot also uses the inherited
	 * tkAnd, tkOr and tkNot codes.
	 */
	final static int tvNop = 43;
	final static int tvAndJmpFalse = 44;
	final static int tvOrJmpTrue = 45;
	final static int tvJmpIfTrue = 46;
	final static int tvJmpIfFalse = 47;
	/**
	 * Compare opcodes, set by compOp from the parsed operator tokens.
	 */
	final static int toEquals = 65;
	final static int toNotEquals = 66;
	final static int toLessThan = 67;
	final static int toGreaterThan = 68;
	final static int toLessThanOrEquals = 69;
	final static int toGreaterThanOrEquals = 70;
	final static int toIsa = 71;
	final static int toIs = 72;

	/**
	 * Used only for traces and dumps; toIs has no entry here, so it prints as "??".
	 */
	String getCmpCode(int o) {
		switch (o) {
			case toEquals: return "eq";
			case toNotEquals: return "neq";
			case toLessThan: return "lt";
			case toGreaterThan: return "gt";
			case toLessThanOrEquals: return "lte";
			case toGreaterThanOrEquals: return "gte";
			case toIsa: return "isa";
			default: return "??";
		}
	}

	/**
	 * One program step: execute returns 0 to fall through to the next step, or a positive scope
	 * number to jump forward to that scope's Nop.
	 */
	abstract private class Operation {
		public int opc;
		public int seq;
		String comment;
		abstract int execute() throws IndInvVarException;
		public abstract String toString();

		void setOpc(int o) {
			this.opc = o;
		}
	};

	private class Compare extends Operation {
		Operand op1;
		Operand op2;

		Compare(int o, Operand o1, Operand o2, int s) {
			seq = s;
			opc = o;
			op1 = o1;
			op2 = o2;
		}

		/**
		 * Pushes exactly one boolean; an unresolvable identifier becomes IndInvVarException, which
		 * makes the whole evaluation return false.
		 */
		int execute() throws IndInvVarException {
			Operand o1 = null;
			Operand o2 = null;
			try {
				// identifier operands (type 16) are resolved to their values
				if (opc == toIsa) {
					o1 = (op1.type == 16)
						? op1.getValue()
						: op1;
					o2 = op2;
				} else {
					o1 = (op1.type == 16)
						? op1.getValue()
						: op1;
					o2 = (op2.type == 16)
						? op2.getValue()
						: op2;
				}
			} catch(IndIdentNotFoundException e) {
				throw new IndInvVarException(e.var);
			}
			if (traceExecution) {
				System.err.println("execute compare "+getCmpCode(opc)+" "+o1.toString()+","+o2.toString()+" ("+seq+")");
			}
			// IS is treated the same as equality, while <= and >= are computed as the negation of
			// greater and less.
			switch (opc) {
				case toEquals:
				case toIs: {
					push(o1.equals(o2));
				} break;
				case toNotEquals: {
					push(!o1.equals(o2));
				} break;
				case toLessThan: {
					push(o1.less(o2));
				} break;
				case toGreaterThan: {
					push(o1.greater(o2));
				} break;
				case toLessThanOrEquals: {
					push(!o1.greater(o2));
				} break;
				case toGreaterThanOrEquals: {
					push(!o1.less(o2));
				} break;
				// ISA compares the left value's type name with the literal text of the right
				// operand, which is never resolved.
				case toIsa: {
					push(o1.getType().equals(o2.toString()));
				} break;
			}
			return 0;
		}

		public String toString() {
			String str = new String("Compare "+getCmpCode(opc)+" ") ;
			str = str.concat(op1.toString()+","+op2.toString()+" ("+seq+")\n");
			return str;
		}
	};

	/**
	 * Boolean connectives, NOT, the conditional jumps and the Nop jump target, all working on the
	 * shared stack.
	 */
	private class AndOrNot extends Operation {

		AndOrNot(int o, int s) {
			seq = s;
			opc = o;
			comment = null;
			if (traceEntry)
				System.err.println("...   AndOrNot - "+o);
		}

		AndOrNot(int o, String c, int s){
			seq = s;
			opc = o;
			comment = c;
		}

		/**
		 * NOT pops one value, And and Or pop two, and the jump opcodes only inspect stkLast.
		 */
		int execute() {
			boolean o1, o2;
			boolean rs;
			if (traceExecution)
				switch (opc) {
					case tkAnd:
						System.err.println( "execute And");
						break;
					case tkOr:
						System.err.println( "execute Or");
						break;
					case tkNot:
						System.err.println( "execute Not");
						break;
					case tvNop:
						System.err.println( "execute Nop "+seq);
						return 0;
					case tvAndJmpFalse:
						System.err.println( "execute AndJmpFalse "+seq);
						break;
					case tvOrJmpTrue:
						System.err.println( "execute OrJmpTrue "+seq);
						break;
					case tvJmpIfTrue:
						System.err.println( "execute JmpIfTrue "+seq);
						break;
					case tvJmpIfFalse:
						System.err.println( "execute JmpIfFalse "+seq);
						break;
				}
			switch (opc) {
				case tvNop:
					return 0;
				// The tested value is left on the stack, so after a jump it becomes the result of
				// the whole skipped scope.
				case tvJmpIfTrue:
					return stkLast.booleanValue() ? seq : 0;
				case tvJmpIfFalse:
					return !stkLast.booleanValue() ? seq : 0;
				default:
					// The right operand is popped first, because it was pushed last.
					o2 = pop();
					if (opc == tkNot) {
						push(!o2);
						return 0;
					}
					o1 = pop();
					switch (opc) {
						case tkAnd: {
							push(o1 & o2);
						} break;
						case tkOr: {
							push(o1 | o2);
						} break;
						case tvAndJmpFalse: {
							push(rs = o1|o2);
							return !rs ? seq : 0;
						}
						case tvOrJmpTrue: {
							push(rs = o1|o2);
							return rs ? seq : 0;
						}
					}
					return 0;
			}
		}

		public String toString() {
			switch (opc) {
				case tvJmpIfTrue:
					return "JmpIfTrue "+seq+"\n";
				case tvJmpIfFalse:
					return "JmpIfFalse "+seq+"\n";
				case tvAndJmpFalse:
					return "AndJmpFalse "+seq+"\n";
				case tvOrJmpTrue:
					return "OrJmpTrue "+seq+"\n";
				case tkAnd:
					return "And\n";
				case tkOr:
					return "Or\n";
				case tkNot:
					return "Not\n";
				case tvNop:
					return "Nop ("+comment+" "+seq+")\n";
			}
			return "??\n";
		}
	};

	/**
	 * Runs the program once for the current identifier values; the stack is cleared first, so
	 * repeated calls are independent.
	 */
	boolean execute() {
		int pc = 0;
		int last = this.instr.size();
		if (this.stk == null)
			this.stk = new Stack();
		Operation o;
		this.stk.clear();
		try {
			while (pc < last) {
				o = (Operation)this.instr.elementAt(pc);
				if (traceExecution)
					System.err.print(pc+": ");
				int rs = o.execute();
				// Scans forward from the jumping instruction to the Nop with this scope number;
				// that Nop then runs as a no-op, and if none is found the program ends.
				if (rs > 0) {
					// jump forward to the Nop that closes the scope rs
					while (pc < last) {	
						o = (Operation)this.instr.elementAt(pc);
						if (o.opc == tvNop && o.seq == rs) {
							break;
						}
						pc++;
					}
				} else
					pc++;
			}
		} catch (IndInvVarException v) {
			System.err.println("--- Invalid var: "+v);
			return false;
		}
		// A well-formed program leaves one value; otherwise the top is still returned after a
		// warning, and an empty stack makes Stack.pop throw EmptyStackException.
		if (this.stk.size() == 1) {
			return pop();
		} else {
			System.err.println("--- Stack problem - size: "+stk.size());
			return pop();
		}
	}

	void push(boolean tf) {
		if (traceExecution)
			System.err.println( "\tpush: "+tf);
		stkLast = new Boolean(tf);
		this.stk.push(stkLast);
	}

	/**
	 * After removal, stkLast is refreshed to the new top, or null when the stack is empty.
	 */
	boolean pop() {
		Boolean tf = (Boolean)this.stk.pop();
		if (stk.size() > 0) {
			stkLast = (Boolean)this.stk.peek();
		} else
			stkLast = null;
		return tf ;
	}

	/**
	 * Lists the source clause and then every instruction prefixed with its index, for debugging.
	 */
	public String toString() {
		int pc = 0;
		int last = 0;
		String str = new String("--- IndFilter Instruction Dump ---\n");
		if (this.instr != null) {
			last = this.instr.size();
			str = str.concat(clause+"\n");
			while (pc < last) {
				str = str.concat(pc+": "+((Operation)this.instr.elementAt(pc)).toString());
				pc++;
			}
			return str;
		} else
			return str;
	}

	void addInstr(Operation o){
		if (instr == null) {
			instr = new Vector(4);
		}
		instr.addElement(o);
		if (traceInstrAdd)
			System.err.print( "--- "+o.toString());
	}

	boolean stringExpr() {
		int tv = getTokenAndType();
		if (tv == tkString) {
			return true;
		} else {
			retToken();
			return false;
		}
	}

	/**
	 * An optional sign token is folded into the value, so "-" followed by "12" sets opNum to -12;
	 * without a literal, one token is handed back.
	 */
	boolean numExpr() {
		int tv = getTokenAndType();
		boolean negative = false;
		if (tv == tkMinus || tv == tkPlus) {
			negative = (tv == tkMinus);
			tv = getTokenAndType();
		}
		if (tv == tkNumLiteral) {
			if (negative)
				this.opNum = -Long.parseLong(this.token);
			else
				this.opNum = Long.parseLong(this.token);
			return true;
		} else {
			retToken();
			return false;
		}
	}

	/**
	 * Builds op from an identifier path, a number, a string or a truth value, in that order of
	 * attempts; anything else throws.
	 */
	boolean rowValueConstr() throws IndWqlParsingException {
		this.operand = 0;
		int tv = getTokenAndType();
		if (tv == tkIdentifier) {
			this.op = new Operand(16, token);
			this.operand = 16;
			tv = getTokenAndType();
			// Dotted paths such as a.b.c keep extending the same identifier operand; a period
			// followed by a non-identifier returns false, which callers ignore.
			while (tv == tkPeriod) {
				tv = getTokenAndType();
				if (tv != tkIdentifier) {
					return false;
				}
				op.addComp(token);
				tv = getTokenAndType();
			}
			retToken();
			return true;
		}
		retToken();
		if (numExpr()) {
			this.operand = tkNumLiteral;
			this.op = new Operand(tkNumLiteral, opNum);
			return true;
		}
		if (stringExpr()) {
			this.operand = tkString;
			this.op = new Operand(tkString, token);
			return true;
		}
		// Truth values become type 17 operands holding the token type of TRUE or FALSE.
		if (truthValue()) {
			this.operand = tokenTv;
			this.op = new Operand(17, tokenTv);
			return true;
		}
		throw new IndWqlParsingException("Invalid row/value construct: "+token);
	}

	boolean tableName() {
		return true;
	}

	boolean colName() {
		return true;
	}

	boolean truthValue() {
		int tv = this.getTokenAndType();
		if (tv == tkTrue || tv == tkFalse) {
			return true ;
		} else {
			retToken();
			return false;
		}	
	}

	/**
	 * True when the current token is IS and the next tokens are NULL or NOT NULL.
	 */
	boolean nullPredicate() {
		if (this.tokenTv == tkIs) {
			int tv = this.getTokenAndType();
			if (tv == tkNull) {
				return true;
			} else if (tv == tkNot){
				tv = this.getTokenAndType();
				if (tv == tkNull)
					return true ;
			}
		}
		return false;
	}

	/**
	 * Operators arrive as single-character tokens, so ">" followed by "=" becomes
	 * toGreaterThanOrEquals, while "!" not followed by "=" leaves oper at 0 and throws.
	 */
	boolean compOp() throws IndWqlParsingException{
		if (traceEntry) {
			System.err.println( "...   compOp()");
		}
		int tv = this.getTokenAndType();
		this.oper = 0;
		switch (tv) {
			case tkEquals:
				this.oper = toEquals;
				break;
			case tkGreaterThan:
				tv = this.getTokenAndType();
				if (tv == tkEquals) {
					this.oper = toGreaterThanOrEquals;
				} else {
					this.retToken();
					this.oper = toGreaterThan;
				}
				break;
			case tkLessThan:
				tv = this.getTokenAndType();
				if (tv == tkEquals) {
					this.oper = toLessThanOrEquals;
				} else {
					this.retToken();
					this.oper = toLessThan;
				}
				break;
			case tkExclamation:
				tv = this.getTokenAndType();
				if (tv == tkEquals){
					this.oper = toNotEquals;
				} else {
					this.retToken();
					this.oper = 0;
				}
				break;
			case tkIsa:
				oper = toIsa;
				break;
			case tkIs:
				oper = toIs;
				break;
		}
		if (this.oper == 0) {
			throw new IndWqlParsingException("Invalid comparison operator: "+token);
		}
		return true;
	}

	/**
	 * op1 is saved because the second rowValueConstr call overwrites this.op; one Compare is
	 * emitted per predicate.
	 */
	boolean compPredicate() throws IndWqlParsingException {
		try {
			if (traceEntry)
				System.err.println( "...   compPredicate()");
			Operand op1 = null ;
			this.rowValueConstr();
			op1 = this.op;
			this.compOp();
			this.rowValueConstr();
			this.addInstr(new Compare(oper, op1, op, scope));
			return true;
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	boolean predicate() throws IndWqlParsingException {
		try {
			if (traceEntry) {
				System.err.println( "...   predicate()");
			}
			if (this.compPredicate()) {
				return true;
			} else {
				return false;
			}
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	/**
	 * A parenthesised group recurses into searchCondition, which takes fresh scope numbers, and
	 * the closing parenthesis is then required.
	 */
	boolean booleanPrimary() throws IndWqlParsingException {
		try {
			if (traceEntry) {
				System.err.println( "...   booleanPrimary()");
			}
			int tv = this.getTokenAndType();
			if (tv == tkOpenParent) {
				this.searchCondition();
				tv = this.getTokenAndType();
				if (tv == tkCloseParent) {
					return true;
				} else {
					throw new IndWqlParsingException("Primary: closing parentehis missing");
				}
			} else {
				this.retToken();
				if (this.predicate()) {
					return true;
				} else {
					throw new IndWqlParsingException("predicate expected");
				}
			}
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	boolean booleanTest() throws IndWqlParsingException {
		try {
			if (traceEntry) {
				System.err.println( "...   booleanTest()");
			}
			// For "x IS FALSE", tv is not NOT and tokenTv is FALSE, so a Not is appended; "x IS
			// NOT FALSE" appends nothing.
			this.booleanPrimary();
			int tv = this.getTokenAndType();
			if (tv == tkIs) {
				tv = this.getTokenAndType();
				if (tv != tkNot) {
					this.retToken();
				}
				if (this.truthValue()) {
					// IS FALSE and IS NOT TRUE negate the primary
					if ((tv == tkNot) != (this.tokenTv == tkFalse))
						this.addInstr(new AndOrNot(tkNot, this.scope));
					return true;
				}
			} else {
				this.retToken();
			}
			return true;
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	/**
	 * A leading NOT is emitted after its operand's code, giving postfix order: "NOT a=1" compiles
	 * to Compare followed by Not.
	 */
	boolean booleanFactor() throws IndWqlParsingException {
		try {
			if (traceEntry) {
				System.err.println( "...   booleanFactor()");
			}
			int tv = this.getTokenAndType();
			if (tv != tkNot) {
				this.retToken();
			}
			this.booleanTest();
			if (tv == tkNot) this.addInstr(new AndOrNot(tkNot, this.scope));
			return true;
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	/**
	 * For "a=1 AND b=2" this emits Compare, JmpIfFalse s, Compare, And, Nop s. A false first value
	 * jumps to the Nop with false on the stack, and a third factor adds And, JmpIfFalse before it.
	 */
	boolean booleanTerm() throws IndWqlParsingException {
		try {
			if (traceEntry) {
				System.err.println( "...   booleanTerm()");
			}
			int ct = 0;
			int tv = 0;
			Operation o = null;
			int scopeSeq = ++this.pcAbsSeq;
			do {
				this.scope = scopeSeq;
				booleanFactor();
				tv = getTokenAndType();
				if (tv == tkAnd) {
					if (ct > 0) {
						addInstr(new AndOrNot(tkAnd, scopeSeq));
					}
					addInstr(o = new AndOrNot(tvJmpIfFalse, scopeSeq));
				}
				ct++;
			} while (tv == tkAnd);
			if (ct > 1) {
				addInstr(new AndOrNot(tkAnd, scopeSeq));
			}
			// The closing Nop is emitted only when at least one JmpIfFalse targets it; a single
			// factor compiles to its own code alone.
			if (o != null && ct > 0) {
				addInstr(new AndOrNot(tvNop, "and", scopeSeq));
			}
			// The token that ended the chain is handed back for the enclosing rule.
			retToken();
			return true;
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	/**
	 * OR counterpart of booleanTerm: "a=1 OR b=2" emits Compare, JmpIfTrue s, Compare, Or, Nop s,
	 * so a true first value skips the rest.
	 */
	boolean booleanCondition() throws IndWqlParsingException {
		try {
			if (traceEntry) {
				System.err.println( "...   booleanCondition()");
			}
			int tv = 0;
			int ct = 0;
			Operation o = null;
			int scopeSeq = ++this.pcAbsSeq;	
			do {
				this.scope = scopeSeq;
				booleanTerm();
				tv = getTokenAndType();
				if (tv == tkOr) {
					if (ct > 0) {
						addInstr(new AndOrNot(tkOr, scopeSeq));
					}
					addInstr(o = new AndOrNot(tvJmpIfTrue, scopeSeq));
				}
				ct++;
			} while (tv == tkOr);
			if (ct > 1) {
				addInstr(new AndOrNot(tkOr, scopeSeq));
			}
			if (o != null && ct > 0) {
				addInstr(new AndOrNot(tvNop, "or", scopeSeq));
			}
			retToken();
			return true;
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	boolean searchCondition() throws IndWqlParsingException {
		if (traceEntry) {
			System.err.println( "...   searchCondition()");
		}
		try {
			this.booleanCondition();
			return true;
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	/**
	 * Entry point for compiling; instructions accumulate in instr, which execute() later runs.
	 */
	boolean parseWhere() throws IndWqlParsingException {
		if (traceEntry) {
			System.err.println( "... parsing where");
		}
		try {
			searchCondition();
			return true;
		} catch (IndWqlParsingException e) {
			throw e;
		}
	}

	/**
	 * The scope counter starts at zero, so the first condition's scope number is 1.
	 */
	IndFilter(){
		this.pcAbsSeq = 0;
	}
}
