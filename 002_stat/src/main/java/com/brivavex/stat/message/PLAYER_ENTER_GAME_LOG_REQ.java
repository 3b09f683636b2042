/*
 * Encodes and decodes a stat request whose body is one PlayerEnterGameFlow record: length-prefixed
 * strings mixed with a 4-byte level, a 1-byte sex and two 8-byte times, ending with lastmap. A
 * sender builds it from a flow, calls getLength, then calls writeTo, which writes the header
 * (length field, type 0x14, sequence number) and then the body. A receiver drops the header and
 * hands the rest to the byte-array constructor, which must read fields in the same order.
 * packet_length caches getLength, and only setPlayerEnterGameFlow clears it.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerEnterGameFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerEnterGameFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_ENTER_GAME_LOG_REQ implements RequestMessage{

	/**
	 * One factory for every instance; its length-field width fixes the header size, and its number
	 * conversions read the wire values.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Taken from the caller in both constructors and never read from content.
	 */
	long seqNum; 
	
	PlayerEnterGameFlow playerEnterGameFlow;
	
	public PLAYER_ENTER_GAME_LOG_REQ(long seqNum,PlayerEnterGameFlow playerEnterGameFlow){
		this.seqNum = seqNum;
		this.playerEnterGameFlow = playerEnterGameFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_ENTER_GAME_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// The decoder fills this fresh flow, which then stays with the message until the setter
		// swaps it.
		playerEnterGameFlow = new PlayerEnterGameFlow();
		
		// Every string is a 2-byte length then that many bytes; offset moves over both so the
		// following field starts immediately after. For example, map "A1" takes a 2-byte 2 plus
		// two bytes, moving offset by 4.
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// A length over 16384 throws and stops the decode; zero gives an empty string.
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// 4 bytes read and narrowed to int.
		this.playerEnterGameFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career, channel and channelitem are decoded with the platform default charset,
			// matching getBytes() without a charset in getLength and writeTo; sender and receiver
			// must agree on it.
			this.playerEnterGameFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// A single byte holds sex.
		this.playerEnterGameFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerEnterGameFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// regtime and then uptime, each 8 bytes.
		this.playerEnterGameFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerEnterGameFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// lastmap is the final field, so decoding ends here.
			this.playerEnterGameFlow.setLastmap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x14;
	}

	public String getTypeDescription() {
		return "PLAYER_ENTER_GAME_LOG_REQ";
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
		
		// Each string contributes 2 plus its encoded byte count, and null counts as 0 bytes. With
		// all strings empty the body is 43 bytes (11 prefixes of 2, plus 4, 1, 8 and 8), giving
		// header + 43; a username "Ann" raises it by 3.
		len += 2;
		if(this.playerEnterGameFlow.getPlayername()!=null)
			try {
				len += this.playerEnterGameFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerEnterGameFlow.getUsername()!=null)
			try {
				len += this.playerEnterGameFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.playerEnterGameFlow.getServer()!=null)
			try {
				len += this.playerEnterGameFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerEnterGameFlow.getCareer()!=null)
			len += this.playerEnterGameFlow.getCareer().getBytes().length;
		len += 1;
		len += 2;
		if(this.playerEnterGameFlow.getPolcamp()!=null)
			try {
				len += this.playerEnterGameFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerEnterGameFlow.getMap()!=null)
			try {
				len += this.playerEnterGameFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerEnterGameFlow.getChannel()!=null)
			len += this.playerEnterGameFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerEnterGameFlow.getChannelitem()!=null)
			len += this.playerEnterGameFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerEnterGameFlow.getChannelname()!=null)
			try {
				len += this.playerEnterGameFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerEnterGameFlow.getChannelitemname()!=null)
			try {
				len += this.playerEnterGameFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 8;
		len += 8;
		len += 2;
		if(this.playerEnterGameFlow.getLastmap()!=null)
			try {
				len += this.playerEnterGameFlow.getLastmap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
			
		// Stored so later calls, including the one in writeTo, return without re-encoding.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The cached value is used, so changes to the flow's fields after the first getLength are
		// not reflected unless the setter replaced the flow.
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
			
			// A null string here throws NullPointerException, which the catch turns into
			// RuntimeException after rewinding the buffer.
			tmpBytes1 = this.playerEnterGameFlow.getPlayername().getBytes("UTF-8");
			// A 2-byte short prefix, read back by the decoder with width 2.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerEnterGameFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerEnterGameFlow.getNowlevel());
			tmpBytes1 = this.playerEnterGameFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerEnterGameFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// One raw byte, as the decoder expects.
			buffer.put(this.playerEnterGameFlow.getSex());

			tmpBytes1 = this.playerEnterGameFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerEnterGameFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerEnterGameFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerEnterGameFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerEnterGameFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerEnterGameFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerEnterGameFlow.getRegtime());
			buffer.putLong(this.playerEnterGameFlow.getUptime());
			tmpBytes1 = this.playerEnterGameFlow.getLastmap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);
			
		} catch (Exception e) {
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Equals getLength, the count of bytes this call appended.
		return messageLength;
	}
	/**
	 * Gives out the held flow, not a copy; editing it after getLength leaves the cached length
	 * stale.
	 */
	public PlayerEnterGameFlow getPlayerEnterGameFlow() {
		return playerEnterGameFlow;
	}
	public void setPlayerEnterGameFlow(PlayerEnterGameFlow playerEnterGameFlow) {
		this.playerEnterGameFlow = playerEnterGameFlow;
		// Clearing the cache makes getLength recount for the new flow.
		this.packet_length = 0;
	}
}
