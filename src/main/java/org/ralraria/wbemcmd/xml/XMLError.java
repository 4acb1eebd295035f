/*
 * Integer codes for CIM-XML operation failures, numbered 1 to 17 in the order they are declared.
 */
package org.ralraria.wbemcmd.xml;

public class XMLError
{

    /**
     * Numbering starts at 1, so none of these codes is zero.
     */
    public static int XML_ERR_FAILED                     = 1;
    public static int XML_ERR_ACCESS_DENIED              = 2;
    public static int XML_ERR_INVALID_NAMESPACE          = 3;
    public static int XML_ERR_INVALID_PARAMETER          = 4;
    public static int XML_ERR_INVALID_CLASS              = 5;
    public static int XML_ERR_NOT_FOUND                  = 6;
    public static int XML_ERR_NOT_SUPPORTED              = 7;
    public static int XML_ERR_CLASS_HAS_CHILDREN         = 8;
    public static int XML_ERR_CLASS_HAS_INSTANCES        = 9;
    public static int XML_ERR_INVALID_SUPERCLASS         = 10;
    public static int XML_ERR_ALREADY_EXISTS             = 11;
    public static int XML_ERR_NO_SUCH_PROPERTY           = 12;
    public static int XML_ERR_TYPE_MISMATCH              = 13;
    /**
     * Codes 14 to 17 cover query and method failures and follow the general, class and property
     * codes.
     */
    public static int XML_ERR_QUERY_LANGUAGE_NOT_SUPPORTED =  14;
    public static int XML_ERR_INVALID_QUERY                = 15;
    public static int XML_ERR_METHOD_NOT_AVAILABLE         = 16;
    public static int XML_ERR_METHOD_NOT_FOUND             = 17;

}
