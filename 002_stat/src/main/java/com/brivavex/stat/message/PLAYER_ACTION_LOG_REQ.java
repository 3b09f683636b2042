/*
 * Encodes and decodes one player-action record as a length-prefixed binary stat message. A sender
 * wraps a populated PlayerActionFlow, getLength measures header plus fields, and writeTo emits the
 * length field, type, sequence number and then the fields in fixed order. A receiver hands the
 * body bytes to the decoding constructor, which fills a fresh PlayerActionFlow in the same order.
 * Strings are a 2-byte byte count plus bytes, numbers are 4- or 8-byte values, and the computed
 * size is cached in packet_length until the flow is replaced.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerActionFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerActionFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_ACTION_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory instance that sets the width of the message-length field and converts numbers
	 * to and from bytes for both encoding and decoding.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Stored as a long, but only the low 32 bits are written out.
	 */
	long seqNum; 
	
	/**
	 * Every field is read from this object when sizing and writing, so it must be filled in before
	 * either runs.
	 */
	PlayerActionFlow playerActionFlow;
	
	/**
	 * Keeps the flow reference as given; editing that object after getLength has run leaves the
	 * cached length stale.
	 */
	public PLAYER_ACTION_LOG_REQ(long seqNum,PlayerActionFlow playerActionFlow){
		this.seqNum = seqNum;
		this.playerActionFlow = playerActionFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_ACTION_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// A fresh flow is filled as offset moves through content.
		playerActionFlow = new PlayerActionFlow();
		
		int len = 0;
		// A string is a 2-byte byte count and then its bytes; a count of 4 consumes 6 bytes in all
		// and moves offset past them.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// A count below 0 or above 16384 aborts decoding with an exception before any String is
		// created.
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is a plain 4-byte value with no prefix, placed between username and server.
		this.playerActionFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career is read with the platform default charset, matching the plain getBytes() used
			// when sizing and writing it.
			this.playerActionFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// channel and channelitem also use the default charset, so both peers must share it.
			this.playerActionFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// actiontype and actionname close the string section and are both UTF-8.
			this.playerActionFlow.setActiontype(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerActionFlow.setActionname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Two fixed 8-byte values end the record: amount, then time.
		this.playerActionFlow.setAmount(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerActionFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x29;
	}

	public String getTypeDescription() {
		return "PLAYER_ACTION_LOG_REQ";
	}

	/**
	 * Built from the full 64-bit value, although only the low 32 bits are sent.
	 */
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
		// A computed length always includes the header and so is never zero, which lets zero mark
		// the uncomputed state.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string adds its 2-byte prefix even when null; a null contributes no content bytes
		// beyond that.
		len += 2;
		if(this.playerActionFlow.getPlayername()!=null)
			try {
				// UTF-8 byte count rather than character count: "é" adds 2 bytes, not 1.
				len += this.playerActionFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				// The checked exception is wrapped so getLength needs no throws clause.
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerActionFlow.getUsername()!=null)
			try {
				len += this.playerActionFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// 4 bytes for nowlevel.
		len += 4;
		len += 2;
		if(this.playerActionFlow.getServer()!=null)
			try {
				len += this.playerActionFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Measured with the default charset, the same one writeTo uses for career.
		if(this.playerActionFlow.getCareer()!=null)
			len += this.playerActionFlow.getCareer().getBytes().length;
		len += 2;
		if(this.playerActionFlow.getPolcamp()!=null)
			try {
				len += this.playerActionFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerActionFlow.getMap()!=null)
			try {
				len += this.playerActionFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Default-charset sizing for channel and channelitem, matching their encoding in writeTo.
		if(this.playerActionFlow.getChannel()!=null)
			len += this.playerActionFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerActionFlow.getChannelitem()!=null)
			len += this.playerActionFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerActionFlow.getChannelname()!=null)
			try {
				len += this.playerActionFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerActionFlow.getChannelitemname()!=null)
			try {
				len += this.playerActionFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerActionFlow.getActiontype()!=null)
			try {
				len += this.playerActionFlow.getActiontype().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerActionFlow.getActionname()!=null)
			try {
				len += this.playerActionFlow.getActionname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// 8 bytes for amount and 8 for time. With every string empty the body is 12 × 2 + 4 + 16 =
		// 44 bytes; if the length field were 4 bytes, the message would be 56.
		len += 8;
		len += 8;
			
		// The value is cached; setPlayerActionFlow is the only place shown that clears it.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// Measured first, because the header's length field holds the size of the whole message.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The length-field width comes from the factory and must match on the reading side.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			// Scratch array reused for each string's encoded bytes.
			byte [] tmpBytes1 = null;
			
			// getBytes is called directly, so each string field must be non-null at write time; a
			// null raises inside the try and ends in the catch.
			tmpBytes1 = this.playerActionFlow.getPlayername().getBytes("UTF-8");
			// putShort keeps only the low 16 bits of the count, and the decoder accepts at most
			// 16384, so each encoded string must stay within that.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerActionFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerActionFlow.getNowlevel());
			tmpBytes1 = this.playerActionFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Default-charset encoding, as the decoder expects for career.
			tmpBytes1 = this.playerActionFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerActionFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerActionFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// channel and channelitem are encoded with the default charset as well.
			tmpBytes1 = this.playerActionFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerActionFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerActionFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerActionFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerActionFlow.getActiontype().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerActionFlow.getActionname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Written in the order the decoder reads them: amount, then time.
			buffer.putLong(this.playerActionFlow.getAmount());
			buffer.putLong(this.playerActionFlow.getTime());
			
		} catch (Exception e) {
			// Rewinds the position to the mark taken before the header, so the next write
			// overwrites the partial bytes; the cause is rethrown unchecked.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// This is the cached getLength value, equal to the bytes written when the flow has not
		// changed since it was measured.
		return messageLength;
	}
	/**
	 * Returns the live object, not a copy; changing it does not clear the cached length.
	 */
	public PlayerActionFlow getPlayerActionFlow() {
		return playerActionFlow;
	}
	public void setPlayerActionFlow(PlayerActionFlow playerActionFlow) {
		this.playerActionFlow = playerActionFlow;
		// Clearing the cache makes the next getLength measure the new flow.
		this.packet_length = 0;
	}
}
