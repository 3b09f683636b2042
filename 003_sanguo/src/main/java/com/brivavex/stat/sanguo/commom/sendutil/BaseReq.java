/*
 * Builds an outgoing SOAP request as a dom4j document from the request's fields. encode creates an
 * env:Envelope whose Header holds a TransactionID and whose Body holds a BaseReq element with
 * Version, VASPID, OPRID and Token. Each of these is added only when its value is non-empty, and
 * the result is stored in docReq for a sender to serialize. getResponse lazily makes and caches a
 * matching response, and getRight maps the message type to a right through a static table.
 */
package com.brivavex.stat.sanguo.commom.sendutil;

import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.dom.DOMDocumentType;

public class BaseReq extends EadMessage {

	private String vaspId;
	private String operatorId;
	private String token;
	
	private Document docReq;
	private BaseRes res;
	
	public BaseReq() {
	}
	
	/**
	 * Built on the first call only; later calls return the same cached response, so request fields
	 * changed afterwards are not copied into it.
	 */
	public BaseRes getResponse() {
		if(res == null){
			res = createResponseMessage(this.getMessageType());
			res.setVersion(this.getVersion());
			res.setTransactionId(this.getTransactionId());
			// Seeds success; on the response this also sets the description from its code table
			// entry for "1000".
			res.setReturnCode("1000");
		}
		return res;
	}
	
	private Logger logger = Logger.getLogger(BaseReq.class);

	@Override
	public int decode() {
		
		return 0;
	}
	
	@Override
	public int encode() {
		
		DocumentFactory factory = DocumentFactory.getInstance();
		// A new document is built on every call and replaces any earlier docReq.
		Document doc = factory.createDocument();

		DOMDocumentType type = new DOMDocumentType();
		type.setElementName("html");
		type
				.setPublicID("-//WAPFORUM//DTD XHTML Mobile 1.0//EN");
		type.setSystemID("http://www.wapforum.org/DTD/xhtml-mobile10.dtd");
		doc.setDocType(type);
		Namespace env = Namespace.get("env",
				"http://schemas.xmlsoap.org/soap/envelope/");
		QName envQName = new QName("Envelope", env);
		Element rootSend = doc.addElement(envQName);
		QName headQname = new QName("Header", env);
		Element head = rootSend.addElement(headQname);
		Namespace nmEx2 = Namespace
				.get(
						"NM-EX2",
						"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-0");
		// isNotEmpty is false for both null and "", so an unset id leaves the Header present but
		// empty.
		if (StringUtils.isNotEmpty(this.getTransactionId())) {// 交易ID
			QName transaction = new QName("TransactionID", nmEx2);
			Element transactionId = head.addElement(transaction);
			transactionId.setText(this.getTransactionId());
		}
		doc.getRootElement();
		QName bodyQname = new QName("Body", env);
		Element body = rootSend.addElement(bodyQname);

		QName nmsReqQName = new QName("BaseReq", nmEx2);
		Element eadQuerySubmitReq = body.addElement(nmsReqQName);

		if (StringUtils.isNotEmpty(this.getVersion())) {
			Element eadVersion = eadQuerySubmitReq.addElement("Version");
			eadVersion.setText(this.getVersion());
		}
		if(StringUtils.isNotEmpty(this.getVaspId())){
			Element vaspId = eadQuerySubmitReq.addElement("VASPID");
			vaspId.setText(this.getVaspId());
		}
		if (StringUtils.isNotEmpty(this.getOperatorId())){
			Element oprId = eadQuerySubmitReq.addElement("OPRID");
			oprId.setText(this.getOperatorId());
		}
		if (StringUtils.isNotEmpty(this.getToken())) {
			Element token = eadQuerySubmitReq.addElement("Token");
			token.setText(this.getToken());
		}
		// Until this runs docReq is null, and the client's encoders then return null instead of
		// sending.
		setDocReq(doc);
		return 0;
	}
	
	public int evtDecode(){
		return 0;
	}
	
	public void evtEncode(){
		encode();
	}


	public Document getDocReq() {
		return docReq;
	}

	public void setDocReq(Document docReq) {
		this.docReq = docReq;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVaspId() {
		return vaspId;
	}

	public void setVaspId(String vaspId) {
		this.vaspId = vaspId;
	}

	/**
	 * Returns "" for a type with no mapping; messageType must not be null because Hashtable
	 * rejects null keys.
	 */
	public String getRight(){
		String right = right_mapping.get(messageType);
		return right == null ? "" : right;
	}

	private static Hashtable<String,String> right_mapping = new Hashtable<String,String>();

}
