/*
 * Holds one named argument for an XML-over-HTTP call and renders its value as XML text. The mode
 * set at construction decides whether getArgValue wraps the value in a VALUE element or returns it
 * unchanged as ready-made XML.
 */
package org.ralraria.wbemcmd.xml;

/**
 *	Parameter PassThru for XML over HTTP calls
 */
class Param {
    /**
     * In mode VALUENOTSET, getArgValue wraps the text in VALUE tags. In mode VALUESET it returns
     * the text unchanged.
     */
    static final int                VALUENOTSET = 0;
    static final int                VALUESET = 1;


    String                          argName;
    String                          argValue;
    int                             argMode;

    Param(String argname, int mode, String value) {
        argName = argname;
        argValue = value;
        argMode = mode;
    }

    Param(String argname, String value) {
        argName = argname;
        argValue = value;
        argMode = VALUENOTSET;
    }

    /**
     * A boolean is stored as the literal text TRUE or FALSE and is wrapped like any plain value.
     */
    Param(String argname, boolean value) {
        argName = argname;
        if (value) {
            argValue = "TRUE";
        } else {
            argValue = "FALSE";
        }
        argMode = VALUENOTSET;
    }

    String getArgName() {
        return argName;
    }

    /**
     * With mode VALUENOTSET and value "x" this returns "<VALUE>x</VALUE>". A null value returns an
     * empty string in either mode.
     */
    String getArgValue() {
        if (argValue != null) {
            if (argMode == VALUENOTSET) {
                return new StringBuffer("<VALUE>")
                            .append(argValue)
                            .append("</VALUE>")
                            .toString();
            } else {
                return argValue;
            }
        }
        return "";
    }
}
