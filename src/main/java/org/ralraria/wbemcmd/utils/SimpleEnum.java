/*
 * Returns elements in the order they were added, through one cursor that is never reset; an
 * element added mid-pass is still returned, since each call reads the current size.
 */
package org.ralraria.wbemcmd.utils;

import java.util.Enumeration;
import java.util.Vector;

//------------------------------------------------------------------------
/**
 *	An Enumeration over the elements added to it.
 */
public class SimpleEnum implements Enumeration {
	private Vector					elements = new Vector();
	private int						index = 0;

	public void addElement(Object o) {
		elements.addElement(o);
	}

	public boolean hasMoreElements() {
		return index < elements.size();
	}

	public Object nextElement() {
		return elements.elementAt(index++);
	}
}
