/*
 * Dispatches one parsed CIM XML request to its handler and writes the XML reply through an
 * HTTPWriter. executeXML goes down from the CIM element to MESSAGE, reads its ID, and then finds
 * the IMETHODCALL or METHODCALL under SIMPLEREQ. Intrinsic calls are matched by name, ignoring
 * case, against a static table of XMLOperation handlers built once when the class loads. Extrinsic
 * calls all go to one shared XMLMethodCall. Each success reply is framed by makeHeader and closing
 * tags around the handler's output. Most failures become an ERROR reply through outputError, which
 * first purges any partial output.
 */
package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMOMHandleLocal;
import org.ralraria.wbemcmd.utils.Log;

//------------------------------------------------------------------------
/**
 *	Abstract class to call WBEM Standard Interface over XMLOverHTTP
 */
abstract class WBEMInput {
	static final String             	SUPPORTED_CIM_FUNCTIONAL_GROUPS = "basic-read, basic-write, schema-manipulation, instance-manipulation, qualifier-declaration, association-traversal";
	static final String             	SUPPORTED_CIM_VALIDATION = "loosely-validating";

	/**
	 * One shared handler serves every extrinsic method call.
	 */
	private static XMLMethodCall    	xmlc;
	/**
	 * Maps intrinsic operation names to handlers and is filled in the static block.
	 * executeIntrinsic looks names up with a linear scan, so if a name were added twice, the first
	 * entry would win.
	 */
	private static Vector           	registeredFunctions = new Vector();

	static {
		xmlc = new XMLMethodCall();

		//	registered intrinsic functions
		registeredFunctions.addElement(new functionDecl("EnumerateClasses", new XMLEnumerateClasses()));
		registeredFunctions.addElement(new functionDecl("EnumerateInstances", new XMLEnumerateInstances()));
		registeredFunctions.addElement(new functionDecl("EnumerateClassNames", new XMLEnumerateClassNames()));
		registeredFunctions.addElement(new functionDecl("GetClass", new XMLGetClass()));
		registeredFunctions.addElement(new functionDecl("CreateClass", new XMLCreateClass()));
		registeredFunctions.addElement(new functionDecl("CreateInstance", new XMLCreateInstance()));
		registeredFunctions.addElement(new functionDecl("EnumerateInstanceNames", new XMLEnumerateInstanceNames()));
		registeredFunctions.addElement(new functionDecl("GetInstance", new XMLGetInstance()));
		registeredFunctions.addElement(new functionDecl("DeleteInstance", new XMLDeleteInstance()));
		registeredFunctions.addElement(new functionDecl("DeleteClass", new XMLDeleteClass()));
		registeredFunctions.addElement(new functionDecl("ModifyClass", new XMLModifyClass()));
		registeredFunctions.addElement(new functionDecl("ModifyInstance", new XMLModifyInstance()));
		registeredFunctions.addElement(new functionDecl("GetProperty", new XMLGetProperty()));
		registeredFunctions.addElement(new functionDecl("SetProperty", new XMLSetProperty()));
		registeredFunctions.addElement(new functionDecl("SetQualifier", new XMLSetQualifier()));
		registeredFunctions.addElement(new functionDecl("GetQualifier", new XMLGetQualifier()));
		registeredFunctions.addElement(new functionDecl("DeleteQualifier", new XMLDeleteQualifier()));
		registeredFunctions.addElement(new functionDecl("EnumerateQualifiers", new XMLEnumerateQualifiers()));

		// The association-traversal operations.
		registeredFunctions.addElement(new functionDecl("AssociatorNames", new XMLAssociatorNames()));
		registeredFunctions.addElement(new functionDecl("Associators", new XMLAssociators()));
		registeredFunctions.addElement(new functionDecl("ReferenceNames", new XMLReferenceNames()));
		registeredFunctions.addElement(new functionDecl("References", new XMLReferences()));
	}

	/**
	 * Pairs a method name, as it appears in the request's NAME attribute, with the handler that
	 * writes the content of its IRETURNVALUE.
	 */
	private static class functionDecl {
		String                  name            ;
		XMLOperation            oper            ;

		functionDecl(String iName, XMLOperation iOper) {
			name = iName;
			oper = iOper;
		}
	}

	//------------------------------------------------------------------------------------------
	protected void executeXML(XMLNode node,
					HTTPWriter p,
					boolean intrinsic,
					String messageId,
			String functionName)
			throws IOException {
		XMLNode                         newnode = null;

		CIMObjectPath					path = null;

		try {
			// Each step goes one level deeper into the request: CIM, then MESSAGE, then SIMPLEREQ.
			// A CIMException from any step, including the explicit throws below, ends the request
			// in the catch.
			node = XMLOperationGeneric.XMLGetCIMElement(node);

			if (GlobalConfig.DEBUG_XML)
				Log.printlnTransaction("cim element obtained");

			node = node.mustFindElement(XMLNode.XML_ELEMENT_MESSAGE);
			// The messageId, intrinsic and functionName parameters are overwritten from the
			// request here and below. Java passes them by value, so the caller never sees the new
			// values.
			messageId = node.mustGetAttribute("ID");

			node = node.mustChildFindElementChild(XMLNode.XML_ELEMENT_SIMPLEREQ);

			if (GlobalConfig.DEBUG_XML)
				Log.printlnTransaction("simple request obtained");

			// If an IMETHODCALL is found, intrinsic keeps the value passed in. Otherwise a
			// METHODCALL is required, and it marks the call as extrinsic.
			if ((newnode = node.findElement(XMLNode.XML_ELEMENT_IMETHODCALL)) != null) {
			} else if ((newnode = node.mustFindElement(XMLNode.XML_ELEMENT_METHODCALL)) != null) {
				intrinsic = false;
			} else {

				throw new CIMException("CIM_ERR_FAILED", "No <METHODCALL> or <IMETHODCALL> element");
			}

			functionName = newnode.mustGetAttribute("NAME");
			// For an intrinsic call, the first child of the call element is read as the namespace
			// path. For an extrinsic call, it is the start node handed to XMLMethodCall.
			if ((newnode = newnode.getChild()) == null)
				throw new CIMException("CIM_ERR_FAILED", "No element in <METHODCALL> or <IMETHODCALL>");
		} catch (CIMException ce) {
			// A malformed header is only logged; no error reply is written to the client.
			Log.println(new StringBuffer("ERROR: Failed to locate message header, couldn't send error to client").append(ce).toString());
			return;
		}

		//	intrinsic method
		if (intrinsic) {
			CIMOMHandle             hdl = null;

			try {
				// The LOCALNAMESPACEPATH child gives the namespace. That namespace seeds both the
				// local CIMOM handle and the base object path the handler receives.
				String nameSpace = XMLClass.getNameSpace(newnode.mustElementChild(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH));

				CIMNameSpace ns = new CIMNameSpace();
				ns.setNameSpace(nameSpace);

				path = new CIMObjectPath(null, nameSpace);

				hdl = new CIMOMHandleLocal(ns);
			} catch (CIMException ce) {
				outputError(messageId, intrinsic, functionName, ce, p);
				return;
			}

			// Steps past the namespace to the first parameter. This is null when the call has no
			// parameters, and executeIntrinsic accepts null.
			newnode = newnode.getNext();			//	might be null

			try {
				executeIntrinsic(newnode, hdl, messageId, path, functionName, p);
			} catch (Throwable e) {
				// Any Throwable that escapes executeIntrinsic, such as a runtime error or an
				// IOException, is sent to the client as CIM_ERR_FAILED and is also printed to
				// stderr.
				outputError(messageId, intrinsic, functionName, e, p);
				System.err.println(new StringBuffer("Exception while handling request :").append(e).toString());
				e.printStackTrace();
			}
		} else {
			try {
				executeExtrinsic(newnode, messageId, functionName, p);
			} catch (Throwable e) {
				outputError(messageId, intrinsic, functionName, e, p);
			}
		}
	}

	private void outputError(String messageId, boolean intrinsic, String functionName, CIMException ce, HTTPWriter p) {
		// Discards whatever a handler wrote before failing, so the error reply is not mixed with a
		// partial result or a second header.
		p.purge();							//	need to clear any other output

		p.makeHeader(messageId);
		p.println("<SIMPLERSP>");
		if (intrinsic)
			p.println(new StringBuffer("<IMETHODRESPONSE NAME=\"").append(functionName).append("\">").toString());
		else
			p.println(new StringBuffer("<METHODRESPONSE NAME=\"").append(functionName).append("\">").toString());

		String cimError = ce.getID();
		// The CIM error ID string, such as "CIM_ERR_NOT_FOUND", is turned into the numeric Code
		// attribute of the ERROR element.
		int errorCode = ce.getXmlCode(cimError);

		// The exception text is XML-escaped because it goes inside an attribute value.
		p.println(new StringBuffer("<ERROR Code=\"").append(errorCode).append("\" DESCRIPTION=\"").append(XMLCIM.xmlCIMEscape.XMLEscape(ce.toString())).append("\"></ERROR>").toString());
		if (intrinsic)
			p.println("</IMETHODRESPONSE>");
		else
			p.println("</METHODRESPONSE>");

		p.println("</SIMPLERSP></MESSAGE></CIM>");
		// A failed flush is only logged, because no other channel back to the client exists here.
		try {
			p.flush();
		} catch (HTTPException ice) {
			Log.println(new StringBuffer("Failed to write response, exception=").append(ice.toString()).toString());
		}
		Log.println(new StringBuffer("BAD METHOD, function not executed, exception=").append(ce).toString());
	}

	private void outputError(String messageId, boolean intrinsic, String functionName, Throwable e, HTTPWriter p) {
		// Failures that are not CIM errors are wrapped as CIM_ERR_FAILED so they produce the same
		// form of error reply.
		outputError(messageId, intrinsic, functionName, new CIMException("CIM_ERR_FAILED", e), p);
	}

	private void executeIntrinsic(XMLNode node,
				CIMOMHandle hdl,
				String messageId,
				CIMObjectPath path,
				String functionName,
				HTTPWriter p)
				throws IOException {
		try {
			// Moves to the first IPARAMVALUE element. A null node stays null and is passed to the
			// handler as is.
			if (node != null)
				node = node.mustFindElement(XMLNode.XML_ELEMENT_IPARAMVALUE);

			int rSize = registeredFunctions.size();
			for (int i = 0; i < rSize; i++) {
				functionDecl fd = (functionDecl)registeredFunctions.elementAt(i);

				// The match ignores case, and the response NAME repeats the request's spelling
				// rather than the table's.
				if (fd.name.equalsIgnoreCase(functionName)) {
					// The header and opening tags are written before the handler runs. If the
					// handler fails, the purge in outputError removes them again.
					p.makeHeader(messageId);

					p.println(new StringBuffer("<SIMPLERSP><IMETHODRESPONSE NAME=\"").append(functionName).append("\"><IRETURNVALUE>").toString());


					fd.oper.execute(p, node, path, hdl);


					p.println("</IRETURNVALUE></IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
					try {
						p.flush();
					} catch (HTTPException ce) {
						// A failed flush becomes a CIMException, so it goes through the
						// outputError path below.
						throw new CIMException("CIM_ERR_NOT_SUPPORTED", ce.toString());
					}

					return;
				}
			}
			// Reached only when no registered name matches, which produces a CIM_ERR_NOT_FOUND
			// error reply.
			throw new CIMException("CIM_ERR_NOT_FOUND");
		} catch (CIMException ce) {
			Log.println(new StringBuffer("Exception during intrinsic function:").append(ce).toString());
			outputError(messageId, true, functionName, ce, p);
		} catch (MalformedURLException ce) {
			Log.println(new StringBuffer("Exception during intrinsic function:").append(ce).toString());
			// A MalformedURLException from a handler is reported as a generic CIM_ERR_FAILED, and
			// its message is not included in the reply.
			outputError(messageId, true, functionName, new CIMException("CIM_ERR_FAILED"), p);
		}
	}

	private void executeExtrinsic(XMLNode node,
				String messageId,
				String functionName,
				HTTPWriter p)
				throws IOException {
		try {
			if (GlobalConfig.DEBUG_XML)
				Log.println(new StringBuffer("wanting to execute :").append(functionName).toString());

			// Unlike the intrinsic path, there is no name check here. The header is written and
			// any function name is passed on to XMLMethodCall.
			p.makeHeader(messageId);
			p.println(new StringBuffer("<SIMPLERSP><METHODRESPONSE NAME=\"").append(functionName).append("\"><RETURNVALUE>").toString());

			xmlc.extrinsicMethod(p, node, functionName);

			p.println("</RETURNVALUE></METHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
			try {
				p.flush();
			} catch (HTTPException ce) {
				throw new CIMException("CIM_ERR_NOT_SUPPORTED", ce.toString());
			}
		} catch (CIMException ce) {
			// Only CIMException is caught here. Other Throwables propagate to executeXML, which
			// also reports them through outputError.
			outputError(messageId, false, functionName, ce, p);
		}
	}
}
