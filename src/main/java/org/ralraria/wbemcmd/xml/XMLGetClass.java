/*
 * Serves and issues the GetClass operation. execute reads the class name and flags from the
 * request, fetches the class through the CIMOMHandle and writes its XML, failing when either the
 * name or the class is missing. The static getClass sends the class name with options and parses
 * the CLASS element in the reply into a CIMClass.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetClass extends XMLClass {

    static String commandName = "GetClass";


    public void execute(HTTPWriter pw,
                        XMLNode  node,
                        CIMObjectPath path,
                        CIMOMHandle  hdl)
                   throws CIMException, MalformedURLException
    {
        // A missing class name throws CIM_ERR_INVALID_CLASS rather than NOT_FOUND.
        String className = node.extractParameterValueAttr(
                             XMLParameters.XMLP_CLASSNAME,
                             XMLNode.XML_ELEMENT_CLASSNAME,
                             XMLParameters.paramName);

        if (className == null) {
            throw new CIMException("CIM_ERR_INVALID_CLASS");
        }


        String[] propertyList = node.extractParameterStringArray(
               XMLParameters.XMLP_PROPERTYLIST);

        // When the request omits a flag, localOnly and includeQualifiers default to true and
        // includeClassOrigin defaults to false.
        boolean localOnly = node.extractParameterValue(
                   XMLParameters.XMLP_LOCAL, true);

        boolean includeQualifiers = node.extractParameterValue(
                       XMLParameters.XMLP_QUAL, true);

        boolean includeClassOrigin = node.extractParameterValue(
                       XMLParameters.XMLP_ORIGIN, false);


        path.setObjectName(className);

        // localOnly is passed to the handle and is also used again when the XML is written.
        CIMClass cimClass =  hdl.getClass(path, localOnly);

        if (cimClass  == null) {
                throw new CIMException("CIM_ERR_NOT_FOUND",
                    "Path=" + path);
        }

        pw.println(cimClass.toXml(localOnly,
                                  includeQualifiers,
                                  includeClassOrigin,
                                  propertyList));
    }



    /**
     * Requires a class name in path. Qualifiers and class origin are always requested. A null
     * reply gives null, while a reply with no CLASS element throws CIM_ERR_FAILED.
     */
    static public CIMClass getClass(HTTPOutput output,
                                    CIMObjectPath path,
                                    boolean localOnly)
                throws CIMException
    {
        Vector params = new Vector();

        String className = path.getObjectName();

        output.setMethod(commandName);

        if (className != null)
        {

            // The class name goes as a ready-made CLASSNAME element, with the name inserted
            // between quotes.
            params.addElement(new Param(XMLParameters.XMLP_CLASSNAME,
                Param.VALUESET,
                "<CLASSNAME NAME=" + "\"" + className + "\"/>"));

            params.addElement(new Param(XMLParameters.XMLP_LOCAL,
                                        localOnly));

            params.addElement(new Param(XMLParameters.XMLP_QUAL,
                                        true));

            params.addElement(new Param(XMLParameters.XMLP_ORIGIN,
                                        true));

            XMLNode result = XMLOperationGeneric.intrinsicMethod(
                                  output,
                                  path,
                                  commandName,
                                  params);
            if (result == null)
                return null;

            // Either kind of object wrapper is stepped into, and the CLASS element is then
            // searched for from its child.
            if (result.getToken() ==
                      XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT)
                result = result.getChild();
            else
            if (result.getToken() ==
                      XMLNode.XML_ELEMENT_VALUE_OBJECT)
                result = result.getChild();

            if (result != null)
                result = result.findElement(
                     XMLNode.XML_ELEMENT_CLASS);

            if (result == null)
                throw new CIMException("CIM_ERR_FAILED");

            return new CIMClass(result);
        }
        else
            throw new CIMException("CIM_ERR_INVALID_CLASS");


    }
}
