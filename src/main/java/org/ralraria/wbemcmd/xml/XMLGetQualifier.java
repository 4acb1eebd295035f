/*
 * Serves and issues the GetQualifier operation. execute puts the requested qualifier name into
 * path as the object name and writes the qualifier type the handle returns, if there is one. The
 * static getQualifier sends path's object name as the qualifier name and parses a
 * QUALIFIER.DECLARATION reply into a CIMQualifierType.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetQualifier
    extends XMLQualifier
{


    static String commandName = "GetQualifier";


    public void execute(HTTPWriter pw,
                        XMLNode  node,
                        CIMObjectPath path,
                        CIMOMHandle  hdl)
                   throws CIMException, MalformedURLException
    {

        // The qualifier name is carried to the handle as the object name of path.
        path.setObjectName(getQualifierName(node));

        CIMQualifierType qual = hdl.getQualifierType(path);
        // A null qualifier writes nothing to the response.
        if (qual != null)
            pw.println(qual.toXml());
    }


    static public CIMQualifierType getQualifier(HTTPOutput output,
                                                CIMObjectPath path)
        throws CIMException
    {
        String qualName = path.getObjectName();

        Vector params = new Vector();

        output.setMethod(commandName);

        // The qualifier name is taken from path's object name.
        params.addElement(new Param(XMLQualifier.XMLP_QUALIFIERNAME,
                    qualName));

        XMLNode result = XMLOperationGeneric.intrinsicMethod(output,
                                                     path,
                                                     commandName,
                                                     params);
        if (result == null)
            throw new CIMException("CIM_ERR_FAILED");


        // The reply node itself must be the declaration; any other element throws CIM_ERR_FAILED.
        if (result != null &&
            result.getToken() ==
                        XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION)
        {
                CIMQualifierType cqt = new CIMQualifierType();
                // processQualifierDecl fills cqt, and the node it returns is not used here.
                processQualifierDecl(result, cqt);
                return cqt;
        }
        else
            throw new CIMException("CIM_ERR_FAILED");

    }
}
