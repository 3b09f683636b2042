/*
 * Receives a request body over HTTP, turns it into a BaseReq through EadSoapDecoder, and runs
 * evtDecode on it. It then answers with a BaseRes carrying code 1000. GET is routed into the same
 * POST handler. The reply is written by send. send takes its bytes from resEncodeStream, which
 * wraps the response XML and any attachments in boundary-delimited parts. The boundary strings and
 * Host value come from one static VaspConfig that every request shares.
 */
package com.brivavex.stat.sanguo.servlet;

import com.brivavex.stat.sanguo.commom.sendutil.BaseReq;
import com.brivavex.stat.sanguo.commom.sendutil.BaseRes;
import com.brivavex.stat.sanguo.commom.sendutil.EadContent;
import com.brivavex.stat.sanguo.commom.sendutil.EadSoapDecoder;
import com.brivavex.stat.sanguo.commom.sendutil.VaspConfig;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;

public class ReseiveDataServlet extends BaseServlet {
	
	/**
	 * One shared instance supplies the SOAP boundary, the attachment boundary and the Host value
	 * for every reply built by this class.
	 */
	private static VaspConfig vc = new VaspConfig();
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		// The body is read from the raw input stream below, so its text decoding comes from the
		// explicit UTF-8 reader rather than from this setting.
		req.setCharacterEncoding("UTF-8");
		ServletInputStream is = req.getInputStream();
		
		// InputStream --> xml-String
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		
		StringBuffer sb = new StringBuffer();
		String temp="";
		// readLine strips line endings, so each line is re-joined with CRLF; an empty body leaves
		// sb empty and still goes to the decoder.
		while((temp=br.readLine())!=null){
			sb.append(temp + "\r\n");
		}
		
		// xml-String --> ByteArrayOutputStream
		try {
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			System.out.println(sb);
			// The rebuilt text plus one extra trailing CRLF becomes the byte message the decoder
			// parses.
			baos1.write(sb.toString().getBytes());
			baos1.write("\r\n".getBytes());

			// ByteArrayOutputStream --> BaseReq
			EadSoapDecoder decoder = new EadSoapDecoder();
			decoder.setMessage(baos1);
			// A decode failure is only logged and leaves getEadReq null, which ends in the
			// error reply below.
			try {
				decoder.reqDecodeMessage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			BaseReq reqt = decoder.getEadReq();
			// evtDecode runs on the decoded request before any reply is built.
			reqt.evtDecode();

			// BaseRes --> xml-String
			BaseRes res = new BaseRes();
			// The reply always carries code 1000 "success" once evtDecode returns. Any exception
			// in this block skips send and answers with status 500.
			res.setReturnCode("1000");
			res.setDescription("success");
			res.encode();
			send(resp, res);
		} catch (Exception e) {
			e.printStackTrace();
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}

	/**
	 * A method sending response Document.
	 * 
	 * @param rsp
	 * @param res
	 */
	public void send(HttpServletResponse rsp, BaseRes res) {
		PrintWriter out = null;
		try {
			rsp.setContentType("text/html;charset=utf-8");
			out = rsp.getWriter();
			// IOException from getWriter or printing is only logged; the finally block flushes and
			// closes the writer only if it was obtained.
			out.println(new String(resEncodeStream(res)));
		} catch (IOException e) {
			e.printStackTrace(); 
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the whole reply as one byte array. A header block comes first, then the response XML
	 * as the first part, then one part per sub-content of the EadContent if any, then closing
	 * boundaries. It returns null when the response has no Document.
	 */
	public byte[] resEncodeStream(BaseRes baseRes) {

		Document resDoc = baseRes.getDocRes();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		EadSoapDecoder soapDecoder = new EadSoapDecoder();

		if (resDoc == null) {
			return null;
		}
		StringBuffer resSb = new StringBuffer();
		StringBuffer tempResSb = new StringBuffer();
		StringBuffer tempResSbCnt = new StringBuffer();

		resSb.append("POST /NM-EX2 HTTP/1.1");
		resSb.append("\r\n");
		// The length counts only the characters of the XML string, not the headers, boundaries or
		// attachments written around it.
		resSb.append("Content-Length:" + resDoc.asXML().length());
		resSb.append("\r\n");
		resSb.append("Content-Type=\"multipart/related\";");
		resSb.append("" + "" + "type=\"text/xml\";"
				+ "boundary=\"----=_Part_2_" + vc.getSoapBoundary()
				+ "\";");
		resSb.append("\r\n");
		resSb.append("Host:" + vc.getVaspHost());
		resSb.append("\r\n");
		resSb.append("Soapaction: \"\"");
		resSb.append("\r\n");
		// The separator is two dashes plus the declared boundary. If the boundary value is X, the
		// declared boundary is "----=_Part_2_X" and this line is "------=_Part_2_X".
		resSb.append("------=_Part_2_" + vc.getSoapBoundary());
		resSb.append("\r\n");
		resSb.append("Content-Type=\"text/xml\";");
		resSb.append("\r\n");
		resSb.append("Content-Id=\"" + baseRes.getTransactionId() + "\"");
		resSb.append("\r\n");
		resSb.append(resDoc.asXML());
		resSb.append("\r\n");
		resSb.append("------=_Part_2_" + vc.getSoapBoundary());
		resSb.append("\r\n");
		String temp1 = new String(resSb);
		soapDecoder.encodeSoap(temp1, baos);

			// Without an EadContent, the output ends after the second SOAP boundary line, with no
			// attachment section and no closing "---" boundary.
			if (baseRes.getEadContent() != null) {
				EadContent cnt = baseRes.getEadContent();

				List<EadContent> subCntList = cnt.getSubContents();
				if (subCntList != null && subCntList.size() > 0) {

					tempResSbCnt
					.append("Content-Type=\"multipart/related\";Content-Disposition=\"attachment\"; boundary_att="
							+ "\"_NextPart_"+ vc.getAttachmentBoundary() + "\";");
			tempResSbCnt.append("\r\n");
			
			String temp2 = new String(tempResSbCnt);
			soapDecoder.encodeSoap(temp2, baos);
			
					
					// Each attachment part is a header block ended by a blank line, then its raw
					// bytes, then CRLF.
					for (EadContent subCnt : subCntList) {

						StringBuffer tempCnt = new StringBuffer();
						tempCnt.append("--_NextPart_" + vc.getAttachmentBoundary());
						tempCnt.append("\r\n");
						tempCnt.append("Content-Id=\""+ subCnt.getContentID() + "\"; Content-Type=\""
										+ subCnt.getContentType() + "\"; Name=\""
										+ subCnt.getContentID() + "\"; Charset=\""
										+ subCnt.getCharset()
										+ "\"; Content-Disposition:\"attachment\";");
						tempCnt.append("\r\n");
						tempCnt.append("Content-Location:\""
								+ subCnt.getContentLocation() + "\";");
						tempCnt.append("\r\n\r\n");
						
						soapDecoder.encodeSoap(new String(tempCnt), baos);
						soapDecoder.encodeSoap((subCnt.getByteOutput()).toByteArray(), baos);
						soapDecoder.encodeSoap(new String("\r\n"), baos);
					}
					// After the last part, one more attachment boundary line is written, without
					// any trailing dashes.
					tempResSb.append("--_NextPart_" + vc.getAttachmentBoundary());
					tempResSb.append("\r\n");
				}
				
				// This closing boundary is written whenever an EadContent exists, even if it has
				// no sub-contents.
				tempResSb.append("------=_Part_2_" + vc.getSoapBoundary() + "---");
				soapDecoder.encodeSoap(new String(tempResSb), baos);
			}
		return baos.toByteArray();
	}
}
