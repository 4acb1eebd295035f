package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Serves the Associators request against a CIM object manager handle in execute, and sends it from
 * the client side in getNames.
 */
public class XMLAssociators extends XMLClass
{
	static String commandName = "Associators" ;

	public void execute (HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
			throws CIMException, MalformedURLException
	{
		String role = node.extractParameterValue (XMLParameters.XMLP_ROLE, null) ;
		String resultRole = node.extractParameterValue (XMLParameters.XMLP_RESULTROLE, null) ;
		String propertyList[] = node.extractParameterStringArray (XMLParameters.XMLP_PROPERTYLIST) ;
		// Qualifiers are included unless the request turns them off, while class origin is left
		// out unless the request turns it on.
		boolean includeQualifiers = node.extractParameterValue (XMLParameters.XMLP_QUAL, true) ;
		boolean includeClassOrigin = node.extractParameterValue (XMLParameters.XMLP_ORIGIN, false) ;

		// Scans the request's sibling nodes and stops at the first IPARAMVALUE named ObjectName. A
		// CLASSNAME child replaces path but keeps its namespace. An INSTANCENAME child fills the
		// existing path in place. Any other child leaves path as it was.
		XMLNode tmpNode = node ;
		while (tmpNode != null)
		{
			if (tmpNode.getToken () == XMLNode.XML_ELEMENT_IPARAMVALUE)
			{
				String attr = tmpNode.getAttribute (XMLParameters.paramName) ;
				if (attr != null  &&  attr.equalsIgnoreCase (XMLParameters.XMLP_OBJECTNAME))
				{
					tmpNode = tmpNode.getChild () ;
					if (tmpNode == null)
						throw new CIMException ("CIM_ERR_FAILED",
								"Needed a child for <IPARAMVALUE> when handling AssociatorNames") ;
					int token = tmpNode.getToken () ;
					if (token == XMLNode.XML_ELEMENT_CLASSNAME)
					{
						path = new CIMObjectPath (tmpNode.mustGetAttribute ("NAME"), path.getNameSpace ()) ;
						break ;
					}
					if (token == XMLNode.XML_ELEMENT_INSTANCENAME)
						getInstanceName (tmpNode, path) ;
					break ;
				}
			}
			tmpNode = tmpNode.getNext () ;
		}

		String resultClass = node.extractParameterValueAttr (XMLParameters.XMLP_RESULTCLASS, 
				XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName) ;
		String assocClass = node.extractParameterValueAttr (XMLParameters.XMLP_ASSOCCLASS,
						XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName) ;

		// Qualifiers are always requested here, and includeQualifiers takes effect only when each
		// instance is written below.
		Enumeration enm = hdl.associators (path, assocClass, resultClass, role, resultRole,
						true, includeClassOrigin, propertyList) ;
		// A null enumeration writes no objects at all.
		if (enm != null)
		{
			for ( ; enm.hasMoreElements (); )
			{
				// Every returned element is cast to CIMInstance, so any other type throws
				// ClassCastException.
				CIMInstance ci = (CIMInstance) enm.nextElement () ;
				pw.println ("<VALUE.OBJECTWITHPATH>") ;
				// The reported path is rebuilt from the class name and keys, and carries the
				// request's namespace.
				CIMObjectPath cop = new CIMObjectPath (ci.getClassName (), ci.getKeyValuePairs ()) ;
				cop.setNameSpace (path.getNameSpace ()) ;
				pw.println (ci.toXml (cop, false, includeQualifiers, includeClassOrigin,
						propertyList)) ;
				pw.println ("</VALUE.OBJECTWITHPATH>") ;
			}
		}
	}

	/**
	* This routine does the Associators operation to a CIM Object Manager (CIMOM)
	* declared by output.
	* @param output A handle to the HTTP server.
	* @param path A pointer to the source object.  This contains the object name
	*   and, for an instance, the key bindings.
	* @param assocClass If not null, the association class to follow.
	* @param resultClass If not null, the class of the returned objects.
	* @param role If not null, the role of the source object in the association.
	* @param resultRole If not null, the role of the returned objects in the association.
	* @param includeQualifiers If true, qualifiers are included in the instance
	*   in the response, else they are not.
	* @param includeClassOrigin If True, class origin attributes are placed on each
	*   element for which it applied.  Otherwise no class
	*   origin information is included in the response.
	* @param propertyList A list of property names of interest to the client.
	* @returns Enumeration of the CIMInstance objects returned.
	*   The Enumeration is empty if nothing is returned.
	* @exception A CIMException object if an error occurs.  The CIMException
	*   describes the error.
	**/
	public static Enumeration getNames (HTTPOutput output, CIMObjectPath path,
			String assocClass, String resultClass, String role, String resultRole,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws CIMException
	{
		// params holds simple named values, while extra holds raw IPARAMVALUE XML that is appended
		// as it stands.
		Vector params = new Vector () ;

		output.setMethod (commandName) ;
		// A null role or resultRole is left out of the request entirely.
		if (role != null)
			params.addElement (new Param (XMLParameters.XMLP_ROLE, role)) ;
		if (resultRole != null)
			params.addElement (new Param (XMLParameters.XMLP_RESULTROLE, resultRole)) ;
		params.addElement (new Param (XMLParameters.XMLP_QUAL, includeQualifiers)) ;
		params.addElement (new Param (XMLParameters.XMLP_ORIGIN, includeClassOrigin)) ;
		if (propertyList != null)
		{
			// For {"A","B"} this builds
			// "<VALUE.ARRAY><VALUE>A</VALUE><VALUE>B</VALUE></VALUE.ARRAY>", and an empty array
			// builds "<VALUE.ARRAY></VALUE.ARRAY>". The names are inserted without escaping.
			String extra = "<VALUE.ARRAY>" ;
			for (int i = 0; i < propertyList.length; i++)
				extra = extra.concat (new StringBuffer ("<VALUE>").append (propertyList[i])
					.append("</VALUE>").toString ()) ;
			params.addElement (new Param (XMLParameters.XMLP_PROPERTYLIST, Param.VALUESET, extra.concat ("</VALUE.ARRAY>"))) ;
		}

		// If we have a key instance name, send that
		String extra ;
		// A path with keys is sent as an instance name, and a path without keys is sent as a
		// CLASSNAME built from its object name.
		if (path.getKeys () != null  &&  path.getKeys ().size () > 0)
		{
			try
			{
				extra = new StringBuffer ("<IPARAMVALUE NAME=\"")
								.append (XMLParameters.XMLP_OBJECTNAME).append ("\">")
								.append (path.toXml ()).append ("</IPARAMVALUE>").toString () ;
			}
			catch (java.net.MalformedURLException mue)
			{
				throw new CIMException ("CIM_ERR_INVALID_PARAMETER", mue) ;
			}
		}
		else
			extra = new StringBuffer ("<IPARAMVALUE NAME=\"")
				.append (XMLParameters.XMLP_OBJECTNAME).append ("\">")
				.append ("<CLASSNAME NAME=\"").append (path.getObjectName ()).append ("\"/></IPARAMVALUE>")
				.toString () ;

		if (assocClass != null)
			extra = extra.concat (new StringBuffer ("<IPARAMVALUE NAME=\"")
				.append (XMLParameters.XMLP_ASSOCCLASS).append ("\">")
				.append ("<CLASSNAME NAME=\"").append (assocClass).append ("\"/></IPARAMVALUE>")
				.toString ()) ;
		if (resultClass != null)
			extra = extra.concat (new StringBuffer ("<IPARAMVALUE NAME=\"")
				.append (XMLParameters.XMLP_RESULTCLASS).append ("\">")
				.append ("<CLASSNAME NAME=\"").append (resultClass).append ("\"/></IPARAMVALUE>")
				.toString ()) ;

		XMLNode result = intrinsicMethod (output, path, commandName, params, extra) ;
		SimpleEnum se = new SimpleEnum () ;
		// A null response gives an empty enumeration, not null.
		if (result == null)
			return (se) ;

		// Collect the instances returned.
		Vector v = new Vector () ;
		// Walks the sibling response nodes. Nodes that are not objects with path are skipped, and
		// so are classes. Only instances are kept.
		for ( ; result != null; result = result.getNext ())
		{
			// The vector is reused, so it must be cleared before each node is read.
			v.removeAllElements () ;
			CIMObjectPath cop = getObjectWithPath (result, v) ;
			if (cop == null  ||  v.size () <= 0)
				continue ;
			if (v.size () > 1)
				throw new CIMException ("CIM_ERR_FAILED", "getObjectWithPath returned multiple values") ;
			// Keep only instances
			Object obj = v.elementAt (0) ;
			if (!(obj instanceof CIMInstance))
				continue ;
			se.addElement ((CIMInstance) obj) ;
		}
		return (se) ;
	}
}
