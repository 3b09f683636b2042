/*
 * Encodes and decodes one level-up stat record as a length-prefixed binary frame. A sender wraps a
 * PlayerLevelUpFlow, calls getLength for the frame size, then calls writeTo to fill a ByteBuffer.
 * A receiver hands the bytes after the header to the decoding constructor, which fills a new flow
 * in wire order. getLength caches the computed size, so the flow should be complete before it is
 * first called. The setter clears the cache, but changes made inside the current flow object do
 * not.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerLevelUpFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerLevelUpFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_LEVELUP_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory singleton that supplies the message-length width and the conversions between
	 * numbers and bytes.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * Held by reference. writeTo reads its fields at write time, while getLength may return an
	 * earlier cached total.
	 */
	PlayerLevelUpFlow playerLevelUpFlow;
	
	public PLAYER_LEVELUP_LOG_REQ(long seqNum,PlayerLevelUpFlow playerLevelUpFlow){
		this.seqNum = seqNum;
		this.playerLevelUpFlow = playerLevelUpFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_LEVELUP_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		playerLevelUpFlow = new PlayerLevelUpFlow();
		
		// Each string is a 2-byte length then that many bytes; lengths outside 0 to 16384 throw an
		// Exception. Example: prefix 4 followed by the bytes of "Mage" advances offset by 6.
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is a fixed 4-byte int with no prefix, between username and server.
		this.playerLevelUpFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career, channel and channelitem are decoded with the platform default charset, not
			// UTF-8. This matches the plain getBytes() calls for them in getLength and writeTo, so
			// the three places must stay in step.
			this.playerLevelUpFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex is one byte, the only single-byte field here.
		this.playerLevelUpFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLevelUpFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// time comes before regtime, each 8 bytes. This order is the reverse of the timestamp pair
		// in the other flows, so it must match writeTo exactly.
		this.playerLevelUpFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerLevelUpFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x07;
	}

	public String getTypeDescription() {
		return "PLAYER_LEVELUP_LOG_REQ";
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
		
		// A string adds its 2-byte prefix plus its encoded size, and a null string counts only the
		// prefix here. With all ten strings empty, the body is 20 prefix bytes plus 21 fixed bytes
		// (4 nowlevel, 1 sex, 8 time, 8 regtime) = 41, so the total is the length-field width plus
		// 49.
		len += 2;
		if(this.playerLevelUpFlow.getPlayername()!=null)
			try {
				// The byte size is what matters: "Zoë" adds 4 in UTF-8, not 3.
				len += this.playerLevelUpFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLevelUpFlow.getUsername()!=null)
			try {
				len += this.playerLevelUpFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.playerLevelUpFlow.getServer()!=null)
			try {
				len += this.playerLevelUpFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// The default-charset size keeps this total equal to the bytes writeTo puts for career.
		if(this.playerLevelUpFlow.getCareer()!=null)
			len += this.playerLevelUpFlow.getCareer().getBytes().length;
		len += 1;
		len += 2;
		if(this.playerLevelUpFlow.getPolcamp()!=null)
			try {
				len += this.playerLevelUpFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLevelUpFlow.getMap()!=null)
			try {
				len += this.playerLevelUpFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLevelUpFlow.getChannel()!=null)
			len += this.playerLevelUpFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerLevelUpFlow.getChannelitem()!=null)
			len += this.playerLevelUpFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerLevelUpFlow.getChannelname()!=null)
			try {
				len += this.playerLevelUpFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLevelUpFlow.getChannelitemname()!=null)
			try {
				len += this.playerLevelUpFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// time and regtime, 8 bytes each, the last two fields.
		len += 8;
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// getLength runs first, so the room check, the length field and the return value use the
		// same total.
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
			
			// Each string is a short byte count followed by the bytes, the same layout the
			// decoding constructor reads.
			tmpBytes1 = this.playerLevelUpFlow.getPlayername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLevelUpFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerLevelUpFlow.getNowlevel());
			tmpBytes1 = this.playerLevelUpFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLevelUpFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// sex is written as one raw byte.
			buffer.put(this.playerLevelUpFlow.getSex());

			tmpBytes1 = this.playerLevelUpFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLevelUpFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLevelUpFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLevelUpFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLevelUpFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLevelUpFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// time then regtime, in the buffer's current byte order, which is big-endian unless
			// the caller changed it.
			buffer.putLong(this.playerLevelUpFlow.getTime());
			buffer.putLong(this.playerLevelUpFlow.getRegtime());
			
		} catch (Exception e) {
			// Any exception while encoding, for example from a null string field, moves the
			// position back to the mark placed before the header. The error is then rethrown
			// wrapped in a RuntimeException.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public PlayerLevelUpFlow getPlayerLevelUpFlow() {
		return playerLevelUpFlow;
	}
	public void setPlayerLevelUpFlow(PlayerLevelUpFlow playerLevelUpFlow) {
		this.playerLevelUpFlow = playerLevelUpFlow;
		// Clearing the cache makes the next getLength recompute the size from the new flow.
		this.packet_length = 0;
	}
}
