/*
 * Converts a player-creation log record to and from a binary message. The message has a header (a
 * message length whose width the factory sets, type 4, and the sequence number), followed by the
 * fields of PlayerCreateFlow in a fixed order. The second constructor reads the body fields from a
 * byte array. writeTo calls getLength for the size and then writes the header and the fields in
 * the same order the constructor reads them. The size is cached after the first call, and
 * setPlayerCreateFlow clears that cache.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerCreateFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PLAYER_CREATE_LOG_REQ implements RequestMessage{

	/**
	 * One factory instance, shared by every message of this type, does the number-to-byte
	 * conversions and supplies the width of the length field.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	PlayerCreateFlow playerCreateFlow;
	
	public PLAYER_CREATE_LOG_REQ(long seqNum,PlayerCreateFlow playerCreateFlow){
		this.seqNum = seqNum;
		this.playerCreateFlow = playerCreateFlow;
	}
	/**
	 * Starts reading at offset with the player-name length, so content must already be past the
	 * header. Each string is a two-byte length followed by that many bytes. For example, 00 03 'B'
	 * 'o' 'b' yields "Bob" and moves offset forward by 5.
	 */
	public PLAYER_CREATE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		playerCreateFlow = new PlayerCreateFlow();
		
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// The accepted lengths are 0 through 16384 inclusive. Any other value stops decoding with
		// an Exception before any bytes are read as text.
		if(0<=len && len<=16 * 1024){
			this.playerCreateFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Reads a single byte, where zero means false and any other value means true.
		this.playerCreateFlow.setQuickreg(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career, channel and channel item are decoded with the platform default charset, not
			// UTF-8. getLength and writeTo encode them the same way, so all three methods must
			// change together.
			this.playerCreateFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		this.playerCreateFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCreateFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// The record ends with an 8-byte time followed by a 4-byte deleted value.
		this.playerCreateFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerCreateFlow.setDeleted((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
	}
	/**
	 * writeTo puts this type code into the header as a 4-byte int.
	 */
	public int getType() {
		return 4;
	}

	public String getTypeDescription() {
		return "PLAYER_CREATE_LOG_REQ";
	}

	public String getSequenceNumAsString() {
		return String.valueOf(this.seqNum);
	}

	public long getSequnceNum() {
		return this.seqNum;
	}
	/**
	 * Zero means not yet computed; once set, the cached length is reused until setPlayerCreateFlow
	 * replaces the flow, even if the flow is edited later.
	 */
	private int packet_length = 0;
	/**
	 * Adds the header size, then 2 plus the encoded byte count for each of the nine strings, with
	 * a null string counting as zero bytes. It then adds 1 byte each for quickreg and sex, 8 for
	 * time and 4 for deleted. With a 4-byte length field and all strings empty, the result is 12 +
	 * 18 + 2 + 12 = 44.
	 */
	public int getLength() {
		if(packet_length>0) return packet_length;
		// The total includes the length field itself as well as the type and sequence ints.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		len += 2;
		if(this.playerCreateFlow.getPlayername()!=null)
			try {
				len += this.playerCreateFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateFlow.getUsername()!=null)
			try {
				len += this.playerCreateFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 1;
		len += 2;
		if(this.playerCreateFlow.getServer()!=null)
			try {
				len += this.playerCreateFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateFlow.getCareer()!=null)
			len += this.playerCreateFlow.getCareer().getBytes().length;
		len += 1;
		len += 2;
		if(this.playerCreateFlow.getPolcamp()!=null)
			try {
				len += this.playerCreateFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateFlow.getChannel()!=null)
			len += this.playerCreateFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerCreateFlow.getChannelitem()!=null)
			len += this.playerCreateFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerCreateFlow.getChannelname()!=null)
			try {
				len += this.playerCreateFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCreateFlow.getChannelitemname()!=null)
			try {
				len += this.playerCreateFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 8;
		len += 4;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		int messageLength = getLength();
		// If the buffer lacks room for the whole message, nothing is written and 0 is returned, so
		// the caller can retry once more space is free.
		if(buffer.remaining()<messageLength) return 0;
		
		// The mark lets a failure partway through move the position back to where this message
		// began.
		buffer.mark();
		try {
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of the sequence number are written, which matches the 4 bytes
			// counted in getLength.
			buffer.putInt((int)this.seqNum);
		// Every string field must be non-null here. A null throws, the buffer position is reset,
		// and the error is rethrown as a RuntimeException.
		byte [] tmpBytes1 = this.playerCreateFlow.getPlayername().getBytes("UTF-8");
		// The length prefix is written as a short, which is the two-byte width the decoding
		// constructor reads back.
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		tmpBytes1 = this.playerCreateFlow.getUsername().getBytes("UTF-8");
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		buffer.put((byte)(this.playerCreateFlow.isQuickreg()?1:0));
		
		tmpBytes1 = this.playerCreateFlow.getServer().getBytes("UTF-8");
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		tmpBytes1 = this.playerCreateFlow.getCareer().getBytes();
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		buffer.put(this.playerCreateFlow.getSex());
		
		tmpBytes1 = this.playerCreateFlow.getPolcamp().getBytes("UTF-8");
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		tmpBytes1 = this.playerCreateFlow.getChannel().getBytes();
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		tmpBytes1 = this.playerCreateFlow.getChannelitem().getBytes();
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		tmpBytes1 = this.playerCreateFlow.getChannelname().getBytes("UTF-8");
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		tmpBytes1 = this.playerCreateFlow.getChannelitemname().getBytes("UTF-8");
		buffer.putShort((short)tmpBytes1.length);
		buffer.put(tmpBytes1);
		
		buffer.putLong(this.playerCreateFlow.getTime());
		buffer.putInt(this.playerCreateFlow.getDeleted());
			
		} catch (Exception e) {
			// Reset moves only the position back. Bytes already put past the mark stay in the
			// backing storage until they are overwritten.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// The return value is the byte count from getLength, so the caller can advance its records
		// by that amount.
		return messageLength;
	}
	public PlayerCreateFlow getPlayerCreateFlow() {
		return playerCreateFlow;
	}
	/**
	 * Clearing packet_length makes the next getLength call measure the new flow instead of reusing
	 * the old size.
	 */
	public void setPlayerCreateFlow(PlayerCreateFlow playerCreateFlow) {
		this.playerCreateFlow = playerCreateFlow;
		this.packet_length = 0;
	}
}
