/*
 * Decodes a received SOAP message, passed to setMessage as bytes in a ByteArrayOutputStream, into
 * a request or response business object plus its MIME attachment parts. reqDecodeMessage or
 * resDecodeMessage finds the XML from "<?xml" up to the first "--boundary" marker. It keeps that
 * XML as the envelope and the bytes from the XML start as the soap stream, then reads the header
 * and first body element with dom4j and splits the remaining bytes into attachment parts. Results
 * are read back through getEadReq, getEadRes, getEnvelope and getSoapStream, and reset clears them
 * so one decoder can be reused. encodeSoap appends text or bytes to a stream for outgoing
 * messages.
 */
package com.brivavex.stat.sanguo.commom.sendutil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**This class is accomplished the function : decode the soap message which 
 * received from server and create the bussiness object in the nms.
 */
public class EadSoapDecoder {
    private BaseRes        eadRes;                //parsed bussiness object
    private BaseReq        eadReq;                // parsed bussiness object
    /**
     * Set true by setEnvelope as soon as the XML is located, before any parsing, and again after a
     * successful parse; reset and a null message set it false.
     */
    private boolean              bDecoder;            //flag of decode the soap message 
    /**
     * Set by setMessage and by setSoapStream, which both decode methods call.
     */
    private boolean              bMessageExist;        // flag if outputMessage had setted
    /**
     * Both decode methods cast this to ByteArrayOutputStream; any other stream type raises
     * ClassCastException, which their catch blocks absorb.
     */
    private OutputStream     outputMessage;        //received message
    private String               messageName;
    private String             strEnvelope;        //xml content
    /**
     * After a decode, holds the bytes from the "<?xml" offset to the end, attachment bytes
     * included.
     */
    private ByteArrayOutputStream soapStream;        //mm7 message is byte array stream
    private Logger                   logger = Logger.getLogger(EadSoapDecoder.class);

    /**
     * Starts from the same empty state that reset produces.
     */
    public EadSoapDecoder() {
        reset();
    }

    
    //reset all object to the original set
    public void reset() {
        bDecoder = false;
        bMessageExist = false;
        outputMessage = null;
        messageName = "";
        eadReq = null;
        eadRes = null;
        strEnvelope = "";
        // A fresh empty stream rather than null, so getSoapStream returns an empty stream until a
        // decode replaces it.
        soapStream = new ByteArrayOutputStream();
    }

    //decode the request soap object
    public void reqDecodeMessage() {
        try {
              
            // With no message set nothing is parsed, and results from an earlier decode are left
            // in place.
            if (outputMessage == null) {
                bDecoder = false;
            } else {
                ByteArrayOutputStream baos = (ByteArrayOutputStream) outputMessage;
                ByteArrayOutputStream attachbaos = new ByteArrayOutputStream();
                // The request is always read as UTF-8, unlike resDecodeMessage, which picks the
                // charset from the first line.
                String message = baos.toString("utf-8");
                
                int charSetEnd = message.indexOf("\r\n");
                String charSet = message.substring(0, charSetEnd);
                
                // If the text has no "<?xml", xmlbeg is -1 and the later substring throws; the
                // outer catch then ends decoding with no request set.
                int xmlbeg = message.indexOf("<?xml");
                int index1 = message.indexOf("boundary");
                String strboundary = "";
                String xmlContent = "";
                int index2 = 0;
                int index3 = 0;
                int xmlend = 0;
                // The boundary is the first quoted value after the word boundary. Example:
                // boundary="xyz" gives strboundary xyz, and the XML ends where "--xyz" next
                // appears after the XML start. If that marker is missing, xmlContent stays empty
                // and parsing later returns null.
                if (index1 > 0) {
                    index2 = message.indexOf("\"", index1 + 1);
                    index3 = message.indexOf("\"", index2 + 1);
                    strboundary = message.substring(index2 + 1, index3);
                    xmlend = message.indexOf("--" + strboundary, xmlbeg + 1);
                    if (xmlend > 0) {
                        xmlContent = message.substring(xmlbeg, xmlend);   
                    }
                } else {
                    // Without a boundary, everything from the XML start is taken as the envelope
                    // and xmlend stays 0.
                    xmlContent = message.substring(xmlbeg);
                    
                }
                setEnvelope(xmlContent);
                
                ByteArrayOutputStream bb = new ByteArrayOutputStream();
                // xmlbeg is a character index in the decoded text used here as a byte offset; the
                // two agree when every character before the XML is a single byte.
                bb.write(baos.toByteArray(), xmlbeg, baos.size() - xmlbeg);
                setSoapStream(bb);
                //Parse the SOAP XML content  
                BaseReq req = parseReqXML(xmlContent);
                if (req != null) {
                    // Attachment bytes start two past the marker start, skipping its leading "--",
                    // so they begin with the boundary text itself.
                    attachbaos.write(baos.toByteArray(),xmlend+2,baos.size()-xmlend-2);
                    req = (BaseReq)parseAttachment(attachbaos, req);
                    setEadReq(req);
                    bDecoder = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e);
        }
    }

    // decode the reponse soap object
    public void resDecodeMessage() {
        try {
            if (outputMessage == null) {
                bDecoder = false;
            } else {
                ByteArrayOutputStream baos = (ByteArrayOutputStream) outputMessage;
                ByteArrayOutputStream attachbaos = new ByteArrayOutputStream();
                // First decoded with the platform default charset only to read the first line,
                // then decoded again if that line names UTF-8 or GB2312 after its first character.
                String message = baos.toString();
                int charSetEnd = message.indexOf("\r\n");
                String charSet = message.substring(0, charSetEnd);
                if (charSet.indexOf("UTF-8") > 0) {
                    byte[] byteXml = baos.toByteArray();
                    message = new String(byteXml,"UTF-8");
                } else if (charSet.indexOf("GB2312") > 0) {
                    byte[] byteXml = baos.toByteArray();
                    message = new String(byteXml,"GB2312");
                }
                int xmlbeg = message.indexOf("<?xml");
                int index1 = message.indexOf("boundary");
                String strboundary = "";
                String xmlContent = "";
                int index2 = 0;
                int index3 = 0;
                int xmlend = 0;
                if (index1 > 0) {
                    index2 = message.indexOf("\"", index1 + 1);
                    index3 = message.indexOf("\"", index2 + 1);
                    strboundary = message.substring(index2 + 1, index3);
                    xmlend = message.indexOf("--" + strboundary, xmlbeg + 1);
                    if (xmlend > 0) {
                        xmlContent = message.substring(xmlbeg, xmlend);
                    }                   
                } else {
                    xmlContent = message.substring(xmlbeg);
                    
                }
                setEnvelope(xmlContent);
                
                ByteArrayOutputStream bb = new ByteArrayOutputStream();
                bb.write(baos.toByteArray(), xmlbeg, baos.size() - xmlbeg);
                setSoapStream(bb);
                
                //Parse the SOAP XML content  
                BaseRes res = parseResXML(xmlContent);
                if (res != null) {
                    // Unlike the request path, the attachment bytes here start at the "--" of the
                    // marker.
                    attachbaos.write(baos.toByteArray(),xmlend,baos.size()-xmlend);
                    res = (BaseRes)parseAttachment(attachbaos,res);
                    setEadRes(res);
                    bDecoder = true;
                }
            }
        } catch (Exception e) {
            // Failures are printed but not rethrown, so a caller sees them only as getEadRes
            // staying null or unchanged.
            e.printStackTrace();
        }
    }

    // Parse the XML content of the request
    private BaseReq parseReqXML(String xmlContent) {
        String xml = "";
        // Only the first declaration written exactly as encoding="UTF-8" is rewritten to GB2312;
        // lowercase or single-quoted forms are left as they are.
        int index1 = xmlContent.indexOf("encoding=\"UTF-8\"");
        if (index1 > 0) {
            xml = xmlContent.substring(0,index1);
            xml = xml + "encoding=\"GB2312\"";
            xml = xml + xmlContent.substring(index1+"encoding=\"UTF-8\"".length());
            xmlContent = xml;
            
        }
        
        // Text with no "Envelope>" after position 0 is not parsed and yields null; this includes
        // the empty text left by a missing boundary marker.
        if (xmlContent.lastIndexOf("Envelope>") > 0) {
            try {
                // Round-trips the text through the bytes of the platform default charset.
                xmlContent = new String(xmlContent.getBytes());
                StringReader stringReader = new StringReader(xmlContent);
                SAXReader saxReader = new SAXReader();
                // These features stop the parser from loading an external DTD or resolving
                // external entities.
                saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                                   false);
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = saxReader.read(stringReader);
                //Get specific area
                Element root = doc.getRootElement();
                // dom4j matches these names against each element's local name, so env:Header in
                // the sample in main is found by Header. A missing Header makes the next line
                // throw NullPointerException, which the final catch turns into null.
                Element envHeader = root.element(NmsTagConstants.EAD_COMMON_HEADER);
                Element envBody = root.element(NmsTagConstants.EAD_COMMON_BODY);
                Element msgType = envHeader.element(NmsTagConstants.EAD_COMMON_MSGTYPE);
                Element transactionId = envHeader.element(NmsTagConstants.EAD_COMMON_TRANSACTIONID);
                Element soapCnt = null;
                Element version = null;
                Element vaspId = null;
                Element oprId = null;
                Element token= null;    
                // Version, VASPID, OPRID and Token are read only from the first child element of
                // Body; later siblings are ignored.
                if (envBody != null) {
                    List<Element> bodys = envBody.elements();
                    if (bodys.size() > 0) {
                        soapCnt = bodys.get(0);    
                    }
                }
                if (soapCnt != null) {
                    version = soapCnt.element(NmsTagConstants.EAD_COMMON_VERSION);
                    vaspId = soapCnt.element(NmsTagConstants.EAD_COMMON_VASPID);
                    oprId = soapCnt.element(NmsTagConstants.EAD_COMMON_OPRID);
                    token = soapCnt.element(NmsTagConstants.EAD_COMMON_TOKEN);
                }
                // Fields whose elements are absent are left unset on the new object rather than
                // set to empty strings.
                BaseReq baseReq = (BaseReq)EadMessage.createEadMessage("BaseReq");
                baseReq.setDocReq(doc);
                if (transactionId != null) {
                    baseReq.setTransactionId(transactionId.getTextTrim());
                }
                if (msgType != null ) {
                    baseReq.setMessageType(msgType.getTextTrim());
                }
                if (version != null) {
                    baseReq.setVersion(version.getTextTrim());
                }
                if (vaspId != null ) {
                    baseReq.setVaspId(vaspId.getTextTrim());
                }
                if (oprId != null) {
                    baseReq.setOperatorId(oprId.getTextTrim());
                }
                if (token != null) {
                    baseReq.setToken(token.getTextTrim());
                }
                baseReq.evtDecode();
                return baseReq;
               
            } catch (DocumentException de) {                
                // Parse errors are logged at debug level and reach the caller only as a null
                // result.
                logger.debug(de.getMessage());
                return null;
            } catch (SAXException e) {
                logger.debug(e.getMessage());
                return null;
            } catch (Exception e) {
                logger.debug(e.getMessage());
                return null;
            }
        } else {
            return null;
        }

    }

    // Parse the XML content of the response
    private BaseRes parseResXML(String xmlContent) {
        //判断编码//
        String xml = "";
        // Same encoding rewrite and Envelope check as parseReqXML, but without the round trip
        // through default-charset bytes.
        int index1 = xmlContent.indexOf("encoding=\"UTF-8\"");
        if (index1 > 0) {
            xml = xmlContent.substring(0,index1);
            xml = xml + "encoding=\"GB2312\"";
            xml = xml + xmlContent.substring(index1+"encoding=\"UTF-8\"".length());
            xmlContent = xml;
        }
        
        if (xmlContent.lastIndexOf("Envelope>") > 0) {
            try {
                StringReader stringReader = new StringReader(xmlContent);
                SAXReader saxReader = new SAXReader();
                saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                                   false);
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                
                Document doc = saxReader.read(stringReader);
                //Get specific area
                Element root = doc.getRootElement();
                Element envHeader = root.element(NmsTagConstants.EAD_COMMON_HEADER);
                Element envBody = root.element(NmsTagConstants.EAD_COMMON_BODY);
                // There is no catch for general exceptions here, so a missing Header's
                // NullPointerException reaches the catch in resDecodeMessage instead of yielding
                // null.
                Element msgType = envHeader.element(NmsTagConstants.EAD_COMMON_MSGTYPE);
                Element transactionId = envHeader.element(NmsTagConstants.EAD_COMMON_TRANSACTIONID);
                Element soapCnt = null;
                Element version = null;
                Element returnCode = null;
                Element desc = null; 
                if (envBody != null) {
                    List<Element> bodys = envBody.elements();
                    if (bodys.size() > 0) {
                        soapCnt = bodys.get(0);    
                    }
                }
                if (soapCnt != null) {
                    version = soapCnt.element(NmsTagConstants.EAD_COMMON_VERSION);
                    returnCode = soapCnt.element(NmsTagConstants.EAD_COMMON_RETURNCODE);
                    desc = soapCnt.element(NmsTagConstants.EAD_COMMON_DESC);
                }
                
                BaseRes baseRes = EadMessage.createResponseMessage("BaseReq");
                baseRes.setDocRes(doc);
                if (transactionId != null) {
                    baseRes.setTransactionId(transactionId.getTextTrim());
                }
                if (msgType != null ) {
                    baseRes.setMessageType(msgType.getTextTrim());
                }
                if (version != null) {
                    baseRes.setVersion(version.getTextTrim());
                }
                if (returnCode != null ) {
                    baseRes.setReturnCode(returnCode.getTextTrim());
                }
                if (desc != null) {
                    baseRes.setDescription(desc.getTextTrim());
                }
                return baseRes;
               
            } catch (DocumentException de) {
                de.printStackTrace();
                logger.debug(de.getMessage());
                return null;
            } catch (SAXException e) {
                logger.debug(e.getMessage());
                return null;
            }
        } else {
            return null;    
        }
    }

    //parse the attachment of the response
    private EadMessage parseAttachment(ByteArrayOutputStream attachmentContent,
                                       EadMessage soapMessage) {
        // Splits the bytes into parts at each "--" plus boundary_att value, and fills one
        // EadContent for each part that has a non-empty Content-Type. It returns the same message
        // object, with the EadContent attached only when some part was kept.
        EadContent eadContent = new EadContent();
        String boundary = "";        
        // The boundary is the first quoted value after the text boundary_att found after position
        // 0; if none is found it stays empty and parts are split at every "--".
        int bound_index1 = attachmentContent.toString().indexOf("boundary_att");
        if (bound_index1 > 0) {
             int bound_index2 = attachmentContent.toString().indexOf("\"",bound_index1);
             int bound_index3 = attachmentContent.toString().indexOf("\"",bound_index2+1);
             boundary = attachmentContent.toString().substring(bound_index2+1,bound_index3); 
        }
        // Length of the marker to skip: "--" plus the boundary, for example 5 bytes for boundary
        // abc.
        int length = boundary.length()+2;
        List bound = new ArrayList();
        byte[] bContent = attachmentContent.toByteArray();
        int i = 0;
        int index = 0;
        byte[] bBoundary = ("--"+boundary).getBytes();
        int m=0;
        // Counts consecutive bytes that match the marker and records its start offset on a full
        // match. Example: marker "--abc" ending at byte 14 records 14-5+1 = 10. A mismatch resets
        // the count to 0 without testing that byte against the marker's first byte.
        for (i=0;i<bContent.length;i++) {
            if ((bContent[i] == bBoundary[m]) && (m<bBoundary.length)) {
                if (m==bBoundary.length-1) {
                    index = i - bBoundary.length+1;
                    bound.add(Integer.toString(index));
                    m = 0;
                } else {
                    index = i;
                    m++;
                }
            } else {
                m =0;
            }
        }
        List eadContents = new LinkedList();
        
        // Each part runs from just after one marker to the start of the next, so N markers give
        // N-1 parts and bytes after the last marker are dropped. Example: markers at 0 and 120
        // with length 5 give a part of bytes 5 to 119.
        for (int j=1 ;j<bound.size();j++) {
            EadContent subContent = new EadContent();
            int bound1 = Integer.parseInt((String)bound.get(j-1));
            int bound2 = Integer.parseInt((String)bound.get(j));            
            ByteArrayOutputStream attachment = new ByteArrayOutputStream();
            attachment.write(attachmentContent.toByteArray(),bound1+length, bound2-(bound1+length));
            // A part with no content-type header after position 0 is skipped entirely.
            int  type_index = attachment.toString().toLowerCase().indexOf("content-type");
            int attach_index = 0;
            if (type_index > 0) {
                // The body starts after the first blank line; its last 2 bytes, the line break
                // before the next marker, are left out.
                int attindex = attachment.toString().indexOf("\r\n\r\n");
                if (attindex > 0) {
                    ByteArrayOutputStream att = new ByteArrayOutputStream();
                    // default is binary
                    String strEncoding = "Content-Transfer-Encoding";
                    // This header name is matched case-sensitively, unlike Content-Type and
                    // Content-ID.
                    int encodingindex = attachment.toString().indexOf(strEncoding);
                    if (encodingindex >= 0) {
                        int endEncoding = attachment.toString().indexOf("\r\n",encodingindex+1);
                        
                          // The value starts one character past the header name, skipping the
                          // colon, and runs to the end of that line, trimmed.
                          String EncodingType = attachment.toString().
                          substring(encodingindex+strEncoding.length()+1, endEncoding).trim();                         
                          if (EncodingType.equalsIgnoreCase("base64")) {
                              // For base64, the text from the end of the encoding header line to
                              // the end of the part is trimmed and copied as is by getFromBASE64,
                              // so the stored bytes are the encoded text rather than decoded data.
                              att = getFromBASE64(attachment.toString().substring(endEncoding, attachment.size()).trim());
                          } else {
                             att.write(attachment.toByteArray(),attindex+4,attachment.size()-attindex-6);
                          }
                    } else {
                       att.write(attachment.toByteArray(),attindex+4,attachment.size()-attindex-6);
                    }   
                    subContent.setByteOutput(att);            
                }
                int linebeg,lineend;
                // lineend is the first ';', carriage return or line feed after the header name
                // starts, and the value starts one character after the name.
                lineend = StringUtils.indexOfAny(attachment.toString().substring(type_index+1), ";\r\n")+type_index+1;
                attach_index = lineend;
                linebeg = type_index+"content-type".length()+1;
                                
                // The value runs from the ":" or "=" to the next ";" or line end, without spaces
                // and quotes: Content-Type:"text/xml"; and Content-Type: text/xml both yield
                // text/xml.
                String contentType = StringUtils.strip(attachment.toString().substring(linebeg, lineend), " \"");
                if (contentType == null || contentType.equals("")) {
                    // Skipping here also discards any body already stored on subContent for this
                    // part.
                    continue;    
                }
                
                subContent.setContentType(contentType);
                // Content-ID and charset are read the same way. Their search is
                // case-insensitive and takes the first match anywhere in the part.
                int id_index = attachment.toString().toLowerCase().indexOf("content-id");
                if (id_index > 0) {
                    lineend = StringUtils.indexOfAny(attachment.toString().substring(id_index + 1), ";\r\n") + id_index + 1;
                    attach_index = lineend;
                    linebeg = id_index + "content-id".length()+1;
                    String contentID = StringUtils.strip(attachment.toString().substring(linebeg, lineend), " \"");
                    subContent.setContentID(contentID);                
                }
                int char_index1 = attachment.toString().toLowerCase().indexOf("charset");
                if (char_index1 > 0) {
                    lineend = StringUtils.indexOfAny(attachment.toString().substring(char_index1+1), ";\r\n")+char_index1+1;
                    attach_index = lineend;
                    linebeg = char_index1+"charset".length()+1;
                    String charSet = StringUtils.strip(attachment.toString().substring(linebeg,lineend), " \"");
                    subContent.setCharset(charSet);
                }
                
                // Content-Location is matched case-sensitively, unlike the headers above.
                int loc_index1 = attachment.toString().indexOf("Content-Location");
                if (loc_index1 > 0) {
                    
                    lineend = StringUtils.indexOfAny(attachment.toString().
                   substring(loc_index1 + 1), ";\r\n") + loc_index1 + 1;
                    attach_index = lineend;
                    linebeg = loc_index1 + "Content-Location".length()+1;
                    String contentLocation = StringUtils.strip(attachment.toString().substring(linebeg, lineend), " \"");
                    subContent.setContentLocation(contentLocation);
                }
                eadContents.add(subContent);
            }
        }
        // If no part was kept, the message keeps whatever EadContent it already had.
        if ( eadContents.size()>0 ) {
                eadContent.setSubContents(eadContents);                
                soapMessage.setEadContent(eadContent);    
        }
        return soapMessage;

    }

    
    //Copies the bytes of the given text unchanged into a new stream
    public static ByteArrayOutputStream getFromBASE64(String s) {
        // Returns null for null input; the bytes come from the platform default charset.
        if (s == null) return null;
        ByteArrayOutputStream decodebaos = new ByteArrayOutputStream();
        try {
            byte[] b = s.getBytes();
            decodebaos.write(b);
            return decodebaos;
        } catch (Exception e) {
            return null;
        }
    }
    
    //Encode the xml as byte array for the soap message
    
    public ByteArrayOutputStream encodeSoap(String soapStr,ByteArrayOutputStream stream) {
        // Null or empty text returns the stream untouched. Otherwise the UTF-8 bytes are appended
        // after whatever the stream already holds, and an unsupported charset returns null instead
        // of the stream.
        if (StringUtils.isEmpty(soapStr)) return stream;
        try {
            stream.write(soapStr.getBytes("utf-8"),0,soapStr.getBytes("utf-8").length);
            return stream;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public ByteArrayOutputStream encodeSoap(byte[] bytes,ByteArrayOutputStream stream) {
        // An empty array returns the stream as is, and a null array throws NullPointerException.
        if (bytes.length <= 0) return stream;
        stream.write(bytes,0,bytes.length);
        return stream;
    }
    
    //All seting operations in this class
    //set and get the BaseReq request notification
    public BaseReq getEadReq() {
        return eadReq;
    }
    public void setEadReq(BaseReq eadReq) {
        this.eadReq = eadReq;
    }

    public String getMessageName() {
        return messageName;
    }
    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }
    //get response message object
    public OutputStream getOutputMessage() {
        return outputMessage;
    }
    /**
     * The decode methods require this stream to be a ByteArrayOutputStream.
     */
    public void setMessage(OutputStream outputMessage) {
        this.outputMessage = outputMessage;
        bMessageExist = true;        
    }
    public ByteArrayOutputStream getSoapStream() {
        return soapStream;
    }
    public void setSoapStream(ByteArrayOutputStream soapStream) {
        this.soapStream = soapStream;
        bMessageExist = true;
    }
    
    /**
     * Also sets bDecoder, so a located but not yet parsed envelope already marks the decoder as
     * decoded.
     */
    private void setEnvelope(String env) {
        this.strEnvelope = env;
        bDecoder = true;
    }
    
    public String getEnvelope() {
        return this.strEnvelope;
    }
    public BaseRes getEadRes() {
        return eadRes;
    }
    public void setEadRes(BaseRes eadRes) {
        this.eadRes = eadRes;
    }

    /**
     * Runs parseResXML on a fixed sample response and discards the result.
     */
    public static void main(String[] args) {
        String str = ""
        +"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        +"<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Header><NM-EX2:TransactionID xmlns:NM-EX2=\"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-5-MM7-1-0\">100000</NM-EX2:TransactionID></env:Header><env:Body><CreateNmsReq xmlns=\"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-6-MM7-1-0\"><Version xmlns=\"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-6-MM7-1-0\">1.0.6</Version><ReturnCode xmlns=\"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-6-MM7-1-0\">4012</ReturnCode><Description xmlns=\"http://www.3gpp.org/ftp/Specs/archive/23_series/23.140/schema/REL-6-MM7-1-0\">qqq</Description></CreateNmsReq></env:Body></env:Envelope>"
        ;
        
        EadSoapDecoder decoder = new EadSoapDecoder();
        decoder.parseResXML(str);
    }

}
