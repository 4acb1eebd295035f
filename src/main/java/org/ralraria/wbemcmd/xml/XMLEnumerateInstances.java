/*
 * Serves and issues the EnumerateInstances operation. On the serving side, execute reads a class
 * name and option flags from the request node and asks the CIMOMHandle for the instances. It
 * writes each instance as a VALUE.NAMEDINSTANCE block that holds the instance path followed by the
 * instance XML. On the client side, the static enumInstances builds the parameter list and sends
 * it through XMLOperationGeneric.intrinsicMethod. It then walks the reply's sibling nodes, turning
 * each INSTANCE element it finds into a CIMInstance gathered in a SimpleEnum.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateInstances
            extends XMLClass
{

    /**
     * Operation name, passed both to output.setMethod and to intrinsicMethod when the client sends
     * the request.
     */
    static String commandName = "EnumerateInstances";


    public void execute(HTTPWriter pw,
                        XMLNode  node,
                        CIMObjectPath path,
                        CIMOMHandle  hdl)
                  throws CIMException, MalformedURLException
    {

        // The class name is required: a request without it fails with CIM_ERR_NOT_FOUND before any
        // handle call is made.
        String className = node.extractParameterValueAttr(
                    XMLParameters.XMLP_CLASSNAME,
                    XMLNode.XML_ELEMENT_CLASSNAME,
                    XMLParameters.paramName);

        if (className == null)
            throw new CIMException("CIM_ERR_NOT_FOUND",
                                   "Class was null");

        String[] propertyList = node.extractParameterStringArray(
               XMLParameters.XMLP_PROPERTYLIST);

        // When the request omits a flag, localOnly, deep and includeQualifiers default to true and
        // includeClassOrigin defaults to false.
        boolean localOnly = node.extractParameterValue(
                   XMLParameters.XMLP_LOCAL, true);

        boolean deep = node.extractParameterValue(
                   XMLParameters.XMLP_DEEP, true);

        boolean includeQualifiers = node.extractParameterValue(
                       XMLParameters.XMLP_QUAL, true);

        boolean includeClassOrigin = node.extractParameterValue(
                       XMLParameters.XMLP_ORIGIN, false);


        path.setObjectName(className);
        // getClass is called on the same path before enumerating, and its returned class is not
        // used.
        hdl.getClass(path, false);
        // Setting the name again means enumInstances receives className as the object name even if
        // getClass changed the shared path object.
        path.setObjectName(className);
        Enumeration e = hdl.enumInstances(path,
                                          deep,
                                          localOnly);

        while (e.hasMoreElements())
        {
            CIMInstance ci = (CIMInstance)e.nextElement();
            // Builds each instance's path from its class name and key values, and gives it the
            // request's namespace so the path written out is complete.
            CIMObjectPath cop = new CIMObjectPath(ci.getClassName(),
                                                  ci.getKeyValuePairs());
            cop.setNameSpace(path.getNameSpace());
            pw.println("<VALUE.NAMEDINSTANCE>");
            pw.println(cop.toXml());
            // The instance XML uses the same flags as the request, and propertyList limits which
            // properties are written.
            pw.println(ci.toXml(null,
                                localOnly,
                                includeQualifiers,
                                includeClassOrigin,
                                propertyList));

            pw.println("</VALUE.NAMEDINSTANCE>");
        }
    }
   /**
    * Requires path to carry a class name, otherwise it throws CIM_ERR_NOT_FOUND. Qualifiers are
    * always requested and class origin never is. An empty reply gives an empty enumeration rather
    * than an error.
    */
   static public Enumeration enumInstances(HTTPOutput output,
                                           CIMObjectPath path,
                                           boolean deep,
                                           boolean localOnly)
                              throws CIMException
    {

        String className = path.getObjectName();

        SimpleEnum se = new SimpleEnum();

        Vector params = new Vector();

        output.setMethod(commandName);

        if (className != null)
        {
            params.addElement(new Param(XMLParameters.XMLP_CLASSNAME,
                Param.VALUESET,
                "<CLASSNAME NAME=" + "\"" + className + "\"/>"));

            params.addElement(new Param(XMLParameters.XMLP_DEEP,
                                        deep));

            params.addElement(new Param(XMLParameters.XMLP_LOCAL,
                                        localOnly));

            params.addElement(new Param(XMLParameters.XMLP_QUAL,
                                        true));

            params.addElement(new Param(XMLParameters.XMLP_ORIGIN,
                                        false));

            XMLNode result = XMLOperationGeneric.intrinsicMethod(output,
                                                         path,
                                                         commandName,
                                                         params);
            if (result == null)
                return se;

            // result moves along sibling nodes, and each pass handles one of three reply shapes.
            while (result != null)
            {
                // Named forms must start with INSTANCENAME, and the INSTANCE is searched for from
                // the node after it; any other layout throws XMLERROR.
                if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT ||
                    result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE)
                {
                    XMLNode lresult = result.getChild();
                    if (lresult == null ||
                        lresult.getToken() != XMLNode.
                                 XML_ELEMENT_INSTANCENAME)
                        throw new CIMException("XMLERROR",
                        "XMLEnumerationInstances.enumInstances",
                        "Need <INSTANCENAME>");

                    lresult = lresult.getNext();
                    if (lresult == null)
                        throw new CIMException("XMLERROR",
                        "XMLEnumerationInstances.enumInstances",
                        "Need <INSTANCE> - no node");

                    lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
                    if (lresult == null)
                        throw new CIMException("XMLERROR",
                        "XMLEnumerationInstances.enumInstances",
                        "Need <INSTANCE> - no node found");

// Now convert to a CIMInstance
                    CIMInstance cimInstance = new CIMInstance(lresult);
                    se.addElement(cimInstance);
                    result = result.getNext();
                }
                else if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT)
                {
                    // For VALUE.OBJECT the INSTANCE is searched for under the child; if none is
                    // found, the instances gathered so far are returned.
                    XMLNode lresult = result.getChild();
                    lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
                    if (lresult == null)
                        return se;

                    se.addElement(new CIMInstance(lresult));

                    result = result.getNext();
                }
                else
                {
                    // For any other token the search starts at result itself, and the loop
                    // continues from the sibling of the INSTANCE it found.
                    result = result.findElement(XMLNode.XML_ELEMENT_INSTANCE);
                    if (result == null)
                        return se;

                    se.addElement(new CIMInstance(result));

                    result = result.getNext();
                }
            }
            return se;
        }
        else
            throw new CIMException("CIM_ERR_NOT_FOUND",
                                   "Class was null");


    }


}
