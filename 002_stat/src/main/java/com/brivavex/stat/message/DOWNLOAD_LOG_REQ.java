/*
 * Encodes and decodes one download record as a stat request of type 0x01. The decoding constructor
 * rebuilds a DownloadFlow from body bytes. getLength sizes and caches the whole message, and
 * writeTo emits the header and then the fields in that same order. Ten strings each go out as a
 * 2-byte length prefix plus bytes, with a 1-byte whiteuser flag after the first string and an
 * 8-byte time at the end. Six strings use the platform default charset and four use UTF-8, and
 * each field keeps the same choice in all three methods.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.DownloadFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one DownloadFlow; the field order in the decoding constructor, getLength
 * and writeTo must stay identical or the peer will misread every later field.
 */
public class DOWNLOAD_LOG_REQ implements RequestMessage{

	/**
	 * One factory instance is shared by every message of this class for the length-field width and
	 * the number/byte conversions.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * The record to encode, or the one filled by decoding; getLength and writeTo read it without
	 * checking it for null.
	 */
	DownloadFlow downloadFlow;
	
	public DOWNLOAD_LOG_REQ(long seqNum,DownloadFlow downloadFlow){
		this.seqNum = seqNum;
		this.downloadFlow = downloadFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public DOWNLOAD_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		downloadFlow = new DownloadFlow();
		
		int len = 0;
		// The IP string is decoded with the platform default charset, as it is encoded, so both
		// ends need the same default for non-ASCII text to match.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// A length outside 0 to 16384 aborts the decode with an Exception. A length in range that
		// runs past the end of content makes the String constructor throw instead.
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setIp(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// A single byte where any nonzero value decodes as true; writeTo sends 1 or 0.
		this.downloadFlow.setWhiteuser(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setPhone(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setMobiletype(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setJarmobiletype(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Province, city and the two channel names are decoded as UTF-8, unlike the other six
			// strings.
			this.downloadFlow.setProvince(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setCity(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.downloadFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// The record ends with an 8-byte time.
		this.downloadFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x01;
	}

	public String getTypeDescription() {
		return "DOWNLOAD_LOG_REQ";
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
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string adds a 2-byte prefix plus its encoded byte count, and a null string adds
		// only the prefix.
		len += 2;
		if(this.downloadFlow.getIp()!=null)
			len += this.downloadFlow.getIp().getBytes().length;
		// The whiteuser flag takes a single byte with no prefix.
		len += 1;
		len += 2;
		if(this.downloadFlow.getPhone()!=null)
			len += this.downloadFlow.getPhone().getBytes().length;
		len += 2;
		if(this.downloadFlow.getMobiletype()!=null)
			len += this.downloadFlow.getMobiletype().getBytes().length;
		len += 2;
		if(this.downloadFlow.getJarmobiletype()!=null)
			len += this.downloadFlow.getJarmobiletype().getBytes().length;
		len += 2;
		if(this.downloadFlow.getProvince()!=null)
			try {
				// The byte count must use the same charset that writeTo and the decoder use for
				// this field, or the declared length would differ from the bytes written; a
				// province of two CJK characters counts 6 bytes.
				len += this.downloadFlow.getProvince().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.downloadFlow.getCity()!=null)
			try {
				len += this.downloadFlow.getCity().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.downloadFlow.getChannel()!=null)
			len += this.downloadFlow.getChannel().getBytes().length;
		len += 2;
		if(this.downloadFlow.getChannelitem()!=null)
			len += this.downloadFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.downloadFlow.getChannelname()!=null)
			try {
				len += this.downloadFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.downloadFlow.getChannelitemname()!=null)
			try {
				len += this.downloadFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// With every string empty the body is 10 × 2 + 1 + 8 = 29 bytes beyond the header.
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The total includes the header and is the value sent in the length field; the call also
		// fills the cache.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// A null string throws here; the catch rewinds to the mark and rethrows as a
			// RuntimeException.
			tmpBytes1 = this.downloadFlow.getIp().getBytes();
			// The byte count is narrowed to a short to fill the 2-byte prefix the decoder reads.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// The flag sits between the IP and phone strings, matching the decoder's read order.
			buffer.put((byte)(this.downloadFlow.isWhiteuser()?1:0));

			tmpBytes1 = this.downloadFlow.getPhone().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.downloadFlow.getMobiletype().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.downloadFlow.getJarmobiletype().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.downloadFlow.getProvince().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.downloadFlow.getCity().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.downloadFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.downloadFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.downloadFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.downloadFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// This last field brings the bytes written to exactly the figure getLength returned.
			buffer.putLong(this.downloadFlow.getTime());
			
		} catch (Exception e) {
			// reset moves the position back to the mark taken before the header, so a later write
			// starts over that spot.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public DownloadFlow getDownloadFlow() {
		return downloadFlow;
	}
	public void setDownloadFlow(DownloadFlow downloadFlow) {
		this.downloadFlow = downloadFlow;
		// Clearing the cached length makes the next getLength measure the new flow.
		this.packet_length = 0;
	}
}
