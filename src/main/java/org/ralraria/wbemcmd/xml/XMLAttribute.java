package org.ralraria.wbemcmd.xml;

/**
 * An immutable name and value pair.
 */
public class XMLAttribute
{
	/**
	* This constructor assigns the name and value to the attribute.
	* @param iName A text string containing the attribute name.
	* @param iValue A text string containing the attribute value.
	**/
	public XMLAttribute (String iName, String iValue)
	{
		name = iName ;
		value = iValue ;
	}

	/**
	* This returns the name of the attribute.
	* @returns A string containing the name of the attribute.
	* @see getValue
	**/
	public String getName ()	{ return (name) ; }

	/**
	* This returns the value of the attribute.
	* @returns A string containing the value of the attribute.
	* @see getName
	**/
	public String getValue ()	{ return (value) ; }

	/**
	 * This overloads equals rather than overriding Object.equals, so collections still compare by
	 * identity. A null name, value or attr throws NullPointerException.
	 */
	boolean equals (XMLAttribute attr)
	{
		if (!name.equals (attr.name)  ||  !value.equals (attr.value))
			return (false) ;
		return (true) ;
	}

	String name, value ;
}
