/*
 * Encodes and decodes one player experience-gain record on the stat channel. To send, a caller
 * wraps a PlayerAddExpFlow with a sequence number, and writeTo appends the header and then the
 * body to a ByteBuffer. writeTo sizes the frame through getLength, which caches its total in
 * packet_length and reuses it for both the room check and the length prefix. On receipt, the body
 * bytes go to the four-argument constructor, which fills a new flow field by field. Strings travel
 * as a 2-byte byte count followed by their bytes, and numbers as fixed widths of 1, 4 or 8 bytes.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerAddExpFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerAddExpFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_ADD_EXP_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory that supplies the width of the length field and the byte-to-number
	 * conversions used by both the encoding and the decoding paths.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Kept as a long but written as only 4 bytes in the header.
	 */
	long seqNum; 
	
	/**
	 * Stored by reference in the first constructor, so the caller's object is the one that gets
	 * encoded.
	 */
	PlayerAddExpFlow playerAddExpFlow;
	
	public PLAYER_ADD_EXP_LOG_REQ(long seqNum,PlayerAddExpFlow playerAddExpFlow){
		this.seqNum = seqNum;
		this.playerAddExpFlow = playerAddExpFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_ADD_EXP_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// The decoder fills a fresh flow, so the decoded message shares no object with whoever
		// built the bytes.
		playerAddExpFlow = new PlayerAddExpFlow();
		
		int len = 0;
		// Each string is a 2-byte count followed by that many bytes. A count outside 0..16384
		// throws and abandons the decode. For example, a 3-byte player name moves offset by 2 + 3
		// = 5.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Fixed-width fields carry no prefix; offset advances by exactly the width that was read.
		this.playerAddExpFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career is decoded with the platform default charset instead of UTF-8, which matches
			// the plain getBytes() call in writeTo. Channel and channelitem below follow the same
			// pairing.
			this.playerAddExpFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Sex occupies a single byte and is cast down from the number the factory returns.
		this.playerAddExpFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Regtime and uptime are 8-byte values kept as longs, so no narrowing cast is applied.
		this.playerAddExpFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerAddExpFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		// Addexp and nowexp take 4 bytes each and are narrowed to int.
		this.playerAddExpFlow.setAddexp((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.playerAddExpFlow.setNowexp((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerAddExpFlow.setReason(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x24;
	}

	public String getTypeDescription() {
		return "PLAYER_ADD_EXP_LOG_REQ";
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
		// Every frame holds at least a header, so a real length is never 0, and 0 can stand for
		// "not yet computed".
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string adds its 2-byte prefix even when it is null; a null string adds no payload
		// bytes.
		len += 2;
		if(this.playerAddExpFlow.getPlayername()!=null)
			try {
				len += this.playerAddExpFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerAddExpFlow.getUsername()!=null)
			try {
				len += this.playerAddExpFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Four bytes for nowlevel, in the same position the decoder reads it.
		len += 4;
		len += 2;
		if(this.playerAddExpFlow.getServer()!=null)
			try {
				len += this.playerAddExpFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Career is counted with default-charset bytes, the same encoding writeTo uses, so the
		// counted size matches the written size.
		if(this.playerAddExpFlow.getCareer()!=null)
			len += this.playerAddExpFlow.getCareer().getBytes().length;
		// One byte for sex.
		len += 1;
		len += 2;
		if(this.playerAddExpFlow.getPolcamp()!=null)
			try {
				len += this.playerAddExpFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerAddExpFlow.getMap()!=null)
			try {
				len += this.playerAddExpFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerAddExpFlow.getChannel()!=null)
			len += this.playerAddExpFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerAddExpFlow.getChannelitem()!=null)
			len += this.playerAddExpFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerAddExpFlow.getChannelname()!=null)
			try {
				len += this.playerAddExpFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerAddExpFlow.getChannelitemname()!=null)
			try {
				len += this.playerAddExpFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Regtime and uptime add 8 bytes each; addexp and nowexp then add 4 each.
		len += 8;
		len += 8;
		len += 4;
		len += 4;
		len += 2;
		if(this.playerAddExpFlow.getReason()!=null)
			try {
				len += this.playerAddExpFlow.getReason().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
			
		// Worked total: with every string empty, the body is 11 prefixes of 2 bytes plus 29 fixed
		// bytes, 51 bytes in all, added to the header. A player name of 3 UTF-8 bytes raises the
		// body to 54.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The length is computed before any write, so the room check and the length prefix use the
		// same figure.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The prefix holds the size of the whole frame, including the prefix itself, written
			// in the factory's configured width.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			tmpBytes1 = this.playerAddExpFlow.getPlayername().getBytes("UTF-8");
			// The prefix is the encoded byte count, not the character count. A name of two 3-byte
			// UTF-8 characters, for example, gets a prefix of 6.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerAddExpFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Nowlevel sits between username and server, matching the order in getLength and in
			// the decoder.
			buffer.putInt(this.playerAddExpFlow.getNowlevel());
			tmpBytes1 = this.playerAddExpFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerAddExpFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Sex goes out as one raw byte with no prefix.
			buffer.put(this.playerAddExpFlow.getSex());

			tmpBytes1 = this.playerAddExpFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerAddExpFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerAddExpFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerAddExpFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerAddExpFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerAddExpFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerAddExpFlow.getRegtime());
			buffer.putLong(this.playerAddExpFlow.getUptime());
			buffer.putInt(this.playerAddExpFlow.getAddexp());
			buffer.putInt(this.playerAddExpFlow.getNowexp());
			tmpBytes1 = this.playerAddExpFlow.getReason().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);
			
		} catch (Exception e) {
			// Reset returns the position to the mark set before the header, which drops any partly
			// written frame. The error is then rethrown unchecked.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// A positive return means a full frame of getLength bytes was appended.
		return messageLength;
	}
	public PlayerAddExpFlow getPlayerAddExpFlow() {
		return playerAddExpFlow;
	}
	public void setPlayerAddExpFlow(PlayerAddExpFlow playerAddExpFlow) {
		this.playerAddExpFlow = playerAddExpFlow;
		// Clearing the cache makes the next getLength recount for the new flow. Without it,
		// writeTo would size the room check and the length prefix from the old flow.
		this.packet_length = 0;
	}
}
