package org.ralraria.wbemcmd.utils;

//------------------------------------------------------------------------
/**
 *	The CIMOM's log, written to standard error.
 */
public class Log {
	public static void println(String text) {
		System.err.println(text);
	}

	/**
	 *	A step of the transaction that the current thread serves.
	 */
	public static void printlnTransaction(String text) {
		System.err.println(new StringBuffer("[").append(Thread.currentThread().getName()).append("] ").append(text).toString());
	}
}
