/*
 * Sets the inherited CIMFeatures fields from the feature text that HTTPOutput reports. It clears
 * every field first, then searches the lowercased text for the validation setting and for the
 * names of the supported functional groups.
 */
package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcmd.cimom.CIMFeatures;

public class XMLFeatures extends CIMFeatures
{

    public XMLFeatures()
    {
        super();
    }

    public void getFeatures(HTTPOutput output) throws CIMException
    {
        // Resets every field, so a header that is missing leaves null or false rather than values
        // from an earlier call.
        cimValidation = null;
        basicread = false;
        basicwrite = false;
        schemamanipulation = false;
        instancemanipulation = false;
        qualifierdeclaration = false;
        associationtraversal = false;
        queryexecution = false;

        // Lowercasing makes the header and group matches case-insensitive.
        String features = output.getFeatures().toLowerCase();
        int index = features.indexOf("cimvalidation");

        if (index != -1)
        {
            String value = features.substring(index);

            index = value.indexOf(":");
            if (index != -1)
            {
                // Skip spaces after the colon, value ends at the CR
                for (; value.charAt(index+1) == ' '; index++)
                    ;
                value = value.substring(index+1);
                int retIndex = value.indexOf('\r');
                // Without a carriage return after the value, cimValidation stays null.
                if (retIndex >= 0)
                    cimValidation = value.substring(0, retIndex);
            }
        }

        index = features.indexOf("cimsupportedfunctionalgroups");
        if (index != -1)
        {
            String value = features.substring(index +
                                  "cimsupportedfunctionalgroups".length());

            // Each flag is a plain substring test on all of the text that follows the header name.
            basicread = value.indexOf("basic-read") >= 0;
            basicwrite = value.indexOf("basic-write") >= 0;
            schemamanipulation = value.indexOf("schema-manipulation") >= 0;
            instancemanipulation = value.indexOf("instance-manipulation") >= 0;
            qualifierdeclaration = value.indexOf("qualifier-declaration") >= 0;
            associationtraversal = value.indexOf("association-traversal") >= 0;
            queryexecution = value.indexOf("query-execution") >= 0;

        }
    }
}
