/*
 * Carries one player logout record as a stat request. The first constructor wraps a
 * PlayerLogoutFlow for sending. getLength sums the header and every field's encoded size and
 * caches the result. writeTo writes that total as the leading length field and needs that much
 * room in the buffer. The second constructor decodes a received body back into a new record, field
 * by field, in the same order. The record adds a map string and three 8-byte times to the login
 * layout, so all three methods must carry those extra fields in the same positions.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerLogoutFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerLogoutFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_LOGOUT_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory instance that supplies the length-field width and the byte/number conversions
	 * used on both the encoding and the decoding side.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * The size getLength caches is measured from this record, so changes made to it in place after
	 * that call are not measured again; only setPlayerLogoutFlow clears the cache.
	 */
	PlayerLogoutFlow playerLogoutFlow;
	
	public PLAYER_LOGOUT_LOG_REQ(long seqNum,PlayerLogoutFlow playerLogoutFlow){
		this.seqNum = seqNum;
		this.playerLogoutFlow = playerLogoutFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_LOGOUT_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		playerLogoutFlow = new PlayerLogoutFlow();
		
		int len = 0;
		// Strings arrive as a 2-byte length then that many bytes; a prefix of 3 moves offset
		// forward by 5, and any prefix outside 0 to 16384 makes the constructor throw.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLogoutFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLogoutFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Level is a fixed 4-byte number with no prefix, between username and server.
		this.playerLogoutFlow.setLevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLogoutFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career is decoded with the platform default charset, as are channel and the channel
			// item below, matching the plain getBytes() in getLength and writeTo; the other
			// strings use UTF-8.
			this.playerLogoutFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Sex is a single byte between career and polcamp.
		this.playerLogoutFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLogoutFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Map sits between polcamp and channel and is read as UTF-8.
			this.playerLogoutFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLogoutFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLogoutFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLogoutFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerLogoutFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Login time, logout time and online time follow as three 8-byte numbers in this fixed
		// order; since all have the same width, swapping two of them in writeTo would swap them at
		// the receiver with no error.
		this.playerLogoutFlow.setLogintime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerLogoutFlow.setLogouttime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerLogoutFlow.setOnlinetime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x06;
	}

	public String getTypeDescription() {
		return "PLAYER_LOGOUT_LOG_REQ";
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
		
		// Each string adds its 2-byte prefix even when null, plus its encoded bytes; with all ten
		// strings empty and a 4-byte length field the total is 4 + 8 + 20 + 4 + 1 + 24 = 61.
		len += 2;
		if(this.playerLogoutFlow.getPlayername()!=null)
			try {
				// Counts UTF-8 bytes rather than characters, because the prefix written in writeTo
				// is a byte count.
				len += this.playerLogoutFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLogoutFlow.getUsername()!=null)
			try {
				len += this.playerLogoutFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// The 4 bytes for level.
		len += 4;
		len += 2;
		if(this.playerLogoutFlow.getServer()!=null)
			try {
				len += this.playerLogoutFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLogoutFlow.getCareer()!=null)
			len += this.playerLogoutFlow.getCareer().getBytes().length;
		// The single sex byte, after career, as in the wire order.
		len += 1;
		len += 2;
		if(this.playerLogoutFlow.getPolcamp()!=null)
			try {
				len += this.playerLogoutFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Map, the field this layout has beyond the login request, is measured in UTF-8 bytes.
		if(this.playerLogoutFlow.getMap()!=null)
			try {
				len += this.playerLogoutFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLogoutFlow.getChannel()!=null)
			len += this.playerLogoutFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerLogoutFlow.getChannelitem()!=null)
			len += this.playerLogoutFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerLogoutFlow.getChannelname()!=null)
			try {
				len += this.playerLogoutFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerLogoutFlow.getChannelitemname()!=null)
			try {
				len += this.playerLogoutFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// The three 8-byte times, counted one line each.
		len += 8;
		len += 8;
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// This length is written as the first field and also checked against the buffer, so it
		// must equal the bytes written below.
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
			
			tmpBytes1 = this.playerLogoutFlow.getPlayername().getBytes("UTF-8");
			// The short-cast byte count is the 2-byte prefix the decoder reads back.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLogoutFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Level goes out as a plain 4-byte int.
			buffer.putInt(this.playerLogoutFlow.getLevel());
			tmpBytes1 = this.playerLogoutFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLogoutFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// The sex byte, placed between career and polcamp.
			buffer.put(this.playerLogoutFlow.getSex());

			tmpBytes1 = this.playerLogoutFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Map is written as UTF-8 between polcamp and channel, where the decoder looks for it.
			tmpBytes1 = this.playerLogoutFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLogoutFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLogoutFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLogoutFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerLogoutFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// The three times close the body in the same order the decoder reads them.
			buffer.putLong(this.playerLogoutFlow.getLogintime());
			buffer.putLong(this.playerLogoutFlow.getLogouttime());
			buffer.putLong(this.playerLogoutFlow.getOnlinetime());
			
		} catch (Exception e) {
			// The write is rethrown unchecked after the buffer position is restored, since writeTo
			// declares no checked exceptions.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// On success this is the full message length; 0 means the buffer lacked room.
		return messageLength;
	}
	public PlayerLogoutFlow getPlayerLogoutFlow() {
		return playerLogoutFlow;
	}
	public void setPlayerLogoutFlow(PlayerLogoutFlow playerLogoutFlow) {
		this.playerLogoutFlow = playerLogoutFlow;
		// Resetting to zero makes the next getLength measure the new record.
		this.packet_length = 0;
	}
}
