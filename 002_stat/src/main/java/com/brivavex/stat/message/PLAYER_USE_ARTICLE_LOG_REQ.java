/*
 * Moves one PlayerUseArticleFlow record between stat peers as a length-prefixed binary message. To
 * send, a caller wraps a flow with the first constructor. getLength then adds up header and field
 * sizes once and caches the total, and writeTo puts the header and each field into a ByteBuffer.
 * To receive, the byte-array constructor walks the body with a moving offset and fills a new flow
 * through its setters. Strings travel as a 2-byte byte count followed by the bytes. Ints take 4
 * bytes, longs 8 and sex 1. Editing the wrapped flow in place after getLength has run leaves the
 * cached total stale, so swap flows through the setter.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerUseArticleFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerUseArticleFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_USE_ARTICLE_LOG_REQ implements RequestMessage{

	/**
	 * One factory instance is shared by every message of this class. It supplies the length-field
	 * width and converts between numbers and bytes in both directions.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Set by both constructors from the caller's argument. The decoding constructor does not read
	 * it from content.
	 */
	long seqNum; 
	
	/**
	 * getLength and writeTo call this flow's getters directly, so it must be non-null before
	 * either runs.
	 */
	PlayerUseArticleFlow playerUseArticleFlow;
	
	public PLAYER_USE_ARTICLE_LOG_REQ(long seqNum,PlayerUseArticleFlow playerUseArticleFlow){
		this.seqNum = seqNum;
		this.playerUseArticleFlow = playerUseArticleFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_USE_ARTICLE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// A new flow receives each field in turn. If a later check throws, the constructor fails
		// and the partly filled flow is lost with it.
		playerUseArticleFlow = new PlayerUseArticleFlow();
		
		int len = 0;
		// Each string starts with a 2-byte count read through the factory. offset then moves past
		// the count, and later past the bytes it names.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// Only counts from 0 to 16384 bytes are accepted. A count of 0 gives an empty string, and
		// any other count stops the whole decode with an Exception.
		if(0<=len && len<=16 * 1024){
			// If content has fewer than len bytes after offset, this String constructor throws
			// IndexOutOfBoundsException.
			this.playerUseArticleFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUseArticleFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is a 4-byte number between username and server, in the same place writeTo puts
		// its putInt.
		this.playerUseArticleFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUseArticleFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career is decoded with the platform default charset, because getLength and writeTo
			// encode it with a bare getBytes(). All three must agree, or non-ASCII text gives a
			// counted length that differs from the written one.
			this.playerUseArticleFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex is one byte, narrowed from the long the factory returns.
		this.playerUseArticleFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUseArticleFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUseArticleFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// channel, and channelitem below, also use the default charset, to match their
			// getBytes() calls in getLength and writeTo.
			this.playerUseArticleFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUseArticleFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// channelname and channelitemname go back to explicit UTF-8, like the other
			// named-charset fields.
			this.playerUseArticleFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUseArticleFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// regtime then uptime, 8 bytes each, in the order writeTo writes them.
		this.playerUseArticleFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerUseArticleFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// articleName and articleType are the last two fields. After articleType, offset
			// points just past the body as this constructor reads it.
			this.playerUseArticleFlow.setArticleName(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUseArticleFlow.setArticleType(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		// The reply class pairs with this request by setting the top bit: 0x16 becomes 0x80000016.
		return 0x16;
	}

	public String getTypeDescription() {
		return "PLAYER_USE_ARTICLE_LOG_REQ";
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
		// A positive cached value skips the whole sum. Only the setter resets it to 0.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string costs its 2 prefix bytes plus its encoded size. A null string adds only the
		// prefix here.
		len += 2;
		if(this.playerUseArticleFlow.getPlayername()!=null)
			try {
				// The count is UTF-8 bytes, not characters. A playername of two CJK characters
				// adds 6 bytes, 3 per character.
				len += this.playerUseArticleFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUseArticleFlow.getUsername()!=null)
			try {
				len += this.playerUseArticleFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// 4 bytes for nowlevel, which comes after username on the wire.
		len += 4;
		len += 2;
		if(this.playerUseArticleFlow.getServer()!=null)
			try {
				len += this.playerUseArticleFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Default-charset byte count, the same encoding writeTo uses for career.
		if(this.playerUseArticleFlow.getCareer()!=null)
			len += this.playerUseArticleFlow.getCareer().getBytes().length;
		// 1 byte for sex, then the polcamp prefix.
		len += 1;
		len += 2;
		if(this.playerUseArticleFlow.getPolcamp()!=null)
			try {
				len += this.playerUseArticleFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUseArticleFlow.getMap()!=null)
			try {
				len += this.playerUseArticleFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUseArticleFlow.getChannel()!=null)
			len += this.playerUseArticleFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerUseArticleFlow.getChannelitem()!=null)
			len += this.playerUseArticleFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerUseArticleFlow.getChannelname()!=null)
			try {
				len += this.playerUseArticleFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUseArticleFlow.getChannelitemname()!=null)
			try {
				len += this.playerUseArticleFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// regtime and uptime, 8 bytes each.
		len += 8;
		len += 8;
		len += 2;
		if(this.playerUseArticleFlow.getArticleName()!=null)
			try {
				len += this.playerUseArticleFlow.getArticleName().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUseArticleFlow.getArticleType()!=null)
			try {
				len += this.playerUseArticleFlow.getArticleType().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
			
		// With every string empty, the body is 12 prefixes (24 bytes) plus nowlevel 4, sex 1,
		// regtime 8 and uptime 8, which is 45 bytes. With a 4-byte length field the message would
		// be 4 + 8 + 45 = 57.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// This one number is both the space check and the value written into the length field, so
		// it must equal the bytes that follow.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		// mark() replaces any mark the caller had already set on this buffer.
		try {
			// The length field is written at the factory's width, ahead of the 4-byte type.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			// Each string below is written as putShort of its byte count and then the bytes, the
			// shape the decoding constructor reads back.
			byte [] tmpBytes1 = null;
			
			tmpBytes1 = this.playerUseArticleFlow.getPlayername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUseArticleFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// nowlevel goes out as 4 bytes between username and server, matching the decoder's
			// 4-byte read.
			buffer.putInt(this.playerUseArticleFlow.getNowlevel());
			tmpBytes1 = this.playerUseArticleFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUseArticleFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// sex is put as a single byte, matching the 1 byte counted by getLength.
			buffer.put(this.playerUseArticleFlow.getSex());

			tmpBytes1 = this.playerUseArticleFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUseArticleFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// channel and channelitem use getBytes() without a charset, as getLength counts them.
			tmpBytes1 = this.playerUseArticleFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUseArticleFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUseArticleFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUseArticleFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Two longs, regtime then uptime, come before the two article strings.
			buffer.putLong(this.playerUseArticleFlow.getRegtime());
			buffer.putLong(this.playerUseArticleFlow.getUptime());
			tmpBytes1 = this.playerUseArticleFlow.getArticleName().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUseArticleFlow.getArticleType().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);
			
		} catch (Exception e) {
			// Any exception raised while writing, whether from encoding or from a getter returning
			// null, leaves position back at the mark and is rethrown unchecked.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Returns the bytes written, which is the cached getLength() value.
		return messageLength;
	}
	public PlayerUseArticleFlow getPlayerUseArticleFlow() {
		return playerUseArticleFlow;
	}
	public void setPlayerUseArticleFlow(PlayerUseArticleFlow playerUseArticleFlow) {
		// Clearing the cache makes the next getLength recount for the new flow.
		this.playerUseArticleFlow = playerUseArticleFlow;
		this.packet_length = 0;
	}
}
