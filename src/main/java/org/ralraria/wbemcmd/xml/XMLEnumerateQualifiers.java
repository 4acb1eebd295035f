/*
 * Serves and issues the EnumerateQualifiers operation. execute writes the XML of every qualifier
 * type the handle returns for the path. The static enumQualifierTypes sends the request without
 * parameters and collects each QUALIFIER.DECLARATION found in the reply into a SimpleEnum.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateQualifiers
     extends XMLQualifier
{


    static String commandName = "EnumerateQualifiers";

    public void execute(HTTPWriter pw,
                        XMLNode  node,
                        CIMObjectPath path,
                        CIMOMHandle  hdl)
                   throws CIMException, MalformedURLException
    {

        Enumeration e = hdl.enumQualifierTypes(path);

        while (e.hasMoreElements())
        {
            CIMQualifierType qual = (CIMQualifierType)e.nextElement();
            pw.println(qual.toXml());
        }
    }


    static public Enumeration enumQualifierTypes(HTTPOutput output,
                                                 CIMObjectPath path)
                 throws CIMException

    {

        SimpleEnum se = new SimpleEnum();

        output.setMethod(commandName);

        // A null parameter string means only the path goes with the request.
        XMLNode result = XMLOperationGeneric.intrinsicMethod(output,
                                                     path,
                                                     commandName,
                                                     (String)null);
        while (result != null)
        {
            // Each pass searches from the node that processQualifierDecl returned, so declarations
            // are read in order, and the loop ends when no further declaration exists.
            result = result.findElement(
                         XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);

            if (result == null)
                return se;


            CIMQualifierType cqt = new CIMQualifierType();
            // processQualifierDecl fills cqt and returns the node from which the next search
            // starts.
            result = processQualifierDecl(result, cqt);
            se.addElement(cqt);

        }
        return se;
    }


}
