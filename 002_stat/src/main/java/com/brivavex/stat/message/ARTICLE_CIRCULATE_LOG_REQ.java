/*
 * Encodes and decodes the stat message that carries one ArticleCirculateFlow record. writeTo sizes
 * the message through getLength, writes the length, type and sequence-number header, then writes
 * the flow's fields. The decoding constructor reads the same fields back from a body whose header
 * was already consumed by the caller. Strings use a 2-byte length prefix, ints 4 bytes, longs 8
 * and the multi flag 1 byte. packet_length caches getLength and is cleared when the flow is
 * replaced.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.ArticleCirculateFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one ArticleCirculateFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class ARTICLE_CIRCULATE_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory supplying the number/byte conversions and the width of the message-length
	 * field for all three field walkers.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * The sending constructor stores the caller's flow by reference, while the decoding
	 * constructor creates its own, so edits to a sent flow are visible to writeTo.
	 */
	ArticleCirculateFlow articleCirculateFlow;
	
	public ARTICLE_CIRCULATE_LOG_REQ(long seqNum,ArticleCirculateFlow articleCirculateFlow){
		this.seqNum = seqNum;
		this.articleCirculateFlow = articleCirculateFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public ARTICLE_CIRCULATE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		articleCirculateFlow = new ArticleCirculateFlow();
		
		int len = 0;
		// Every string is a 2-byte length followed by its bytes. For instance, playername "xyz"
		// gives len 3, decodes three bytes and moves offset 5 forward in total. A length over
		// 16384 stops decoding with an exception.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Fixed 4-byte int with no prefix.
		this.articleCirculateFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career alone uses the platform default charset, matching the default-charset
			// getBytes in getLength and writeTo. All other strings are UTF-8.
			this.articleCirculateFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setArticlename(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		this.articleCirculateFlow.setLevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setColor(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setSort(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setSubsort(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setMaterial(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		this.articleCirculateFlow.setCount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		// pay and createtime are two back-to-back 8-byte numbers with no string between them.
		this.articleCirculateFlow.setPay(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.articleCirculateFlow.setCreatetime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// circulatetype follows polcamp and is the last string before the 1-byte flag.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleCirculateFlow.setCirculatetype(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Any nonzero byte becomes true, while writeTo sends only 1 or 0.
		this.articleCirculateFlow.setMulti(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x30;
	}

	public String getTypeDescription() {
		return "ARTICLE_CIRCULATE_LOG_REQ";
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
		// A positive cache is returned without rechecking the flow. Changing the current flow's
		// fields after the first call leaves the size stale, so swap the flow through the setter
		// instead.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string costs its 2-byte prefix plus its encoded byte count, and null counts as
		// prefix only. With all strings empty, the body is 24 prefix bytes, 12 for three ints, 16
		// for two longs and 1 for the flag, 53 bytes. The whole message is the header size plus
		// 61.
		len += 2;
		if(this.articleCirculateFlow.getPlayername()!=null)
			try {
				// For example, a 2-character name whose characters take 3 UTF-8 bytes each adds 6,
				// not 2.
				len += this.articleCirculateFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleCirculateFlow.getUsername()!=null)
			try {
				len += this.articleCirculateFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.articleCirculateFlow.getServer()!=null)
			try {
				len += this.articleCirculateFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleCirculateFlow.getCareer()!=null)
			len += this.articleCirculateFlow.getCareer().getBytes().length;
		len += 2;
		if(this.articleCirculateFlow.getMap()!=null)
			try {
				len += this.articleCirculateFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleCirculateFlow.getArticlename()!=null)
			try {
				len += this.articleCirculateFlow.getArticlename().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.articleCirculateFlow.getColor()!=null)
			try {
				len += this.articleCirculateFlow.getColor().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleCirculateFlow.getSort()!=null)
			try {
				len += this.articleCirculateFlow.getSort().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleCirculateFlow.getSubsort()!=null)
			try {
				len += this.articleCirculateFlow.getSubsort().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleCirculateFlow.getMaterial()!=null)
			try {
				len += this.articleCirculateFlow.getMaterial().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 8;
		len += 8;
		len += 2;
		if(this.articleCirculateFlow.getPolcamp()!=null)
			try {
				len += this.articleCirculateFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleCirculateFlow.getCirculatetype()!=null)
			try {
				len += this.articleCirculateFlow.getCirculatetype().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 1;
			
		// Stored so writeTo's room check and header value share this one result.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The same value drives the room check and the header's length field, so writeTo and
		// getLength must list fields identically.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The length field counts the entire message, header included, at the factory's
			// configured width.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// A null string throws here, and the catch below resets the buffer to the mark before
			// rethrowing as RuntimeException.
			tmpBytes1 = this.articleCirculateFlow.getPlayername().getBytes("UTF-8");
			// The short cast matches the 2-byte prefix the decoder reads.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleCirculateFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// nowlevel comes between username and server, as in the decoder and getLength.
			buffer.putInt(this.articleCirculateFlow.getNowlevel());
			tmpBytes1 = this.articleCirculateFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleCirculateFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleCirculateFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleCirculateFlow.getArticlename().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.articleCirculateFlow.getLevel());
			tmpBytes1 = this.articleCirculateFlow.getColor().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleCirculateFlow.getSort().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleCirculateFlow.getSubsort().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleCirculateFlow.getMaterial().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.articleCirculateFlow.getCount());
			// pay then createtime, both 8 bytes, in the decoder's order.
			buffer.putLong(this.articleCirculateFlow.getPay());
			buffer.putLong(this.articleCirculateFlow.getCreatetime());
			tmpBytes1 = this.articleCirculateFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleCirculateFlow.getCirculatetype().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.put((byte)(this.articleCirculateFlow.isMulti()?1:0));
			
		} catch (Exception e) {
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Success returns the bytes written, equal to getLength. The earlier 0 means the buffer
		// was left untouched.
		return messageLength;
	}
	public ArticleCirculateFlow getArticleCirculateFlow() {
		return articleCirculateFlow;
	}
	public void setArticleCirculateFlow(ArticleCirculateFlow articleCirculateFlow) {
		// Resetting the cache makes the next getLength measure the new flow.
		this.articleCirculateFlow = articleCirculateFlow;
		this.packet_length = 0;
	}
}
