package com.brivavex.stat.sanguo.commom.sendutil;

/**
 * Base of the EAD request and response messages: the common header fields and the attachment.
 */
public abstract class EadMessage {

	protected String messageType;
	protected String transactionId;
	protected String version;

	private EadContent eadContent;

	public abstract int encode();

	public abstract int decode();

	/**
	 * The message object for a type name: "BaseReq" gives a BaseReq, an unknown name null.
	 */
	public static EadMessage createEadMessage(String type) {
		if ("BaseReq".equals(type)) {
			return new BaseReq();
		}
		return null;
	}

	/**
	 * The response to a request of the given type.
	 */
	public static BaseRes createResponseMessage(String requestType) {
		BaseRes res = new BaseRes();
		res.setMessageType(requestType);
		return res;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public EadContent getEadContent() {
		return eadContent;
	}

	public void setEadContent(EadContent eadContent) {
		this.eadContent = eadContent;
	}
}
