/*
 * Static helpers that read CIM-XML request and response nodes into CIM objects and paths, and
 * write object paths back out as IPARAMVALUE text. Parsing goes either through getObjectWithPath,
 * which hands off to readClass or readInstance, or through getObjectName, which uses
 * mustFindParameter and then getInstanceName to fill key bindings into a CIMObjectPath supplied by
 * the caller. Several methods change the path they are given rather than building a new one, so
 * callers see the object name and keys set in place.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;

/**
* Helpers for converting between XML requests and responses and CIM objects.
*/
public abstract class XMLClass extends XMLOperationGeneric
{
	/**
	 * Joins the NAME attributes of NAMESPACE siblings with '/', skipping other elements and empty
	 * names. NAMESPACE nodes named root and cimv2 give "root/cimv2", and no match gives an empty
	 * string.
	 */
	public static String getNameSpace (XMLNode localNameNode)
	{
		String nameSpace = "" ;
		boolean firstTime = true ;
		for ( ; localNameNode != null; localNameNode = localNameNode.getNext ())
		{
			if (localNameNode.getToken () == XMLNode.XML_ELEMENT_NAMESPACE)
			{
				String pname = localNameNode.getAttribute (XMLParameters.paramName) ;
				if (pname != null  &&  !pname.equals (""))
				{
					if (firstTime)
					{
						firstTime = false ;
						nameSpace = nameSpace.concat (pname) ;
					}
					else
						nameSpace = nameSpace.concat (new StringBuffer ("/").append (pname).toString ()) ;
				}
			}
		}
		return (nameSpace) ;
	}

	/**
	* This method retrieves an object path and an object.  They may be either
	* classes or instances.
	* @param node The XML node holding the object with path.
	* @param v A vector to contain any returned objects.
	* @returns The object path for the object, or null if the node is not an object with path.
	* @exception CIMException An CIMException object if an error occurs.
	* @see CIMClass
	* @see CIMInstance
	**/
	public static CIMObjectPath getObjectWithPath (XMLNode node, Vector v)
		throws CIMException
	{
		CIMObjectPath tmpcop = null ;

		// The child check runs before the token check, so a node of any kind that has no child
		// throws.
		int token = node.getToken () ;
		XMLNode nextNode = node.getChild () ;
		if (nextNode == null)
		{
			throw new CIMException ("CIM_ERR_FAILED",
					"Missing element in object with path declaration") ;
		}
		if (token == XMLNode.XML_ELEMENT_VALUE_OBJECTWITHPATH)
		{
			// The path is built from the path element first; for a class, readClass then
			// overwrites its object name with the class's own name.
			tmpcop = new CIMObjectPath (nextNode) ;
			token = nextNode.getToken () ;
			if (token == XMLNode.XML_ELEMENT_CLASSPATH)
			{
				nextNode = nextNode.mustNextElement (XMLNode.XML_ELEMENT_CLASS) ;
				v.addElement (readClass (nextNode, tmpcop)) ;
			}
			else
				if (token == XMLNode.XML_ELEMENT_INSTANCEPATH)
				{
					nextNode = nextNode.mustNextElement (XMLNode.XML_ELEMENT_INSTANCE) ;
					v.addElement (readInstance (nextNode, tmpcop)) ;
				}
				else
					throw new CIMException ("CIM_ERR_FAILED",
						"Require instance or class in object with path declaration") ;
		}
		else
			if (token == XMLNode.XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH)
			{
				tmpcop = new CIMObjectPath (nextNode) ;
				token = nextNode.getToken () ;
				if (token == XMLNode.XML_ELEMENT_LOCALCLASSPATH)
				{
					nextNode = nextNode.mustNextElement (XMLNode.XML_ELEMENT_CLASS) ;
					v.addElement (readClass (nextNode, tmpcop)) ;
				}
				else
					if (token == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH)
					{
						nextNode = nextNode.mustNextElement (XMLNode.XML_ELEMENT_INSTANCE) ;
						v.addElement (readInstance (nextNode, tmpcop)) ;
					}
					else
						throw new CIMException ("CIM_ERR_FAILED",
							"Require instance or class in object with path declaration") ;
			}
		// Null when the node is neither kind of object with path, and v is then left unchanged.
		return (tmpcop) ;
	}

	static CIMClass readClass (XMLNode childNode, CIMObjectPath path)
		throws CIMException
	{
		if (childNode.getToken () == XMLNode.XML_ELEMENT_CLASS)
		{
			CIMClass cimClass = new CIMClass (childNode) ;
			path.setObjectName (cimClass.getName ()) ;
			return (cimClass) ;
		}
		else
			throw new CIMException ("CIM_ERR_FAILED",
					new StringBuffer ("Needed <CLASS>, found ").append (childNode.getToken ()).toString ()) ;
	}

	/**
	 * Unlike readClass, this leaves path untouched; the instance is built from the node alone.
	 */
	static CIMInstance readInstance (XMLNode childNode, CIMObjectPath path)
		throws CIMException
	{
		if (childNode.getToken () == XMLNode.XML_ELEMENT_INSTANCE)
		{
			CIMInstance cimInstance = new CIMInstance (childNode) ;
			return (cimInstance) ;
		}
		else
			throw new CIMException ("CIM_ERR_FAILED",
					new StringBuffer ("Needed <INSTANCE>, found ").append (childNode.getToken ()).toString ()) ;
	}

	/**
	 * Fills cimPath in place: the object name comes from the CLASSNAME attribute, and a fresh key
	 * vector replaces any keys it had.
	 */
	public static void getInstanceName (XMLNode result, CIMObjectPath cimPath)
		throws CIMException
	{
		XMLNode keyval ;
		CIMProperty cp ;
		String name ;
		String thisClassName ;
		int token ;
		Vector keyVect = new Vector () ;

		// Locates the INSTANCENAME element, starting the search from result.
		result = result.mustFindElement (XMLNode.XML_ELEMENT_INSTANCENAME) ;
		thisClassName = result.getAttribute (XMLParameters.XMLP_CLASSNAME) ;
		cimPath.setObjectName (thisClassName) ;

		XMLNode sub = result.getChild () ;
		// no child: a keyless instance, no key bindings
		token = (sub == null) ? XMLNode.XML_ELEMENT_KEYBINDING : sub.getToken () ;
		// Every sibling must be a KEYBINDING. Each one becomes a named property whose type comes
		// from its KEYVALUE or VALUE.REFERENCE child.
		if (token == XMLNode.XML_ELEMENT_KEYBINDING)
		{
			for ( ; sub != null; sub = sub.getNext ())
			{
				sub.mustElement (XMLNode.XML_ELEMENT_KEYBINDING) ;
				name = sub.getAttribute (XMLParameters.paramName) ;
				keyval = sub.getChild () ;
				token = keyval.getToken () ;
				if (! (token == XMLNode.XML_ELEMENT_KEYVALUE  ||
						token == XMLNode.XML_ELEMENT_VALUE_REFERENCE))
					throw new CIMException ("CIM_ERR_INVALID_PARAMETER",
								"Not a valid instance declaration") ;
				CIMValue value = new CIMValue (keyval) ;
				cp = new CIMProperty () ;
				cp.setName (name) ;
				cp.setType (value.getType ()) ;
				cp.setValue (value) ;
				keyVect.addElement (cp) ;
			}
		}
		else
			if (token == XMLNode.XML_ELEMENT_KEYVALUE  ||  token == XMLNode.XML_ELEMENT_VALUE_REFERENCE)
			{
				String value ;
				if (token == XMLNode.XML_ELEMENT_VALUE_REFERENCE)
				{
					CIMValue val = new CIMValue (sub) ;
					value = val.getValue ().toString () ;
				}
				else
					value = sub.getUnescapeText () ;
				cp = new CIMProperty () ;
				cp.setType (CIMDataType.getPredefinedType (CIMDataType.STRING)) ;
				cp.setValue (new CIMValue (value,
										CIMDataType.getPredefinedType (CIMDataType.STRING))) ;
				keyVect.addElement (cp) ;
			}
			else
				throw new CIMException ("CIM_ERR_FAILED",
							"not a valid instance declaration") ;
		cimPath.setKeys (keyVect) ;
	}

	/**
	* This returns the child of the IPARAMVALUE with that name.
	* @param node The first IPARAMVALUE, or null.
	* @exception CIMException CIM_ERR_INVALID_PARAMETER when there is no such parameter.
	**/
	static XMLNode mustFindParameter (XMLNode node, String parameterName)
		throws CIMException
	{
		// A null start node is treated the same as a missing parameter.
		XMLNode child = node == null ? null : node.findElementAndParameter (parameterName) ;
		if (child == null)
			throw new CIMException ("CIM_ERR_INVALID_PARAMETER",
					new StringBuffer ("Could not find a parameter named ").append (parameterName).toString ()) ;
		return (child) ;
	}

	/**
	* This reads the ObjectName parameter, a CLASSNAME or an INSTANCENAME, into path.
	**/
	static CIMObjectPath getObjectName (XMLNode node, CIMObjectPath path)
		throws CIMException
	{
		XMLNode child = mustFindParameter (node, XMLParameters.XMLP_OBJECTNAME) ;
		// A CLASSNAME yields a new path in the same namespace and leaves path unchanged. An
		// INSTANCENAME is written into path, and that same object is returned.
		if (child.getToken () == XMLNode.XML_ELEMENT_CLASSNAME)
			return (new CIMObjectPath (child.mustGetAttribute ("NAME"), path.getNameSpace ())) ;
		getInstanceName (child, path) ;
		return (path) ;
	}

	/**
	 * Returns path.toXml(), wrapped in an IPARAMVALUE with the given NAME when parameterName is
	 * not null, and bare otherwise.
	 */
	protected static String instanceNameToKey (CIMObjectPath path, String parameterName)
		throws CIMException
	{
		String text ;
		if (parameterName != null)
			text = new StringBuffer ("<IPARAMVALUE NAME=\"")
										.append (parameterName).append ("\">").toString () ;
		else
			text = "" ;
		try
		{
			text = text.concat (path.toXml ()) ;
		}
		catch (MalformedURLException me)
		{
			// A MalformedURLException from toXml is reported as CIM_ERR_FAILED.
			throw new CIMException ("CIM_ERR_FAILED", me) ;
		}
		if (parameterName != null)
			text = text.concat ("</IPARAMVALUE>") ;
		return (text) ;
	}
}
