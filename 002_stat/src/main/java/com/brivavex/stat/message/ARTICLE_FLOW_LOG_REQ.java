/*
 * Encodes and decodes one ArticleStatFlow as a length-prefixed binary message of type 0x13. On the
 * sending side the message is built from a flow, getLength sums the header and every field and
 * caches the total, and writeTo reuses that total for both the room check and the leading length
 * field before it puts the fields. On the receiving side the body bytes go to the decoding
 * constructor, which walks an offset through the same field sequence. Strings travel as a 2-byte
 * byte count followed by their bytes, and numbers travel as fixed 4- or 8-byte fields.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.ArticleStatFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one ArticleStatFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class ARTICLE_FLOW_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory that supplies the size of the message-length field and the number-to-bytes
	 * conversions used by every encode and decode step here.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	ArticleStatFlow articleStatFlow;
	
	public ARTICLE_FLOW_LOG_REQ(long seqNum,ArticleStatFlow articleStatFlow){
		this.seqNum = seqNum;
		this.articleStatFlow = articleStatFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public ARTICLE_FLOW_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		articleStatFlow = new ArticleStatFlow();
		
		int len = 0;
		// Each string is read as a 2-byte count followed by that many bytes. For example, a count
		// of 3 followed by "abc" sets playername to "abc" and moves offset forward by 5.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// A count above 16 * 1024 = 16384 aborts the whole decode with an Exception, so no
		// half-filled instance is produced. A count of 0 yields an empty string. A count that runs
		// past the end of the array makes the String constructor throw instead.
		if(0<=len && len<=16 * 1024){
			this.articleStatFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleStatFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Level is a 4-byte number placed between username and map. Its position must match the
		// putInt that follows username in writeTo.
		this.articleStatFlow.setLevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleStatFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleStatFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleStatFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleStatFlow.setArticlename(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Price, count, expense and currency type follow as four consecutive 4-byte numbers,
		// matching the four putInt calls in writeTo.
		this.articleStatFlow.setPrice((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.articleStatFlow.setCount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.articleStatFlow.setExpense((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.articleStatFlow.setCurrencytype((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleStatFlow.setShopname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Buytime is the last field and the only 8-byte one in this message.
		this.articleStatFlow.setBuytime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x13;
	}

	public String getTypeDescription() {
		return "ARTICLE_FLOW_LOG_REQ";
	}

	public String getSequenceNumAsString() {
		return String.valueOf(this.seqNum);
	}

	public long getSequnceNum() {
		return this.seqNum;
	}
	/**
	 * Zero means not yet computed; once set, the cached length is reused until the flow setter
	 * replaces the flow.
	 */
	private int packet_length = 0;
	public int getLength() {
		// The cache is checked only against zero. Edits made directly to the held flow after the
		// first call are therefore not reflected; only setArticleStatFlow clears the cache.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string adds 2 prefix bytes plus its encoded byte count, not its character count.
		// With UTF-8, "é" adds 2 + 2 = 4. A null string adds only the 2-byte prefix here.
		len += 2;
		if(this.articleStatFlow.getPlayername()!=null)
			try {
				len += this.articleStatFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleStatFlow.getUsername()!=null)
			try {
				len += this.articleStatFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Four bytes for level.
		len += 4;
		len += 2;
		if(this.articleStatFlow.getMap()!=null)
			try {
				len += this.articleStatFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleStatFlow.getServer()!=null)
			try {
				len += this.articleStatFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleStatFlow.getCareer()!=null)
			len += this.articleStatFlow.getCareer().getBytes().length;
		len += 2;
		if(this.articleStatFlow.getArticlename()!=null)
			try {
				len += this.articleStatFlow.getArticlename().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Price, count, expense and currency type, 4 bytes each.
		len += 4;
		len += 4;
		len += 4;
		len += 4;
		len += 2;
		if(this.articleStatFlow.getShopname()!=null)
			try {
				len += this.articleStatFlow.getShopname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Eight bytes for buytime. With every string empty the total is the header plus 42 body
		// bytes: 7 prefixes of 2, five 4-byte numbers and one 8-byte number (14 + 20 + 8).
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// getLength runs before anything is written, so one cached total serves both the room
		// check and the length field at the front.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The length field counts the whole message, including itself and the type and
			// sequence fields, not just the body.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			tmpBytes1 = this.articleStatFlow.getPlayername().getBytes("UTF-8");
			// The short cast keeps only the low 16 bits of the byte count, and the decoder accepts
			// counts only up to 16384.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleStatFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Numbers are written between the strings exactly where the decoder reads them. Moving
			// one field shifts every later offset on the reading side.
			buffer.putInt(this.articleStatFlow.getLevel());
			tmpBytes1 = this.articleStatFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleStatFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleStatFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleStatFlow.getArticlename().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.articleStatFlow.getPrice());
			buffer.putInt(this.articleStatFlow.getCount());
			buffer.putInt(this.articleStatFlow.getExpense());
			buffer.putInt(this.articleStatFlow.getCurrencytype());
			tmpBytes1 = this.articleStatFlow.getShopname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// putLong writes 8 bytes, matching the decoder's 8-byte read of buytime.
			buffer.putLong(this.articleStatFlow.getBuytime());
			
		} catch (Exception e) {
			// After the rewind the caller gets a RuntimeException rather than 0. A caller can
			// therefore tell a buffer that was too small (0) apart from a write that failed
			// (exception).
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// On success the buffer position has moved forward by messageLength bytes, provided
		// getLength and the writes above cover the same fields.
		return messageLength;
	}
	public ArticleStatFlow getArticleStatFlow() {
		return articleStatFlow;
	}
	public void setArticleStatFlow(ArticleStatFlow articleStatFlow) {
		this.articleStatFlow = articleStatFlow;
		// Clearing the cache forces the next getLength call to recount for the new flow. Without
		// this, writeTo would check room and fill the length field with the old flow's total.
		this.packet_length = 0;
	}
}
