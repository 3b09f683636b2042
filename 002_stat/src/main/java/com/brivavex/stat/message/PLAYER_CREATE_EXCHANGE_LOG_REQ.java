/*
 * Encodes and decodes a stat request whose body is one PlayerCreateExchangeFlow record:
 * length-prefixed strings mixed with fixed-width ints, a byte and longs. A sender builds it from a
 * flow, calls getLength, then calls writeTo, which emits the header (length field, type 0x21,
 * sequence number) followed by the body. A receiver strips the header and passes the remaining
 * bytes to the byte-array constructor. getLength caches its result in packet_length, and only
 * setPlayerCreateExchangeFlow clears that cache. Number conversion and the width of the length
 * field come from the shared StatMessageFactory.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerCreateExchangeFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerCreateExchangeFlow; the field order in the decoding
 * constructor, getLength and writeTo must stay identical or the peer will misread every later
 * field.
 */
public class PLAYER_CREATE_EXCHANGE_LOG_REQ implements RequestMessage{

	/**
	 * Shared by every instance; it supplies byteArrayToNumber, numberToByteArray and the byte
	 * width of the message-length field, so the header size depends on it.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Supplied by the caller in both constructors; the decoder never reads it from content.
	 */
	long seqNum; 
	
	PlayerCreateExchangeFlow playerCreateExchangeFlow;
	
	public PLAYER_CREATE_EXCHANGE_LOG_REQ(long seqNum,PlayerCreateExchangeFlow playerCreateExchangeFlow){
		this.seqNum = seqNum;
		this.playerCreateExchangeFlow = playerCreateExchangeFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_CREATE_EXCHANGE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// Decoded values go into this new flow, which the message then holds until the setter
		// replaces it.
		playerCreateExchangeFlow = new PlayerCreateExchangeFlow();
		
		// Each string is a 2-byte length followed by that many bytes, and len is reused for every
		// string. The offset moves past the prefix and then past the bytes, so the next field
		// starts right after. For example, playername "Bob" takes a 2-byte 3 plus three bytes,
		// leaving offset 5 beyond where it began.
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// Any length above 16384 (16*1024) throws and aborts the whole decode; a zero length
		// yields an empty string.
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is a 4-byte number narrowed to int.
		this.playerCreateExchangeFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career, channel and channelitem use the platform default charset rather than UTF-8,
			// matching the plain getBytes() calls in getLength and writeTo. Both ends must share
			// that charset, or these three fields come out garbled.
			this.playerCreateExchangeFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex takes exactly one byte.
		this.playerCreateExchangeFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// regtime comes before uptime on the wire, each as 8 bytes.
		this.playerCreateExchangeFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerCreateExchangeFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateExchangeFlow.setEtype(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// price and amount close the body; with every string empty, the body is 59 bytes: 11
		// two-byte prefixes, 4, 1 and four 8-byte longs.
		this.playerCreateExchangeFlow.setPrice(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerCreateExchangeFlow.setAmount(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x21;
	}

	public String getTypeDescription() {
		return "PLAYER_CREATE_EXCHANGE_LOG_REQ";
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
		
		// Each string adds 2 for its prefix plus its encoded byte count, and a null string adds
		// only the prefix. Example: all strings empty gives header + 59; playername "Bob" then
		// adds 3, while a UTF-8 "é" adds 2, because bytes are counted rather than characters.
		len += 2;
		if(this.playerCreateExchangeFlow.getPlayername()!=null)
			try {
				len += this.playerCreateExchangeFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateExchangeFlow.getUsername()!=null)
			try {
				len += this.playerCreateExchangeFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.playerCreateExchangeFlow.getServer()!=null)
			try {
				len += this.playerCreateExchangeFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateExchangeFlow.getCareer()!=null)
			len += this.playerCreateExchangeFlow.getCareer().getBytes().length;
		len += 1;
		len += 2;
		if(this.playerCreateExchangeFlow.getPolcamp()!=null)
			try {
				len += this.playerCreateExchangeFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateExchangeFlow.getMap()!=null)
			try {
				len += this.playerCreateExchangeFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateExchangeFlow.getChannel()!=null)
			len += this.playerCreateExchangeFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerCreateExchangeFlow.getChannelitem()!=null)
			len += this.playerCreateExchangeFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerCreateExchangeFlow.getChannelname()!=null)
			try {
				len += this.playerCreateExchangeFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateExchangeFlow.getChannelitemname()!=null)
			try {
				len += this.playerCreateExchangeFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 8;
		len += 8;
		len += 2;
		if(this.playerCreateExchangeFlow.getEtype()!=null)
			try {
				len += this.playerCreateExchangeFlow.getEtype().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 8;
		len += 8;
			
		// Caching means the call inside writeTo does not re-encode every string.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// Relies on the cached length, so the flow's fields must not change after the first
		// getLength unless the flow is replaced through the setter.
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
			
			// Every string getter must return non-null here; a null throws NullPointerException,
			// the catch below rewinds to the mark and rethrows it as RuntimeException.
			tmpBytes1 = this.playerCreateExchangeFlow.getPlayername().getBytes("UTF-8");
			// The prefix is a 2-byte short, the width the decoder reads.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCreateExchangeFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerCreateExchangeFlow.getNowlevel());
			tmpBytes1 = this.playerCreateExchangeFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCreateExchangeFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Written as one raw byte, matching the decoder's 1-byte read.
			buffer.put(this.playerCreateExchangeFlow.getSex());

			tmpBytes1 = this.playerCreateExchangeFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCreateExchangeFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCreateExchangeFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCreateExchangeFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCreateExchangeFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCreateExchangeFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerCreateExchangeFlow.getRegtime());
			buffer.putLong(this.playerCreateExchangeFlow.getUptime());
			tmpBytes1 = this.playerCreateExchangeFlow.getEtype().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerCreateExchangeFlow.getPrice());
			buffer.putLong(this.playerCreateExchangeFlow.getAmount());
			
		} catch (Exception e) {
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Returns the same value getLength gave, which is the number of bytes this call appended.
		return messageLength;
	}
	/**
	 * Returns the held flow itself; editing it after getLength has run leaves the cached length
	 * unchanged.
	 */
	public PlayerCreateExchangeFlow getPlayerCreateExchangeFlow() {
		return playerCreateExchangeFlow;
	}
	public void setPlayerCreateExchangeFlow(PlayerCreateExchangeFlow playerCreateExchangeFlow) {
		this.playerCreateExchangeFlow = playerCreateExchangeFlow;
		// Zero makes the next getLength recompute for the new flow.
		this.packet_length = 0;
	}
}
