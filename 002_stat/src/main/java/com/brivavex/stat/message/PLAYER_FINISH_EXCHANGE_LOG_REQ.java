/*
 * Encodes and decodes one exchange-finish stat record as a length-prefixed binary frame. A sender
 * wraps a PlayerFinishExchangeFlow, calls getLength to size the frame, then calls writeTo to fill
 * a ByteBuffer. A receiver that has already parsed the header passes the remaining bytes to the
 * decoding constructor, which builds a fresh flow field by field. getLength caches its total, so
 * the flow should be fully filled in before the first getLength or writeTo call. Replacing the
 * flow through the setter clears that cache, but editing the held flow's fields in place does not.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerFinishExchangeFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerFinishExchangeFlow; the field order in the decoding
 * constructor, getLength and writeTo must stay identical or the peer will misread every later
 * field.
 */
public class PLAYER_FINISH_EXCHANGE_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory singleton that supplies the width of the message-length field and the
	 * number-to-bytes conversions used for both encoding and decoding.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * Stored by reference from the constructor or setter. writeTo reads its fields at write time,
	 * while getLength may return a total computed earlier.
	 */
	PlayerFinishExchangeFlow playerFinishExchangeFlow;
	
	public PLAYER_FINISH_EXCHANGE_LOG_REQ(long seqNum,PlayerFinishExchangeFlow playerFinishExchangeFlow){
		this.seqNum = seqNum;
		this.playerFinishExchangeFlow = playerFinishExchangeFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_FINISH_EXCHANGE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		playerFinishExchangeFlow = new PlayerFinishExchangeFlow();
		
		// Each string is a 2-byte length followed by that many bytes. A length outside 0 to 16384
		// aborts with an Exception, and a length that runs past the end of content makes the
		// String constructor throw IndexOutOfBoundsException. Example: a prefix of 3 followed by
		// the bytes of "Ann" sets playername and moves offset forward by 5.
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is a fixed 4-byte field between the username and server strings, with no length
		// prefix.
		this.playerFinishExchangeFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career, channel and channelitem are decoded with the platform default charset rather
			// than UTF-8. This matches the plain getBytes() used for these fields in getLength and
			// writeTo, so all three places must keep using the same charset.
			this.playerFinishExchangeFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex is the only 1-byte field in the body; it sits between career and polcamp.
		this.playerFinishExchangeFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// regtime and uptime take 8 bytes each and are stored as longs without narrowing.
		this.playerFinishExchangeFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerFinishExchangeFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerFinishExchangeFlow.setEtype(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// price (8 bytes), amount (4) and orderid (8) close the body in this order. For a
		// well-formed frame, offset ends just past the last byte of the message.
		this.playerFinishExchangeFlow.setPrice(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerFinishExchangeFlow.setAmount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.playerFinishExchangeFlow.setOrderid(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x22;
	}

	public String getTypeDescription() {
		return "PLAYER_FINISH_EXCHANGE_LOG_REQ";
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
		
		// Each string costs its 2-byte prefix plus its encoded byte count, and a null string adds
		// only the prefix here. With every string empty, the body is 11 prefixes (22 bytes) plus
		// 41 fixed bytes (4 nowlevel, 1 sex, 8 regtime, 8 uptime, 8 price, 4 amount, 8 orderid),
		// so the total is the length-field width plus 8 plus 63.
		len += 2;
		if(this.playerFinishExchangeFlow.getPlayername()!=null)
			try {
				// The count is in bytes, not chars: "Zé" adds 3, because é takes 2 bytes in UTF-8.
				len += this.playerFinishExchangeFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerFinishExchangeFlow.getUsername()!=null)
			try {
				len += this.playerFinishExchangeFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.playerFinishExchangeFlow.getServer()!=null)
			try {
				len += this.playerFinishExchangeFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerFinishExchangeFlow.getCareer()!=null)
			len += this.playerFinishExchangeFlow.getCareer().getBytes().length;
		// The 1-byte sex field, then the 2-byte polcamp prefix.
		len += 1;
		len += 2;
		if(this.playerFinishExchangeFlow.getPolcamp()!=null)
			try {
				len += this.playerFinishExchangeFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerFinishExchangeFlow.getMap()!=null)
			try {
				len += this.playerFinishExchangeFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerFinishExchangeFlow.getChannel()!=null)
			len += this.playerFinishExchangeFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerFinishExchangeFlow.getChannelitem()!=null)
			len += this.playerFinishExchangeFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerFinishExchangeFlow.getChannelname()!=null)
			try {
				len += this.playerFinishExchangeFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerFinishExchangeFlow.getChannelitemname()!=null)
			try {
				len += this.playerFinishExchangeFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// regtime and uptime, 8 bytes each, matching the two putLong calls after channelitemname.
		len += 8;
		len += 8;
		len += 2;
		if(this.playerFinishExchangeFlow.getEtype()!=null)
			try {
				len += this.playerFinishExchangeFlow.getEtype().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// price 8, amount 4 and orderid 8, matching the last three puts in writeTo.
		len += 8;
		len += 4;
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// getLength runs first, so the room check, the length field and the return value all use
		// the same total.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The length field counts the whole frame, header included, written in the factory's
			// configured width.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// Each string is written as a short byte count followed by the bytes. The count is the
			// encoded length, so it agrees with getLength only while both use the same charset for
			// the field.
			tmpBytes1 = this.playerFinishExchangeFlow.getPlayername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerFinishExchangeFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerFinishExchangeFlow.getNowlevel());
			tmpBytes1 = this.playerFinishExchangeFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerFinishExchangeFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// sex goes out as one raw byte, matching the single byte the decoder reads.
			buffer.put(this.playerFinishExchangeFlow.getSex());

			tmpBytes1 = this.playerFinishExchangeFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerFinishExchangeFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerFinishExchangeFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerFinishExchangeFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerFinishExchangeFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerFinishExchangeFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Multi-byte numbers use the buffer's current byte order, which is big-endian unless
			// the caller changed it.
			buffer.putLong(this.playerFinishExchangeFlow.getRegtime());
			buffer.putLong(this.playerFinishExchangeFlow.getUptime());
			tmpBytes1 = this.playerFinishExchangeFlow.getEtype().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerFinishExchangeFlow.getPrice());
			buffer.putInt(this.playerFinishExchangeFlow.getAmount());
			buffer.putLong(this.playerFinishExchangeFlow.getOrderid());
			
		} catch (Exception e) {
			// Any exception during encoding, such as one raised by a null string field, moves the
			// position back to the mark set before the header. It is then rethrown wrapped in a
			// RuntimeException, so nothing past the mark counts as written.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public PlayerFinishExchangeFlow getPlayerFinishExchangeFlow() {
		return playerFinishExchangeFlow;
	}
	public void setPlayerFinishExchangeFlow(PlayerFinishExchangeFlow playerFinishExchangeFlow) {
		this.playerFinishExchangeFlow = playerFinishExchangeFlow;
		// Clearing the cache forces the next getLength to recompute the total from the new flow.
		this.packet_length = 0;
	}
}
