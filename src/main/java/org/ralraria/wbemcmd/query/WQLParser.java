package org.ralraria.wbemcmd.query;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Runs a WQL query on the instances held by a CIMOM:
 * 
 * SELECT <* or property [AS alias], ...> FROM <class> [WHERE <condition>]
 * 
 * The keywords ignore case. The answer is the instances of the class and of
 * its subclasses that match the condition, each with the selected
 * properties.
 */

public class WQLParser implements WQLParserConstants {
	private CIMOMHandle client = null;
	private WQLParserTokenManager mgr = new WQLParserTokenManager();
	private WQLQuery query = null;

	public WQLParser(CIMOMHandle cimom) {
		client = cimom;
	}

	/**
	 * Runs a query.
	 * 
	 * @param strQuery
	 *            the query
	 * @return the matching instances (CIMInstance)
	 * @exception ParseException
	 *                when the query is malformed
	 * @exception CIMException
	 *                when the CIMOM fails, e.g. on an unknown class
	 */
	public Vector execQuery(String strQuery) throws ParseException,
			CIMException {
		query = parse(strQuery);
		SelectExp se = query.getSelectExp();
		Vector vIns = new Vector();
		Enumeration e = client.enumInstances(new CIMObjectPath(se
				.getClassName(), (String) null), true, false);
		while (e.hasMoreElements()) {
			vIns.addElement(e.nextElement());
		}
		if (se.getWhereExp() != null) {
			vIns = se.getWhereExp().applyTree(vIns,
					se.getSelectList().getAliases());
		}
		Vector vProps = se.getSelectList().getProperties();
		if (vProps == null) {
			return vIns;
		}
		// keep only the selected properties
		Vector vResult = new Vector();
		for (int i = 0; i < vIns.size(); i++) {
			CIMInstance ci = (CIMInstance) vIns.elementAt(i);
			Vector vSelected = new Vector();
			for (int j = 0; j < vProps.size(); j++) {
				CIMProperty cp = ci.getProperty((String) vProps.elementAt(j));
				if (cp != null) {
					vSelected.addElement(new CIMProperty(cp));
				}
			}
			vResult.addElement(new CIMInstance(ci.getClassName(), vSelected));
		}
		return vResult;
	}

	/**
	 * Splits a query into its select list, its class and its condition.
	 * 
	 * @param strQuery
	 *            the query
	 * @return the parsed query
	 * @exception ParseException
	 *                when the query is malformed
	 */
	private WQLQuery parse(String strQuery) throws ParseException {
		Vector vWords = new Vector();
		String strCondition = null;
		int iPos = 0;

		// the words and commas before WHERE; the condition is the text after
		StringTokenizer st = new StringTokenizer(strQuery, " \t\r\n,(", true);
		while (st.hasMoreTokens() && strCondition == null) {
			String s = st.nextToken();
			iPos += s.length();
			if (s.equalsIgnoreCase("WHERE")) {
				strCondition = strQuery.substring(iPos);
			} else if (!s.trim().equals("")) {
				vWords.addElement(s);
			}
		}
		int iFrom = vWords.size() - 2;
		if (iFrom < 2
				|| !((String) vWords.elementAt(0)).equalsIgnoreCase("SELECT")
				|| !((String) vWords.elementAt(iFrom)).equalsIgnoreCase("FROM")
				|| (strCondition != null && strCondition.trim().equals(""))) {
			throw new ParseException(
					"expected SELECT <properties> FROM <class> [WHERE <condition>]: "
							+ strQuery);
		}
		String strClass = getIdentifier(vWords, iFrom + 1, vWords.size());

		// the select list: * or properties separated by commas, each with an
		// optional alias
		Vector vProps = null;
		Hashtable htAliases = new Hashtable();
		if (iFrom > 2 || !vWords.elementAt(1).equals("*")) {
			vProps = new Vector();
			int i = 1;
			while (true) {
				String strProp = getIdentifier(vWords, i++, iFrom);
				vProps.addElement(strProp);
				if (i < iFrom
						&& ((String) vWords.elementAt(i)).equalsIgnoreCase("AS")) {
					htAliases.put(getIdentifier(vWords, i + 1, iFrom), strProp);
					i += 2;
				}
				if (i == iFrom) {
					break;
				}
				if (!vWords.elementAt(i++).equals(",")) {
					throw new ParseException("expected \",\" or FROM instead of: "
							+ vWords.elementAt(i - 1));
				}
			}
		}

		BinaryRelQueryExp where = null;
		if (strCondition != null) {
			where = new BinaryRelQueryExp(strCondition, mgr, this);
		}
		return new WQLQuery(new SelectExp(new SelectList(vProps, htAliases),
				strClass, where));
	}

	/**
	 * Gives a word of the query that must be a name.
	 * 
	 * @param vWords
	 *            the words of the query
	 * @param i
	 *            index of the word
	 * @param iEnd
	 *            index where the part of the word ends
	 * @return the word
	 * @exception ParseException
	 *                when there is no word before iEnd or it is no name
	 */
	private String getIdentifier(Vector vWords, int i, int iEnd)
			throws ParseException {
		if (i >= iEnd
				|| mgr.checkExp((String) vWords.elementAt(i)).getTokenType() != IDENTIFIER) {
			throw new ParseException("expected a name as word " + (i + 1)
					+ " of the query");
		}
		return (String) vWords.elementAt(i);
	}

	/**
	 * Gives the superclass of the class of an instance.
	 * 
	 * @param ci
	 *            the instance
	 * @param cimom
	 *            the CIMOM holding the class
	 * @return the name of the superclass, null for a top class
	 * @exception ParseException
	 *                when the CIMOM cannot give the class
	 */
	public String getSuperclassFromCIMOM(CIMInstance ci, CIMOMHandle cimom)
			throws ParseException {
		try {
			return cimom.getClass(
					new CIMObjectPath(ci.getClassName(), (String) null), false)
					.getSuperClass();
		} catch (CIMException e) {
			throw new ParseException("cannot get the class of "
					+ ci.getClassName() + ": " + e);
		}
	}

	public CIMOMHandle getClient() {
		return client;
	}

	public WQLQuery getQuery() {
		return query;
	}
}
