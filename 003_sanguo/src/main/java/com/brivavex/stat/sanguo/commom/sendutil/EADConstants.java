/*
 * Shared constants for HTTP header names and the GB2312 charset, SOAP envelope start and end
 * markers, the boundary key and a message type name.
 */
package com.brivavex.stat.sanguo.commom.sendutil;

public interface EADConstants {

	int ARRAYLIMIT = 256;
	

	// HTTP 消息头
	String CONTENT_LENGTH = "content-length";
	String CONTENT_TYPE = "content-type";
	String CHARSET = "charset";
	String CHARSET_VALUE = "GB2312";

	String CONTENT_ID = "content-id";
	
	//　SOAP 消息头
	String BEGINXMLFLAG = "<?xml";
	String ENDXMLFLAG = "env:Envelope>";
	String BOUNDARY = "boundary";	
	
	// 基础消息类型
	String CREATENMSREQ = "CreateNmsReq";

	
}
