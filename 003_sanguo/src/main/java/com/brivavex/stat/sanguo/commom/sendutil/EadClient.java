/*
 * Sends a request over HTTP POST to the URL configured under statistic.sanguo.url and turns the
 * reply into a BaseRes. send re-encodes the request so docReq is current, then calls sendReq.
 * sendReq serializes the request with reqEncodeStream into a multipart-style body, posts it with
 * commons-httpclient and hands the reply to EadSoapDecoder. The static VaspConfig supplies
 * boundaries, host, timeout and charset. reqEncode builds the same layout as a String, and
 * parseRes turns reply text into a dom4j document.
 */
package com.brivavex.stat.sanguo.commom.sendutil;

import com.brivavex.stat.sanguo.commom.SystemInitConf;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class EadClient {	
	/**
	 * Static, so every client shares one configuration, and setVc changes it for all of them.
	 */
	private static VaspConfig vc = new VaspConfig();
	
	public static void setVc(VaspConfig vc) {
		EadClient.vc = vc;
	}
	/**
	 * 3*1024*1024 = 3,145,728 bytes.
	 */
	private static int SOAPMESSAGE_MAXSIZE =3*1024*1024;
	public EadClient() {
	}

	/**
	 * 
	 * @param baseReq
	 * @return
	 */
	public BaseRes send(BaseReq baseReq) {

		BaseReq req = baseReq;
		// Rebuilds docReq before sending; without it the stream encoder returns null and sendReq
		// gives up.
		req.evtEncode();
		
		new SystemInitConf();
		String stat_url = SystemInitConf.getString("statistic.sanguo.url");

		BaseRes baseRes = this.sendReq(req, stat_url);
		// sendReq returns null for a null request, an empty URL, an empty body, HTTP or IO errors
		// and decoder failures.
		if (baseRes == null) {
			return null;
		}
		// Fills return code and description from the decoded response's docRes; its status result
		// is not checked.
		baseRes.resDecode();
		String returncode = baseRes.getReturnCode();
		String description = baseRes.getDescription();
		System.out.println("返回值："+returncode);
		System.out.println("返回信息："+description);
		
		return baseRes;
	}
	
	
	
	
	
	/**
	 * 
	 * 拼装soap数据
	 * @param baseReq
	 * @return
	 */
	protected String reqEncode(BaseReq baseReq) {

		// Serializes the request as text: pseudo HTTP header lines, the XML between two soap
		// boundary lines, then optional attachments; null when encode has not run.
		Document reqDoc = baseReq.getDocReq();
		if (reqDoc == null) {
			return null;
		}
		// --- EAD消息添加soap信息 ---
		StringBuffer reqSb = new StringBuffer();
		// 添加soap消息头
		reqSb.append("POST /NM-EX2 HTTP/1.1");
		reqSb.append("\r\n");
		// Content-Length counts only the characters of the XML, not the bytes of the whole body.
		reqSb.append("Content-Length:" + reqDoc.asXML().length());
		reqSb.append("\r\n");
		reqSb.append("Content-Type=\"multipart/related\";");
		// The declared boundary starts with four dashes and delimiter lines add two more, so
		// boundary X is declared as "----=_Part_2_X" and written as "------=_Part_2_X".
		reqSb.append("type=\"text/xml\";boundary=\"----=_Part_2_" + vc.getSoapBoundary() + "\";");
		reqSb.append("\r\n");
		reqSb.append("Host:" + vc.getVaspHost());
		reqSb.append("\r\n");
		reqSb.append("Soapaction: \"\"");
		reqSb.append("\r\n");
		// add soap body 头
		reqSb.append("------=_Part_2_" + vc.getSoapBoundary());
		reqSb.append("\r\n");
		reqSb.append("Content-Type=\"text/xml\";");
		reqSb.append("\r\n");
		reqSb.append("Content-Id=\"" + baseReq.getTransactionId() + "\"");
		reqSb.append("\r\n");
		
		reqSb.append(reqDoc.asXML());
		reqSb.append("\r\n");
		reqSb.append("------=_Part_2_" + vc.getSoapBoundary());
		reqSb.append("\r\n");
		
	
		
		// Attachments come from the request's EadContent sub-contents; without an EadContent the
		// text ends after the second soap boundary line, with no closing marker.
		if(baseReq.getEadContent()!=null) {
			EadContent cnt =baseReq.getEadContent();
			List<EadContent> subCntList = cnt.getSubContents();
			if(subCntList != null && subCntList.size() > 0) {
				reqSb.append("Content-Type="+"\"multipart/related\";"+"Content-Disposition=\"attachment\"; boundary_att=\"_NextPart_" +vc.getAttachmentBoundary()+"\";" );
				reqSb.append("\r\n");
				for(EadContent subCnt : subCntList) {
					reqSb.append("--_NextPart_" + vc.getAttachmentBoundary());
					reqSb.append("\r\n");
					reqSb.append("Content-Id=\"" + subCnt.getContentID()+"\"; Content-Type=\""+subCnt.getContentType()+"\"; Name=\""+subCnt.getContentID()+"\"; Charset=\""+subCnt.getCharset()+"\"; Content-Disposition:\""+"attachment"+"\";");
					reqSb.append("\r\n");
					reqSb.append("Content-Location:\""+subCnt.getContentLocation()+"\";");
					reqSb.append("\r\n");
					reqSb.append("\r\n");
					// toString decodes the attachment bytes with the platform default charset;
					// reqEncodeStream writes the raw bytes instead.
					reqSb.append(subCnt.getByteOutput().toString());
					reqSb.append("\r\n");
				}
				reqSb.append("--_NextPart_" + vc.getAttachmentBoundary());
				reqSb.append("\r\n");
			}
			reqSb.append("------=_Part_2_" + vc.getSoapBoundary()+"---");
		}
		return new String(reqSb);// 返回soap格式字符串
	}

	/**
	 * 构造请求消息包含文本内容，等于上一个方法
	 * @param baseReq
	 * @return
	 */
	protected byte[] reqEncodeStream(BaseReq baseReq) {

		// Same layout as reqEncode, but each piece is written into baos through
		// EadSoapDecoder.encodeSoap in order. First come the header and XML part, then the
		// attachment header, then each attachment's headers, raw bytes and CRLF, and finally the
		// closing boundaries.
		Document reqDoc = baseReq.getDocReq();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//---Stream 方式解析---//
		EadSoapDecoder soapDecoder = new EadSoapDecoder();
		if (reqDoc == null) {
			return null;
		}
		// --- EAD消息添加soap信息 ---
		StringBuffer reqSb = new StringBuffer();
		StringBuffer tempReqSb = new StringBuffer();
		StringBuffer tempReqSbCnt = new StringBuffer();
		// 添加soap消息头
		reqSb.append("POST /NM-EX2 HTTP/1.1");
		reqSb.append("\r\n");
		reqSb.append("Content-Length:" + reqDoc.asXML().length());
		reqSb.append("\r\n");
		reqSb.append("Content-Type=\"multipart/related\";");
		reqSb.append("type=\"text/xml\";boundary=\"----=_Part_2_" + vc.getSoapBoundary() + "\";");
		reqSb.append("\r\n");
		reqSb.append("Host:" + vc.getVaspHost());
		reqSb.append("\r\n");
		reqSb.append("Soapaction: \"\"");
		reqSb.append("\r\n");
		// add soap body 头
		reqSb.append("------=_Part_2_" + vc.getSoapBoundary());
		reqSb.append("\r\n");
		reqSb.append("Content-Type=\"text/xml\";");
		reqSb.append("\r\n");
		reqSb.append("Content-Id=\"" + baseReq.getTransactionId() + "\"");
		reqSb.append("\r\n");
		
		reqSb.append(reqDoc.asXML());
		reqSb.append("\r\n");
		reqSb.append("------=_Part_2_" + vc.getSoapBoundary());
		reqSb.append("\r\n");
		
		String temp1 = new String(reqSb);
		soapDecoder.encodeSoap(temp1,baos);
		
	
		
		if(baseReq.getEadContent()!=null) {
			EadContent cnt =baseReq.getEadContent();
			List<EadContent> subCntList = cnt.getSubContents();
			if(subCntList != null && subCntList.size() > 0) {
				tempReqSbCnt.append("Content-Type="+"\"multipart/related\";"+"Content-Disposition=\"attachment\"; boundary_att=\"_NextPart_" +vc.getAttachmentBoundary()+"\";" );
				tempReqSbCnt.append("\r\n");
				String temp2 = new String(tempReqSbCnt);
				soapDecoder.encodeSoap(temp2, baos);
				
				for(EadContent subCnt : subCntList) {
					StringBuffer tempCnt = new StringBuffer();
					tempCnt.append("--_NextPart_" + vc.getAttachmentBoundary());
					tempCnt.append("\r\n");
					tempCnt.append("Content-Id=\"" + subCnt.getContentID()+"\"; Content-Type=\""+subCnt.getContentType()+"\"; Name=\""+subCnt.getContentID()+"\"; Charset=\""+subCnt.getCharset()+"\"; Content-Disposition:\""+"attachment"+"\";");
					tempCnt.append("\r\n");
					tempCnt.append("Content-Location:\""+subCnt.getContentLocation()+"\";");
					tempCnt.append("\r\n");
					tempCnt.append("\r\n");
					soapDecoder.encodeSoap(new String(tempCnt), baos);
					soapDecoder.encodeSoap(subCnt.getByteOutput().toByteArray(), baos);
					soapDecoder.encodeSoap(new String("\r\n"), baos);
					// Logs the length in characters of the decoded text, which can differ from the
					// byte count written.
					System.out.println("附件长度"+subCnt.getByteOutput().toString().length());
				}
				tempReqSb.append("--_NextPart_" + vc.getAttachmentBoundary());
				tempReqSb.append("\r\n");
			}
			// tempReqSb collects the attachment terminator and the closing soap boundary so both
			// are written last in one call.
			tempReqSb.append("------=_Part_2_" + vc.getSoapBoundary()+"---");
			soapDecoder.encodeSoap(new String(tempReqSb), baos);
		}
		return baos.toByteArray();// 返回soap格式字节数组
	}
	

	/**
	 * @param baseReq
	 * @param reqUrl
	 * @return
	 */
	public BaseRes sendReq(BaseReq baseReq, String reqUrl) {
		if (baseReq == null) {
			return null;
		}
		byte bytes [] = reqEncodeStream(baseReq);
		if (StringUtils.isEmpty(reqUrl) || bytes == null || bytes.length <= 0) {
			return null;
		}
		// HTTPS is only logged; the request takes the same HttpClient path as HTTP.
		if (reqUrl.startsWith("https:")) {
			Logger.getLogger("EadClient").info("HTTPS protocol------->"
					+ reqUrl);
		}
		HttpClient httpClient = new HttpClient();
		System.out.println(reqUrl);
		PostMethod postMethod = new PostMethod(reqUrl);
		String timeOut = vc.getTimeOut();
		// Timeout is configured in minutes and defaults to 10, giving 10*60*1000 = 600,000 ms; a
		// non-numeric value throws NumberFormatException outside the try block. Only the
		// connection timeout is set.
		int timeOutMinutes = StringUtils.isEmpty(timeOut)?10:Integer.parseInt(timeOut);
		
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(timeOutMinutes*60 * 1000);
		
		try {
			ByteArrayRequestEntity bare = new ByteArrayRequestEntity(bytes,"text/html; charset=GB2312");
			postMethod.setRequestEntity(bare);
			Header header = new Header();
			header.setName(EADConstants.CONTENT_LENGTH);
			// Header value is the exact byte length of the encoded body.
			header.setValue(String.valueOf(bytes.length));
			postMethod.setRequestHeader(header);
			// Asks the server to close the connection; the finally block releases it on every exit
			// from the try.
			postMethod.setRequestHeader("Connection", "close");
			httpClient.executeMethod(postMethod);
			postMethod.getResponseBodyAsStream();
			// The reply is decoded as UTF-8, then re-encoded with the platform default charset by
			// getBytes before it reaches the decoder.
			String servletStream = this.readStream(postMethod.getResponseBodyAsStream(),"utf-8");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(servletStream.getBytes());
			baos.write("\r\n".getBytes());
			EadSoapDecoder decoder = new EadSoapDecoder();
			decoder.setMessage(baos);
			
			try {
				// Any decoding exception turns into a null result.
				decoder.resDecodeMessage();
			} catch (Exception e) {
				
				e.printStackTrace();
				return null;
			}
			BaseRes res = decoder.getEadRes();
			return res;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (HttpException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			postMethod.releaseConnection();
		}
	}

	/**
	 * Decodes the whole stream one character at a time until read returns -1; the stream is left
	 * open for the caller.
	 */
	public String readStream(InputStream in, String charset) throws IOException {
		StringBuilder buf = new StringBuilder();
		Reader r = null;
		int ch = -1;
		r = new InputStreamReader(new BufferedInputStream(in), charset);
		while (-1 != (ch = r.read())) {
			buf.append((char) ch);
		}
		return buf.toString();
	}

	/**
	 * Re-encodes the stream's text in the same charset; the flush is needed because
	 * OutputStreamWriter buffers, and without it trailing characters would be missing from baos.
	 */
	public ByteArrayOutputStream getByteArrayStream(InputStream in, String charset) throws IOException {
		int ch = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Reader r = new InputStreamReader(new BufferedInputStream(in), charset);
		Writer w = new OutputStreamWriter(baos, charset);
		while ((ch = r.read()) != -1) {
			w.write(ch);
		}
		w.flush();
		return baos;
	}

	/**
	 * 解析返回结果
	 * 
	 * @param strRes
	 * @return
	 */
	public Document parseRes(String strRes) {
		// Swaps the first encoding="UTF-8" declaration for the configured charset; with GB2312,
		// <?xml version="1.0" encoding="UTF-8"?> becomes encoding="GB2312". A match at index 0 is
		// not replaced.
		String xml = "";
		int index1 = strRes.indexOf("encoding=\"UTF-8\"");
		if (index1 > 0) {
			xml = strRes.substring(0, index1)
					+ ("encoding=\"" + vc.getCharSet() + "\"")
					+ strRes.substring(index1 + "encoding=\"UTF-8\"".length());
			strRes = xml;
		}
		// Only text containing "Envelope>" after its first character is parsed; otherwise, or on a
		// parse error, the result is null.
		if (strRes.lastIndexOf("Envelope>") > 0) {
			Document doc;
			try {
				doc = DocumentHelper.parseText(strRes);
				return doc;
			} catch (DocumentException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Sample run with fixed field values; no transaction id is set, so the Header gets no
	 * TransactionID, and send re-encodes after this encode.
	 */
	public static void main(String[] args) {
	
	    	EadClient eadClient = new EadClient();
	    	BaseReq baseReq = new BaseReq();
	    	baseReq.setMessageType("test");
	    	baseReq.setOperatorId("11111111111111111");
	    	baseReq.setToken("pswpswpswpswpsw");
	    	baseReq.setVaspId("10026");
	    	baseReq.setVersion("1.006");
	    	baseReq.encode();
	    	eadClient.send(baseReq);
		
	    	
	}
	
	
}
