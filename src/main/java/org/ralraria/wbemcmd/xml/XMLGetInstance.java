/*
 * Serves and issues the GetInstance operation. execute reads the flags, finds the IPARAMVALUE
 * whose name attribute is InstanceName, and fills path from its child through getInstanceName. It
 * then fetches the instance from the handle and writes it as XML. The static getInstance sends the
 * flags with the path's instance name and parses the INSTANCE in the reply.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetInstance
   extends XMLClass
{

    static String commandName = "GetInstance";


    public void execute(HTTPWriter pw,
                        XMLNode  node,
                        CIMObjectPath path,
                        CIMOMHandle  hdl)
                   throws CIMException, MalformedURLException
    {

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

       String name;

       // Walks the IPARAMVALUE elements in order until one is named InstanceName, matching without
       // regard to case. Running past the last sibling leaves node null and throws
       // CIM_ERR_INVALID_PARAMETER.
       while (true)
       {
         if (node == null)
             throw new CIMException("CIM_ERR_INVALID_PARAMETER",
                      "Could not find a parameter named " +
                        XMLParameters.XMLP_INSTANCENAME);

         node = node.mustFindElement(XMLNode.XML_ELEMENT_IPARAMVALUE);

         name = node.getAttribute(XMLParameters.paramName);

         if (name != null &&
             name.equalsIgnoreCase(XMLParameters.XMLP_INSTANCENAME))
             break;

         node = node.getNext();
       }

       // The parameter's first child holds the instance name, and getInstanceName reads it into
       // path.
       node = node.getChild();
       if (node == null)
           throw new CIMException("CIM_ERR_INVALID_PARAMETER",
                      "Could not find an element with <IPARAMVALUE>");

       getInstanceName(node, path);

       CIMInstance cimInstance = hdl.getInstance(path, localOnly);

       if (cimInstance  == null) {
                throw new CIMException("CIM_ERR_NOT_FOUND",
                    "Path=" + path);
       }

       pw.println(cimInstance.toXml(
                   null,
                   localOnly,
                   includeQualifiers,
                   includeClassOrigin,
                   propertyList));
    }




    /**
     * Sends localOnly and IncludeQualifiers set to true, with the instance name built from path
     * under the key "InstanceName". A null reply gives null.
     */
    static public CIMInstance getInstance(HTTPOutput output,
                                          CIMObjectPath path,
                                          boolean localOnly)
                throws CIMException
    {

        Vector params = new Vector();

        output.setMethod(commandName);


        params.addElement(new Param(XMLParameters.XMLP_LOCAL,
                            localOnly));


        params.addElement(new Param(XMLParameters.XMLP_QUAL,
                            true));


        XMLNode result = XMLOperationGeneric.intrinsicMethod(output,
                                                     path,
                                                     commandName,
                                                     params,
                                                     instanceNameToKey(path,
                                                      "InstanceName"));
        if (result == null)
            return null;

        // Named forms must start with INSTANCENAME, and the INSTANCE is looked for after it; a
        // malformed reply throws XMLERROR.
        if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT ||
            result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE)
        {
            XMLNode lresult = result.getChild();
            if (lresult == null ||
                lresult.getToken() != XMLNode.
                         XML_ELEMENT_INSTANCENAME)
                throw new CIMException("XMLERROR",
                "XMLGetInstance.getInstance",
                "Need <INSTANCENAME>");

            lresult = lresult.getNext();
            if (lresult == null)
                throw new CIMException("XMLERROR",
                "XMLGetInstance.getInstance",
                "Need <INSTANCE> - no node");

            lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
            if (lresult == null)
                throw new CIMException("XMLERROR",
                "XMLGetInstance.getInstance",
                "Need <INSTANCE> - no node found");

            return new CIMInstance(lresult);
        }

        if (result == null)
            return null;

        // A VALUE.OBJECT wrapper is stepped into, and any other reply is searched from the node
        // itself.
        if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT)
                result = result.getChild();

        result = result.mustFindElement(XMLNode.XML_ELEMENT_INSTANCE);

        CIMInstance cimInstance = new CIMInstance(result);
        return cimInstance;

    }



}
