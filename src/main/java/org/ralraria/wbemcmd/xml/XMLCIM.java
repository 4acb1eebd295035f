/*
 * Escapes text for CIM-XML output and reverses that escaping, using one char buffer that both
 * methods share. Each call writes the converted characters into newValue and builds a String from
 * them, or returns the input itself when nothing was changed. Both methods are synchronized
 * because the buffer is instance state, and the static xmlCIMEscape instance gives callers one
 * shared converter.
 */
package org.ralraria.wbemcmd.xml;

public class XMLCIM
{
	/**
	 * Capacity of newValue; it only ever grows, so one large call leaves a large buffer in place
	 * for later calls.
	 */
	private int bufSize = 0 ;
	private char newValue[] ;

	public synchronized String XMLEscape (String in)
	{
		int out ;
		boolean noconv ;

		if (in == null)
			return (null) ;

		// Note that we are only doing simple <, >, &, and ' and "
		// and tab, new line and backslash
		int i = 0 ;
		out = 0 ;
		noconv = true ;
		char values[] = in.toCharArray () ;
		// the longest replacement is six characters
		if (6*values.length+1 > bufSize)
		{
			bufSize = (6 * values.length) + 1 ;
			newValue = new char [bufSize] ;
		}
		for (i = 0; i < values.length; i++)
		{
			// Letters and digits are copied without clearing noconv. Any character not matched by
			// a later test is also copied as is at the end of the loop.
			if (values[i] >= 'a'  &&  values[i] <= 'z'  ||
				values[i] >= 'A'  &&  values[i] <= 'Z'  ||
				values[i] >= '0'  &&  values[i] <= '9')
			{
				newValue[out++] = values[i] ;
				continue ;
			}
			if (values[i] == '\n')
			{
				newValue[out++] = '\\' ;
				newValue[out++] = 'n' ;
				noconv = false ;
				continue ;
			}
			if (values[i] == '\t')
			{
				newValue[out++] = '\\' ;
				newValue[out++] = 't' ;
				noconv = false ;
				continue ;
			}
			if (values[i] == '\\')
			{
				newValue[out++] = '\\' ;
				newValue[out++] = '\\' ;
				noconv = false ;
				continue ;
			}
			if (values[i] == '>')
			{
				newValue[out++] = '&' ;
				newValue[out++] = 'g' ;
				newValue[out++] = 't' ;
				newValue[out++] = ';' ;
				noconv = false ;
				continue ;
			}
			if (values[i] == '<')
			{
				newValue[out++] = '&' ;
				newValue[out++] = 'l' ;
				newValue[out++] = 't' ;
				newValue[out++] = ';' ;
				noconv = false ;
				continue ;
			}
			if (values[i] == '&')
			{
				newValue[out++] = '&' ;
				newValue[out++] = 'a' ;
				newValue[out++] = 'm' ;
				newValue[out++] = 'p' ;
				newValue[out++] = ';' ;
				noconv = false ;
				continue ;
			}
			if (values[i] == '"')
			{
				newValue[out++] = '&' ;
				newValue[out++] = 'q' ;
				newValue[out++] = 'u' ;
				newValue[out++] = 'o' ;
				newValue[out++] = 't' ;
				newValue[out++] = ';' ;
				noconv = false ;
				continue ;
			}
			// open and close curly quotes are escaped as apostrophes too
			if (values[i] == '\'' || values[i] == '\u2018' || values[i] == '\u2019')
			{
				newValue[out++] = '&' ;
				newValue[out++] = 'a' ;
				newValue[out++] = 'p' ;
				newValue[out++] = 'o' ;
				newValue[out++] = 's' ;
				newValue[out++] = ';' ;
				noconv = false ;
				continue ;
			}
			newValue[out++] = values[i] ;
		}
		// Returning the same String avoids an allocation when no character was replaced. So "abc"
		// comes back unchanged, while "a<b" yields "a&lt;b", with out = 6 before the NUL.
		if (noconv)
			return (in) ;
		else
		{
			// The NUL is stored but left out of the result, since the length passed is out-1.
			newValue[out++] = '\000' ;
			return (new String (newValue, 0, out-1)) ;
		}
	}

	public synchronized String xmlCIMUnescape (String text)
	{
		int i ;
		boolean changed ;
		char ch ;

		i = 0 ;
		changed = false ;
		if (text == null)
		{
			return (text) ;
		}
		char[] values = text.toCharArray () ;
		// Unescaping never lengthens text, so this bound is generous; it keeps the shared buffer
		// at least as large as the input.
		if (5*values.length+1 > bufSize)
		{
			bufSize = (5 * values.length) + 1 ;
			newValue = new char [bufSize] ;
		}
		i = 0 ;
		int out = 0 ;	// point to the next place to put the character
		while (i < values.length)
		{
			ch = values[i] ;
			// Raw newlines and carriage returns are dropped. Only the two-char sequences
			// backslash-n and backslash-t produce them in the output.
			if (ch == '\n')
			{
				changed = true ;
				i++ ;
				continue ;
			}
			if (ch == '\r')
			{
				changed = true ;
				i++ ;
				continue ;
			}
			if (ch == '\\')
			{
				// A lone backslash at the very end is copied, and the loop ends.
				if (i+1 >= values.length)
				{
					newValue[out++] = ch ;
					break ;
				}
				int v = i+1 ;
				if (values[v] == 'n')
				{
					changed = true ;
					newValue[out++] = '\n' ;
				}
				else
					if (values[v] == 't')
					{
						changed = true ;
						newValue[out++] = '\t' ;
					}
					else
					if (values[v] == '\\')
					{
						changed = true ;
						newValue[out++] = '\\' ;
					}
					else
					{
						// An unknown escape keeps both characters and leaves changed untouched.
						newValue[out++] = '\\' ;
						newValue[out++] = values[v] ;
					}
				i += 2 ;
				continue ;
			}
			if (ch == '&')
			{
				int v = i+1 ;
				int w = i+2 ;
				int y = i+3 ;
				int z = i+4 ;
				int x = i+5 ;
				// Each length check comes first, so the index reads cannot run past the array. A
				// matching branch adds the entity length minus one, and the shared i += 1 below
				// covers the '&'. For example, in "x&amp;y" the match is at i=1, and i becomes
				// 1+4+1 = 6, pointing at 'y'.
				if (i+3 < values.length  &&  values[v] == 'g' && values[w] == 't' && values[y] == ';')
				{
					changed = true ;
					newValue[out++] = '>' ;
					i += 3 ;
				}
				else
				if (i+3 < values.length  &&  values[v] == 'l' && values[w] == 't' && values[y] == ';')
				{
					changed = true ;
					newValue[out++] = '<' ;
					i += 3 ;
				}
				else
				if (i+4 < values.length  &&  values[v] == 'a' && values[w] == 'm' && values[y] == 'p'  && values[z] == ';')
				{
					changed = true ;
					newValue[out++] = '&' ;
					i += 4 ;
				}
				else
				if (i+5 < values.length  &&  values[v] == 'q' && values[w] == 'u' && values[y] == 'o'  && values[z] == 't' && values[x] == ';')
				{
					changed = true ;
					newValue[out++] = '"' ;
					i += 5 ;
				}
				else
				if (i+5 < values.length  &&  values[v] == 'a' && values[w] == 'p' && values[y] == 'o'  && values[z] == 's' && values[x] == ';')
				{
					changed = true ;
					newValue[out++] = '\'' ;
					i += 5 ;
				}
				else
					newValue[out++] = ch ;
				// Steps past the '&' in every case. An unmatched '&' was copied alone, and the
				// characters after it are scanned normally on the next passes.
				i += 1 ;
				continue ;
			}
			newValue[out++] = ch ;
			i++ ;
			continue ;
		}
		if (changed == false)
			return (text) ;
		else
		{
			newValue[out++] = '\000' ;
			return (new String (newValue, 0, out-1)) ;
		}
	}
	/**
	 * Shared instance; because its methods are synchronized, concurrent callers take turns using
	 * the one buffer.
	 */
	public static XMLCIM xmlCIMEscape = new XMLCIM () ;
}
