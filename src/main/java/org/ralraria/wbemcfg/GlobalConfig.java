package org.ralraria.wbemcfg;

//------------------------------------------------------------------------
/**
 *	Settings of the CIMOM, read from Java system properties:
 *	wbem.port (5988), wbem.SocketProvider (class name of a SocketProvider
 *	subclass, none by default) and wbem.DEBUG_XML (false).
 */
public class GlobalConfig {
	public static int				port = Integer.getInteger("wbem.port", 5988).intValue();
	public static String			SocketProvider = System.getProperty("wbem.SocketProvider");
	public static boolean			DEBUG_XML = Boolean.getBoolean("wbem.DEBUG_XML");
}
