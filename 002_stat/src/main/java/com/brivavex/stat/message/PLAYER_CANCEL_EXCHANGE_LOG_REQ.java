/*
 * Encodes and decodes one record of a player cancelling an exchange order on the stat channel. To
 * send, a caller wraps a PlayerCancelExchangeFlow with a sequence number. getLength sizes the
 * frame and caches the total, and writeTo appends the header and body to a ByteBuffer, using that
 * same total for its room check and its length prefix. On receipt, the body bytes go to the
 * four-argument constructor, which fills a new flow field by field. Strings use a 2-byte
 * byte-count prefix, numbers use fixed widths, and the three 8-byte order figures come last.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerCancelExchangeFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerCancelExchangeFlow; the field order in the decoding
 * constructor, getLength and writeTo must stay identical or the peer will misread every later
 * field.
 */
public class PLAYER_CANCEL_EXCHANGE_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory that supplies the length-field width and the byte-to-number reads for both
	 * directions.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * Stored by reference in the first constructor, so the caller's object is the one that gets
	 * encoded.
	 */
	PlayerCancelExchangeFlow playerCancelExchangeFlow;
	
	public PLAYER_CANCEL_EXCHANGE_LOG_REQ(long seqNum,PlayerCancelExchangeFlow playerCancelExchangeFlow){
		this.seqNum = seqNum;
		this.playerCancelExchangeFlow = playerCancelExchangeFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_CANCEL_EXCHANGE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// A new flow is filled here, so the decoded message shares no object with the sender.
		playerCancelExchangeFlow = new PlayerCancelExchangeFlow();
		
		int len = 0;
		// Each string is a 2-byte count followed by that many bytes. A count outside 0..16384
		// throws and stops the decode. A 4-byte username, for example, moves offset by 6.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Nowlevel is a bare 4-byte field placed between username and server.
		this.playerCancelExchangeFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career, channel and channelitem are decoded with the platform default charset, which
			// matches the plain getBytes() calls writeTo uses for them. The other strings use
			// UTF-8 on both sides.
			this.playerCancelExchangeFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Sex is one byte, cast down from the factory's numeric result.
		this.playerCancelExchangeFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Regtime and uptime are 8 bytes each and are kept as longs.
		this.playerCancelExchangeFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerCancelExchangeFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		// Etype is the only string after the two timestamps, so it must stay between uptime and
		// price in all three methods.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerCancelExchangeFlow.setEtype(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Price, amount and orderid are each read as a full 8-byte long with no narrowing.
		this.playerCancelExchangeFlow.setPrice(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerCancelExchangeFlow.setAmount(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerCancelExchangeFlow.setOrderid(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x25;
	}

	public String getTypeDescription() {
		return "PLAYER_CANCEL_EXCHANGE_LOG_REQ";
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
		// A frame always includes a header, so 0 never occurs as a real size and can mean "not
		// computed".
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Every string adds its 2-byte prefix even when null; a null string contributes no payload
		// bytes.
		len += 2;
		if(this.playerCancelExchangeFlow.getPlayername()!=null)
			try {
				len += this.playerCancelExchangeFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCancelExchangeFlow.getUsername()!=null)
			try {
				len += this.playerCancelExchangeFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Four bytes for nowlevel.
		len += 4;
		len += 2;
		if(this.playerCancelExchangeFlow.getServer()!=null)
			try {
				len += this.playerCancelExchangeFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Default-charset bytes are counted here because writeTo encodes career the same way.
		if(this.playerCancelExchangeFlow.getCareer()!=null)
			len += this.playerCancelExchangeFlow.getCareer().getBytes().length;
		// One byte for sex.
		len += 1;
		len += 2;
		if(this.playerCancelExchangeFlow.getPolcamp()!=null)
			try {
				len += this.playerCancelExchangeFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCancelExchangeFlow.getMap()!=null)
			try {
				len += this.playerCancelExchangeFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCancelExchangeFlow.getChannel()!=null)
			len += this.playerCancelExchangeFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerCancelExchangeFlow.getChannelitem()!=null)
			len += this.playerCancelExchangeFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerCancelExchangeFlow.getChannelname()!=null)
			try {
				len += this.playerCancelExchangeFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerCancelExchangeFlow.getChannelitemname()!=null)
			try {
				len += this.playerCancelExchangeFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Regtime and uptime add 8 bytes each.
		len += 8;
		len += 8;
		// Prefix for etype, the one string that follows the timestamps.
		len += 2;
		if(this.playerCancelExchangeFlow.getEtype()!=null)
			try {
				len += this.playerCancelExchangeFlow.getEtype().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Price, amount and orderid add 8 bytes each.
		len += 8;
		len += 8;
		len += 8;
			
		// Worked total: with every string empty, the body is 11 prefixes of 2 bytes plus 45 fixed
		// bytes, 67 bytes in all, on top of the header. An etype of 4 UTF-8 bytes makes it 71.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// Computed first, so the room check and the length prefix agree.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The prefix holds the size of the whole frame including itself, in the factory's
			// configured width.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			tmpBytes1 = this.playerCancelExchangeFlow.getPlayername().getBytes("UTF-8");
			// The prefix counts encoded bytes rather than characters, which is the same measure
			// getLength adds up.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCancelExchangeFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerCancelExchangeFlow.getNowlevel());
			tmpBytes1 = this.playerCancelExchangeFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCancelExchangeFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Sex is written as one raw byte with no prefix.
			buffer.put(this.playerCancelExchangeFlow.getSex());

			tmpBytes1 = this.playerCancelExchangeFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCancelExchangeFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCancelExchangeFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCancelExchangeFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCancelExchangeFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerCancelExchangeFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerCancelExchangeFlow.getRegtime());
			buffer.putLong(this.playerCancelExchangeFlow.getUptime());
			tmpBytes1 = this.playerCancelExchangeFlow.getEtype().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// The three 8-byte order values close the frame, in the order the decoder reads them.
			buffer.putLong(this.playerCancelExchangeFlow.getPrice());
			buffer.putLong(this.playerCancelExchangeFlow.getAmount());
			buffer.putLong(this.playerCancelExchangeFlow.getOrderid());
			
		} catch (Exception e) {
			// Reset moves the position back to the mark taken before the header, dropping any
			// partial frame, before the error is rethrown unchecked.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// A positive return means the full getLength-byte frame was appended.
		return messageLength;
	}
	public PlayerCancelExchangeFlow getPlayerCancelExchangeFlow() {
		return playerCancelExchangeFlow;
	}
	public void setPlayerCancelExchangeFlow(PlayerCancelExchangeFlow playerCancelExchangeFlow) {
		this.playerCancelExchangeFlow = playerCancelExchangeFlow;
		// Zeroing the cache forces a recount for the new flow. Otherwise the room check and the
		// length prefix would come from the old flow's size.
		this.packet_length = 0;
	}
}
