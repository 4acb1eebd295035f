package org.ralraria.wbemcmd.query;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The properties after SELECT (null for *) and their aliases
 * (alias -> property name).
 */

public class SelectList {
	private Vector vProperties = null;
	private Hashtable htAliases = null;

	public SelectList(Vector properties, Hashtable aliases) {
		vProperties = properties;
		htAliases = aliases;
	}

	public Vector getProperties() {
		return vProperties;
	}

	public Hashtable getAliases() {
		return htAliases;
	}
}
