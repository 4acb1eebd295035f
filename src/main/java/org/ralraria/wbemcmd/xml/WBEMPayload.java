/*
 * Serializable holder for the parsed parts of one incoming CIM-over-HTTP request: the protocol and
 * HTTP version, the request method, remote user, content length, type and charset, the raw body
 * bytes, and the CIM operation headers. It only stores and returns values through getters and
 * setters. No field is checked or derived from another, so callers must keep the fields
 * consistent.
 */
package org.ralraria.wbemcmd.xml;

import java.io.Serializable;

/**
 * WBEMPayload is a container class to hold info related to the 
 * the CIM operations, CIM elements associated with the HTTP request.
 */
public class WBEMPayload implements Serializable {
	
	/**
	 * Version codes for wbemHttpVersion. A new payload reports HTTP_VER_BAD until setHttpVersion
	 * is called.
	 */
	public static final int HTTP_VER_BAD = 0;
	public static final int HTTP_VER_10 = 1;
	public static final int HTTP_VER_11 = 2;
	
	private String wbemReqProtocol = null;
	/**
	 * Kept apart from wbemHttpVersion, and nothing here keeps the two in step.
	 */
	private boolean wbemHttp11Request = false;
	private int wbemHttpVersion = HTTP_VER_BAD;
	/**
	 * The content length is kept as the raw header text, not parsed into a number.
	 */
	private String wbemContentLength = null;
	private String wbemContentType = null;
	private String wbemRemoteUser = null;
	private String wbemRequestMethod = null;
	private String wbemCharSet = null;
	/**
	 * The setter stores the array reference and the getter returns that same reference, so a
	 * change made by either holder is visible to the other.
	 */
	private byte [] reqByteArray = null;
	/**
	 * The CIM header values below start as null and stay null until their setters are called.
	 */
	private String cimOperation = null;
	private String cimProtocolVersion = null;
	private String cimMethod = null;
	private String cimObject = null;
	private String cimExtnHeaderPath = null;
	private String extnNameSpace = null;
	
	
	public boolean getHTTP11Request() {
		return wbemHttp11Request;
	}
	
	public void setHTTP11Request(boolean isHTTP11) {
		this.wbemHttp11Request = isHTTP11;
	}
	
	public String getReqProtocol() {
		return wbemReqProtocol;
	}
	
	public void setReqProtocol(String reqProtocol) {
		this.wbemReqProtocol = reqProtocol;
	}
	
	public int getHttpVersion() {
		return wbemHttpVersion;
	}
	
	public void  setHttpVersion (int httpVersion) {
		this.wbemHttpVersion = httpVersion;
	}
	public String getContentLength() {
		return wbemContentLength;
	}
	
	public void setContentLength(String contentLength) {
		this.wbemContentLength = contentLength;
	}
	
	public String getContentType() {
		return wbemContentType;
	}
	
	public void setContentType(String contentType) {
		this.wbemContentType = contentType;
	}
	
	public String getCharSet() {
		return wbemCharSet;
	}
	
	public void setCharSet(String charSet) {
		this.wbemCharSet = charSet;
	}
	
	public String getRemoteUser() {
		return wbemRemoteUser;
	}
	
	public void setRemoteUser(String remoteUser) {
		this.wbemRemoteUser = remoteUser;
	}
	
	public String getRequestMethod() {
		return wbemRequestMethod;
	}
	
	public void setRequestMethod(String reqMethod) {
		this.wbemRequestMethod = reqMethod;
	}
	
	public byte [] getReqByteArray() {
		return reqByteArray;
	}
	
	public void setReqByteArray(byte [] byteArray) {
		this.reqByteArray = byteArray;
	}
	
	public String getCIMOperation() {
		return cimOperation;
	}
	
	public void setCIMOperation(String operation) {
		this.cimOperation = operation;
	}
	
	public String getCIMProtocolVersion() {
		return cimProtocolVersion;
	}
	
	public void setCIMProtocolVersion(String protocolVer) {
		this.cimProtocolVersion = protocolVer;
	}
	
	public String getCIMMethod() {
		return cimMethod;
	}
	
	public void setCIMMethod(String methodName) {
		this.cimMethod = methodName;
		
	}
	
	public String getCIMObject() {
		return cimObject;
	}
	
	public void setCIMObject(String cimObject) {
		this.cimObject = cimObject;
	}
	
	public String getCIMExtnHeaderPath() {
		return cimExtnHeaderPath;
	}
	
	public void setCIMExtnHeaderPath(String extnHeader) {
		this.cimExtnHeaderPath = extnHeader;
	}
	
	public String getExtnNameSpace() {
		return extnNameSpace;
	}
	
	public void setExtnNameSpace(String extnNS) {
		this.extnNameSpace = extnNS;
	}
	
}
