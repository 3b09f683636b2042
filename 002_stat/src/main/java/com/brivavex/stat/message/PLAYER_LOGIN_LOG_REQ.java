/*
 * Carries one player login record as a stat request. The first constructor wraps a PlayerLoginFlow
 * for sending. getLength then sums the header and every field's encoded size and caches the total.
 * writeTo uses that total both as the leading length field and as the room it needs in the buffer.
 * The second constructor rebuilds the record from a received body, reading length-prefixed strings
 * and fixed-width numbers in the same order. Replacing the flow through the setter clears the
 * cached length so the next getLength measures again.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerLoginFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerLoginFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_LOGIN_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory instance that gives the width of the message-length field and does the
	 * number/byte conversions for both decoding and encoding.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * getLength caches a size measured from this record, so a record edited in place after that
	 * call is not measured again; only setPlayerLoginFlow clears the cache.
	 */
	PlayerLoginFlow playerLoginFlow;
	
	public PLAYER_LOGIN_LOG_REQ(long seqNum,PlayerLoginFlow playerLoginFlow){
		this.seqNum = seqNum;
		this.playerLoginFlow = playerLoginFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_LOGIN_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		playerLoginFlow = new PlayerLoginFlow();
		
		int len = 0;
		// Each string is a 2-byte length prefix followed by that many bytes, so a prefix of 5
		// consumes 7 bytes in all; a prefix outside 0 to 16384 stops decoding with an exception.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLoginFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLoginFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Level is a fixed 4-byte number with no prefix, read between username and server.
		this.playerLoginFlow.setLevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLoginFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career is decoded with the platform default charset rather than UTF-8, matching the
			// plain getBytes() used for it in getLength and writeTo, so both peers need the same
			// default charset for it to round-trip.
			this.playerLoginFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Sex is one byte, sitting between career and polcamp.
		this.playerLoginFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLoginFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Channel and the channel item after it also use the default charset, like career,
			// while the two name fields that follow use UTF-8.
			this.playerLoginFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLoginFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLoginFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLoginFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Time closes the body as an 8-byte number.
		this.playerLoginFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x05;
	}

	public String getTypeDescription() {
		return "PLAYER_LOGIN_LOG_REQ";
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
		
		// Every string adds its 2-byte prefix even when it is null, then its encoded byte count;
		// with all nine strings empty and a 4-byte length field the total is 4 + 8 + 18 + 4 + 1 +
		// 8 = 43.
		len += 2;
		if(this.playerLoginFlow.getPlayername()!=null)
			try {
				// Counts UTF-8 bytes, not characters, because the prefix and writeTo both use the
				// byte count; two letters that take 3 bytes each in UTF-8 add 6 here.
				len += this.playerLoginFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLoginFlow.getUsername()!=null)
			try {
				len += this.playerLoginFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// The 4 bytes for level, which has no prefix.
		len += 4;
		len += 2;
		if(this.playerLoginFlow.getServer()!=null)
			try {
				len += this.playerLoginFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLoginFlow.getCareer()!=null)
			len += this.playerLoginFlow.getCareer().getBytes().length;
		// The single sex byte, counted after career to follow the wire order.
		len += 1;
		len += 2;
		if(this.playerLoginFlow.getPolcamp()!=null)
			try {
				len += this.playerLoginFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLoginFlow.getChannel()!=null)
			len += this.playerLoginFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerLoginFlow.getChannelitem()!=null)
			len += this.playerLoginFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerLoginFlow.getChannelname()!=null)
			try {
				len += this.playerLoginFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLoginFlow.getChannelitemname()!=null)
			try {
				len += this.playerLoginFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// The 8 bytes for time.
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The length computed here is both the first field written and the space required, so
		// getLength has to match what writeTo puts out, field for field.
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
			
			tmpBytes1 = this.playerLoginFlow.getPlayername().getBytes("UTF-8");
			// The prefix is the byte count cast to a short, the 2-byte form that the decoder reads
			// back before the string.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLoginFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Level goes out as a plain 4-byte int right after username.
			buffer.putInt(this.playerLoginFlow.getLevel());
			tmpBytes1 = this.playerLoginFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLoginFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// The sex byte goes between career and polcamp, as the decoder expects.
			buffer.put(this.playerLoginFlow.getSex());

			tmpBytes1 = this.playerLoginFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLoginFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLoginFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLoginFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLoginFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Time is written last as 8 bytes, which completes exactly the count getLength added
			// up.
			buffer.putLong(this.playerLoginFlow.getTime());
			
		} catch (Exception e) {
			// The failure is rethrown unchecked once the position is restored, since writeTo
			// declares no checked exceptions.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// A successful write returns the full message length, which a caller can tell apart from
		// the 0 returned for lack of room.
		return messageLength;
	}
	public PlayerLoginFlow getPlayerLoginFlow() {
		return playerLoginFlow;
	}
	public void setPlayerLoginFlow(PlayerLoginFlow playerLoginFlow) {
		this.playerLoginFlow = playerLoginFlow;
		// Clears the cache so the next getLength measures the new record instead of reusing the
		// old total.
		this.packet_length = 0;
	}
}
