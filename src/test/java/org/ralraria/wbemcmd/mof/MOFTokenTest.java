/*
 * Checks that MOFToken maps each keyword to its id and that number and string tokens give back
 * their values. The keyword test walks every id from 0 to getMaxID, parses the name that tokenName
 * gives, and expects the whole word to be consumed with that same id.
 */
package org.ralraria.wbemcmd.mof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * MOFToken: keywords and punctuation read from a character array, and
 * the values carried by number and string tokens.
 */
public class MOFTokenTest {

	/**
	 * The trailing space ends the word, so the parser sees where the token stops; the return value
	 * is the number of characters consumed, which callers compare with the word length.
	 */
	static int parse(MOFToken token, String text) {
		char[] arr = (text + " ").toCharArray();
		token.setInputArray(arr);
		return token.parse(0, arr.length);
	}

	@Test
	public void parseGivesEachKeywordItsOwnId() {
		MOFToken token = new MOFToken();
		// Ids with no name are skipped; because each word is parsed in lowercase, matching ignores
		// case.
		for (int id = 0; id <= MOFToken.getMaxID(); id++) {
			String word = MOFToken.tokenName(id);
			if (word == null) {
				continue;
			}
			assertEquals(word.length(), parse(token, word.toLowerCase()));
			assertEquals(word, id, token.id);
		}
		parse(token, "NAMESPACE");
		assertEquals(MOFToken.NAMESPACE, token.id);
		assertNotEquals(MOFToken.SOURCE, token.id);
		assertEquals("NAMESPACE", MOFToken.tokenName(MOFToken.NAMESPACE));
		assertEquals(1, parse(token, "{"));
		assertEquals(MOFToken.OPEN_CUR_BRA, token.id);
		// NAMESPACES must not match its prefix NAMESPACE; parse throws IllegalArgumentException
		// for it.
		try {
			parse(token, "NAMESPACES");
			fail("not a keyword");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void valueTokensGiveBackTheirValues() {
		assertEquals(42, new Tokennumber(MOFToken.DECIMAL_VALUE, "42").tokenNumber());
		assertEquals("abc", new Tokenstring(MOFToken.STRING_VALUE, "abc").tokenString());
		try {
			// A plain token holding punctuation has no number, so tokenNumber throws.
			new MOFToken(MOFToken.COMMA).tokenNumber();
			fail("a comma is not numeric");
		} catch (IllegalArgumentException e) {
		}
	}
}
