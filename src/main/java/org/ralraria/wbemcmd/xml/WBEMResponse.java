/*
 * Serializable holder for the parts of a CIM-over-HTTP reply: the status protocol, code and
 * message, the body bytes and their length, and the CIM headers for operation, protocol version,
 * supported operations and validation. Values are only stored and returned; the class computes
 * nothing.
 */
package org.ralraria.wbemcmd.xml;

import java.io.Serializable;

/**
 * WBEMResponse is a container class to hold info related to the 
 * CIM elements associated with the HTTP response.
 */
public class WBEMResponse implements Serializable
{
    /**
     * Field initializers run before the constructor body, so these assignments set the final
     * starting values: contentLength is -1 and the three reference fields are null.
     */
    public WBEMResponse()
    {
        contentLength = -1;
        cimSupportedOperations = null;
        cimValidation = null;
        resByteArray = null;
    }
    
    private String wbemResProtocol = null;
    /**
     * Stays -1 until setResCode is called.
     */
    private int wbemResCode = -1;
    private String wbemResMessage = null;
    private byte resByteArray[];
    /**
     * Unlike the request payload, the length here is held as an int.
     */
    private int contentLength;
    private String cimOperation = null;
    private String cimProtocolVersion = null;
    private String cimSupportedOperations;
    private String cimValidation;
    
    
    public void setResProtocol(String resProtocol) 
    {
        this.wbemResProtocol = resProtocol;
    }
    
    public String getResProtocol()
    {
        return wbemResProtocol;
    }
    
    public void setResCode(int resCode)
    {
        this.wbemResCode = resCode;
    }
    
    public int getResCode()
    {
        return wbemResCode;
    }
    
    public void setResMessage(String resMesg)
    {
        this.wbemResMessage = resMesg;
    }
    
    public String getResMessage()
    {
        return wbemResMessage;
    }
    
    /**
     * Stores the caller's array reference, not a copy.
     */
    public void setResByteArray(byte byteArray[])
    {
        this.resByteArray = byteArray;
    }
    
    public byte[] getResByteArray()
    {
        return resByteArray;
    }
    
    public int getContentLength()
    {
        return contentLength;
    }
    
    public void setContentLength(int len)
    {
        contentLength = len;
    }
    
    public void setCIMOperation(String operation)
    {
        this.cimOperation = operation;
    }
    
    public String getCIMOperation()
    {
        return cimOperation;
    }
    
    public void setCIMProtocolVersion(String protocolVer)
    {
        this.cimProtocolVersion = protocolVer;
    }
    
    public String getCIMProtocolVersion()
    {
        return cimProtocolVersion;
    }
    
    public void setCIMValidation(String validation)
    {
        this.cimValidation = validation;
    }
    
    public String getCIMValidation()
    {
        return cimValidation;
    }
    
    public void setCIMSupportedOps(String cimOps)
    {
        this.cimSupportedOperations = cimOps;
    }
    
    public String getCIMSupportedOps()
    {
        return cimSupportedOperations;
    }
}
