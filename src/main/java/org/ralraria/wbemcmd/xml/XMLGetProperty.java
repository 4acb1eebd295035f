/*
 * Serves and issues the GetProperty operation. execute takes the required property name and the
 * InstanceName parameter from the request, fills path from the parameter, and writes the property
 * value the handle returns. The static getProperty sends the property name with the path's
 * instance name and builds a CIMValue from the reply node.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetProperty extends XMLClass
{

        /**
         * Lists IPARAMVALUE as the allowed element; allowedAttrs pairs the parameter-name
         * attribute with PropertyName.
         */
        static int allowedElements[] =
           { XMLNode.XML_ELEMENT_IPARAMVALUE };

        static String commandName = "GetProperty";

        static Vector allowedAttrs = new Vector();

        static
        {
            allowedAttrs.addElement(new XMLAttribute(XMLParameters.paramName,
                                                   XMLParameters.XMLP_PROPERTYNAME));
        }



    public void execute(HTTPWriter pw,
                        XMLNode  propNode,
                        CIMObjectPath path,
                        CIMOMHandle  hdl)
                   throws CIMException, MalformedURLException
    {
        // The property name is required and is read before the instance name is searched for.
        String propertyName = propNode.
               mustExtractParameterValue(XMLParameters.XMLP_PROPERTYNAME);

        // Searches for the IPARAMVALUE that carries the InstanceName argument; if there is none,
        // the request fails with CIM_ERR_INVALID_PARAMETER.
        propNode = propNode.findElementAndParameter(XMLParameters.XMLP_INSTANCENAME);
        if (propNode == null)
            throw new CIMException("CIM_ERR_INVALID_PARAMETER",
               "Could not find a <IPARAMVALUE> with an InstanceName argument");


        getInstanceName(propNode, path);

        CIMValue cv = hdl.getProperty(path, propertyName);

        // A null value writes nothing, so the reply body is empty.
        if (cv != null)
            pw.println(cv.toXml());
    }




    /**
     * The instance name is built from path under the key "InstanceName". A null reply throws
     * CIM_ERR_FAILED, and otherwise the whole reply node is parsed as the value.
     */
    static public CIMValue getProperty(HTTPOutput output,
                                       CIMObjectPath path,
                                       String propName )
                throws CIMException
    {
        Vector params = new Vector();

        output.setMethod(commandName);

        params.addElement(new Param(XMLParameters.XMLP_PROPERTYNAME,
                            propName));

        XMLNode result = XMLOperationGeneric.intrinsicMethod(output,
                                                     path,
                                                     commandName,
                                                     params,
                                                     instanceNameToKey(path,
                                                     "InstanceName"));
        if (result == null)
            throw new CIMException("CIM_ERR_FAILED");


        return new CIMValue(result);
    }
}
