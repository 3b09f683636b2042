/*
 * Encodes and decodes one leave-game stat record as a length-prefixed binary frame. The sender
 * wraps a PlayerLeaveGameFlow, sizes the frame with getLength, then fills a ByteBuffer with
 * writeTo. The receiver passes the bytes after the header to the decoding constructor, which
 * rebuilds a new flow in wire order. getLength caches its total, so the flow should be complete
 * before it is first called. Swapping the flow through the setter resets the cache, but editing
 * the held flow's fields in place does not.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerLeaveGameFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerLeaveGameFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_LEAVE_GAME_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory singleton that provides the length-field width and the number/byte
	 * conversions used by every encode and decode step.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * Held by reference. writeTo encodes whatever the flow holds when it runs, while getLength may
	 * return an earlier cached total.
	 */
	PlayerLeaveGameFlow playerLeaveGameFlow;
	
	public PLAYER_LEAVE_GAME_LOG_REQ(long seqNum,PlayerLeaveGameFlow playerLeaveGameFlow){
		this.seqNum = seqNum;
		this.playerLeaveGameFlow = playerLeaveGameFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_LEAVE_GAME_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		playerLeaveGameFlow = new PlayerLeaveGameFlow();
		
		// Each string field is read as a 2-byte length and then that many bytes. A length outside
		// 0 to 16384 aborts with an Exception. Example: prefix 0 yields an empty string and
		// advances offset by just 2.
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is a bare 4-byte int between username and server.
		this.playerLeaveGameFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career, channel and channelitem use the platform default charset instead of UTF-8.
			// This mirrors the plain getBytes() calls for these fields in getLength and writeTo,
			// and all three places must change together.
			this.playerLeaveGameFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex occupies a single byte, the only 1-byte field in this body.
		this.playerLeaveGameFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLeaveGameFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// regtime and uptime are the last two fields, 8 bytes each, read as longs.
		this.playerLeaveGameFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerLeaveGameFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x15;
	}

	public String getTypeDescription() {
		return "PLAYER_LEAVE_GAME_LOG_REQ";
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
		
		// A string adds 2 prefix bytes plus its encoded size, and a null string adds only the
		// prefix here. With all ten strings empty, the body is 20 prefix bytes plus 21 fixed bytes
		// (4 nowlevel, 1 sex, 8 regtime, 8 uptime) = 41, so the total is the length-field width
		// plus 49.
		len += 2;
		if(this.playerLeaveGameFlow.getPlayername()!=null)
			try {
				// The size comes from the UTF-8 bytes, not chars: "Léa" adds 4, because é takes 2
				// bytes.
				len += this.playerLeaveGameFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLeaveGameFlow.getUsername()!=null)
			try {
				len += this.playerLeaveGameFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.playerLeaveGameFlow.getServer()!=null)
			try {
				len += this.playerLeaveGameFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// The default-charset size keeps this total equal to what writeTo emits for career.
		if(this.playerLeaveGameFlow.getCareer()!=null)
			len += this.playerLeaveGameFlow.getCareer().getBytes().length;
		// The 1-byte sex field, then the 2-byte polcamp prefix.
		len += 1;
		len += 2;
		if(this.playerLeaveGameFlow.getPolcamp()!=null)
			try {
				len += this.playerLeaveGameFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLeaveGameFlow.getMap()!=null)
			try {
				len += this.playerLeaveGameFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLeaveGameFlow.getChannel()!=null)
			len += this.playerLeaveGameFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerLeaveGameFlow.getChannelitem()!=null)
			len += this.playerLeaveGameFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerLeaveGameFlow.getChannelname()!=null)
			try {
				len += this.playerLeaveGameFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLeaveGameFlow.getChannelitemname()!=null)
			try {
				len += this.playerLeaveGameFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// regtime and uptime, matching the two closing putLong calls in writeTo.
		len += 8;
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// getLength runs first, so the room check, the length field and the return value share one
		// total.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The frame length includes the header itself and is encoded in the factory's
			// configured width.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// Each string goes out as a short byte count followed by its bytes. This is the same
			// layout the decoding constructor reads.
			tmpBytes1 = this.playerLeaveGameFlow.getPlayername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLeaveGameFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerLeaveGameFlow.getNowlevel());
			tmpBytes1 = this.playerLeaveGameFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLeaveGameFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// One raw byte for sex, matching the single byte the decoder takes.
			buffer.put(this.playerLeaveGameFlow.getSex());

			tmpBytes1 = this.playerLeaveGameFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLeaveGameFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLeaveGameFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLeaveGameFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLeaveGameFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLeaveGameFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Both longs use the buffer's current byte order, which is big-endian unless the
			// caller changed it.
			buffer.putLong(this.playerLeaveGameFlow.getRegtime());
			buffer.putLong(this.playerLeaveGameFlow.getUptime());
			
		} catch (Exception e) {
			// On any encoding exception, such as a null string field, the position returns to the
			// mark placed before the header, and the error is rethrown wrapped in a
			// RuntimeException.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public PlayerLeaveGameFlow getPlayerLeaveGameFlow() {
		return playerLeaveGameFlow;
	}
	public void setPlayerLeaveGameFlow(PlayerLeaveGameFlow playerLeaveGameFlow) {
		this.playerLeaveGameFlow = playerLeaveGameFlow;
		// Resetting the cache makes the next getLength recompute the size for the new flow.
		this.packet_length = 0;
	}
}
