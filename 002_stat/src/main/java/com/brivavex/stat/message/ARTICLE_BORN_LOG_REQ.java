/*
 * Encodes and decodes the stat message that carries one ArticleBornFlow record between peers. A
 * sender builds it from a flow and calls writeTo. writeTo asks getLength for the total size,
 * writes the length, type and sequence-number header, then writes each field. A receiver that has
 * already read the header passes the body bytes to the decoding constructor. On the wire a string
 * is a 2-byte length followed by its bytes, an int takes 4 bytes, a long 8 and the boolean 1.
 * getLength caches its result in packet_length, which the flow setter clears.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.ArticleBornFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one ArticleBornFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class ARTICLE_BORN_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory that supplies the byte/number conversions and the width of the message-length
	 * field used by the decoder, getLength and writeTo alike.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * A decoded message owns a fresh flow. The sending constructor keeps the caller's reference,
	 * so later changes to that object show up in what writeTo sends.
	 */
	ArticleBornFlow articleBornFlow;
	
	public ARTICLE_BORN_LOG_REQ(long seqNum,ArticleBornFlow articleBornFlow){
		this.seqNum = seqNum;
		this.articleBornFlow = articleBornFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public ARTICLE_BORN_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		articleBornFlow = new ArticleBornFlow();
		
		int len = 0;
		// Each string is a 2-byte length followed by that many bytes. For example, a playername of
		// "ab" reads len 2, decodes the next two bytes and leaves offset 4 past where it started.
		// Any length above 16384 aborts the whole decode with an exception.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Integer fields are fixed 4-byte values with no length prefix.
		this.articleBornFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career is decoded with the platform default charset, matching the default-charset
			// getBytes used for it in getLength and writeTo. Every other string uses UTF-8.
			this.articleBornFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setArticlename(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		this.articleBornFlow.setLevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setColor(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setSort(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setSubsort(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setMaterial(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		this.articleBornFlow.setCount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		// totalSaving here, and createtime further on, are read as 8-byte numbers.
		this.articleBornFlow.setTotalSaving(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setBornreason(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		this.articleBornFlow.setCreatetime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleBornFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Any nonzero byte decodes as true, while writeTo only ever sends 1 or 0.
		this.articleBornFlow.setIsBind(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x27;
	}

	public String getTypeDescription() {
		return "ARTICLE_BORN_LOG_REQ";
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
		// A cached value is returned as is. Editing fields of the current flow after the first
		// call leaves the cache stale, so replace the flow through the setter instead.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string adds 2 for its prefix plus its encoded byte count, not its character count,
		// and a null string counts as the prefix alone. With every string empty, the body is 24
		// prefix bytes, 12 for the three ints, 16 for the two longs and 1 for the flag, 53 in all.
		// The total is then the header size plus 61.
		len += 2;
		if(this.articleBornFlow.getPlayername()!=null)
			try {
				// A name of three characters that each take 3 UTF-8 bytes adds 9 here, not 3.
				len += this.articleBornFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleBornFlow.getUsername()!=null)
			try {
				len += this.articleBornFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.articleBornFlow.getServer()!=null)
			try {
				len += this.articleBornFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleBornFlow.getCareer()!=null)
			len += this.articleBornFlow.getCareer().getBytes().length;
		len += 2;
		if(this.articleBornFlow.getMap()!=null)
			try {
				len += this.articleBornFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleBornFlow.getArticlename()!=null)
			try {
				len += this.articleBornFlow.getArticlename().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.articleBornFlow.getColor()!=null)
			try {
				len += this.articleBornFlow.getColor().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleBornFlow.getSort()!=null)
			try {
				len += this.articleBornFlow.getSort().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleBornFlow.getSubsort()!=null)
			try {
				len += this.articleBornFlow.getSubsort().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleBornFlow.getMaterial()!=null)
			try {
				len += this.articleBornFlow.getMaterial().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 8;
		len += 2;
		if(this.articleBornFlow.getBornreason()!=null)
			try {
				len += this.articleBornFlow.getBornreason().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 8;
		len += 2;
		if(this.articleBornFlow.getPolcamp()!=null)
			try {
				len += this.articleBornFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 1;
			
		// Cached so the room check and the header value in writeTo come from one computation.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// writeTo relies on this value both for the room check and for the length written into the
		// header. Any field added to writeTo must therefore be counted in getLength in the same
		// order.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The length field covers the whole message, header included, and is written at the
			// factory's configured width.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// A null string here throws, which lands in the catch below. The buffer is reset to
			// the mark and a RuntimeException wraps the cause.
			tmpBytes1 = this.articleBornFlow.getPlayername().getBytes("UTF-8");
			// The prefix is cast to short to match the 2-byte prefix the decoder reads.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleBornFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// nowlevel sits between username and server here, exactly as in the decoder and
			// getLength.
			buffer.putInt(this.articleBornFlow.getNowlevel());
			tmpBytes1 = this.articleBornFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleBornFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleBornFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleBornFlow.getArticlename().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.articleBornFlow.getLevel());
			tmpBytes1 = this.articleBornFlow.getColor().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleBornFlow.getSort().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleBornFlow.getSubsort().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleBornFlow.getMaterial().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// count, totalSaving and createtime keep the same positions the decoder reads them
			// from.
			buffer.putInt(this.articleBornFlow.getCount());
			buffer.putLong(this.articleBornFlow.getTotalSaving());
			tmpBytes1 = this.articleBornFlow.getBornreason().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.articleBornFlow.getCreatetime());
			tmpBytes1 = this.articleBornFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.put((byte)(this.articleBornFlow.isIsBind()?1:0));
			
		} catch (Exception e) {
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// On success the return value is the byte count written, equal to getLength. The 0
		// returned above means nothing was written.
		return messageLength;
	}
	public ArticleBornFlow getArticleBornFlow() {
		return articleBornFlow;
	}
	public void setArticleBornFlow(ArticleBornFlow articleBornFlow) {
		// Clearing the cache forces the next getLength to measure the new flow.
		this.articleBornFlow = articleBornFlow;
		this.packet_length = 0;
	}
}
