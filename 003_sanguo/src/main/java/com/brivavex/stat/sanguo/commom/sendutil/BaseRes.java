/*
 * Holds a SOAP reply's return code and description and converts between them and a dom4j document.
 * encode starts from baseResEncode's empty Envelope, adds ReturnCode and Description to the Body
 * and stores the result in docRes. resDecode reads docRes back, taking TransactionID and
 * MessageType from the Header and Version, ReturnCode and Description from the Body. setReturnCode
 * also replaces the description from a static code table, so a custom description must be set
 * after the code.
 */
package com.brivavex.stat.sanguo.commom.sendutil;

import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.dom.DOMDocumentType;

public class BaseRes extends EadMessage {

	private final transient Logger log = Logger.getLogger(this.getClass());

	private String returnCode;
	private String description;

	private Document docRes;

	public BaseRes() {
		
	}

	/**
	 * Copies type, transaction id and version from the request; a null request leaves them
	 * unchanged.
	 */
	public void setBaseRes(BaseReq baseReq) {

		if (baseReq != null) {
			this.messageType = baseReq.getMessageType();
			this.transactionId = baseReq.getTransactionId();
			this.version = baseReq.getVersion();
		}
	}

	/**
	 * Returns a fresh env:Envelope with empty Header and Body; encode fills the Body afterwards.
	 */
	public Document baseResEncode() {
		DocumentFactory factory = DocumentFactory.getInstance();
		Document doc = factory.createDocument();

		DOMDocumentType type = new DOMDocumentType();
		type.setElementName("html");
		type
				.setPublicID("-//WAPFORUM//DTD XHTML Mobile 1.0//EN");
		type.setSystemID("http://www.wapforum.org/DTD/xhtml-mobile10.dtd");
		Namespace env = Namespace.get("env",
				"http://schemas.xmlsoap.org/soap/envelope/");
		QName envQName = new QName("Envelope", env);
		QName headQname = new QName("Header", env);
		Element rootSend = doc.addElement(envQName);
		rootSend.addElement(headQname);
		QName bodyQname = new QName("Body", env);
		rootSend.addElement(bodyQname);
		return doc;
	}

	public int decode() {

		return this.resDecode();
	}

	/**
	 * Returns -1 with no document, 1 if building the elements throws, and 0 after storing the
	 * finished document in docRes.
	 */
	public int encode() {
		Document docRes = this.baseResEncode();
		if (docRes == null) {
			return -1;
		}
		try {
			Element root = docRes.getRootElement();
			// dom4j matches element names by local name, so "Body" finds the env:Body added in
			// baseResEncode.
			Element envBody = root.element("Body");

			Element returnCode = envBody.addElement("ReturnCode");
			returnCode.addAttribute("xmlns",
					"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-6-MM7-1-0");
			returnCode.setText(this.getReturnCode());

			Element desc = envBody.addElement("Description");
			desc.addAttribute("xmlns",
					"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-6-MM7-1-0");
			desc.setText(this.getDescription());
			setDocRes(docRes);
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
	
	public int resEncode() {
		
		return 0;
	}


	/**
	 * Returns 1 when no document is set, otherwise 0; a missing Header, Body or child leaves that
	 * field as it was, and texts are trimmed.
	 */
	public int resDecode() {
		if (docRes == null) {
			return 1;
		}
		Element root = docRes.getRootElement();
		Element head = root.element("Header");
		if (head != null) {
			Element transactionId = head.element("TransactionID");
			Element msgType = head.element("MessageType");
			if (transactionId != null) {
				this.setTransactionId(transactionId.getTextTrim());
			}
			if (msgType != null) {
				this.setMessageType(msgType.getTextTrim());
			}
		}
		Element body = root.element("Body");
		if (body != null) {
			Element version = body.element("Version");
			Element resultCode = body.element("ReturnCode");
			Element desc = body.element("Description");
			if (version != null) {
				this.setVersion(version.getTextTrim());
			}
			if (resultCode != null) {
				this.setReturnCode(resultCode.getTextTrim());
			}
			// Read after ReturnCode, so a Description present in the reply overrides the one
			// setReturnCode looked up.
			if(desc != null){
				this.setDescription(desc.getTextTrim());
			}
		}
		return 0;
	}

	public Document getDocRes() {
		return docRes;
	}

	public void setDocRes(Document docRes) {
		this.docRes = docRes;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReturnCode() {
		return returnCode;
	}

	/**
	 * Also overwrites description: null becomes code "1000" with the table entry for "成功", and any
	 * other code takes its own entry, which is null when unmapped.
	 */
	public void setReturnCode(String returnCode) {
		if(returnCode == null){
			this.returnCode = "1000";
			description = getStatusDescirption("成功");
			return;
		}
		this.returnCode = returnCode;
		description = getStatusDescirption(returnCode);
	}
	
	public static String getStatusDescirption(String returnCode){
		return code_mapping.get(returnCode);
	}

	private static Hashtable<String,String> code_mapping = new Hashtable<String,String>();
	
	

}
