/*
 * Encodes and decodes a stat request whose body is one PlayerExpenseFlow record: length-prefixed
 * strings, a 4-byte level, a 1-byte sex, an 8-byte expense amount, two 8-byte times and a one-byte
 * flag. A sender builds it from a flow and calls getLength then writeTo, which writes the header
 * (length field, type 0x10, sequence number) before the body. A receiver removes the header and
 * passes the remainder to the byte-array constructor, which reads the same field order.
 * packet_length caches getLength, and only setPlayerExpenseFlow clears it.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerExpenseFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerExpenseFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_EXPENSE_LOG_REQ implements RequestMessage{

	/**
	 * A single factory shared by all instances; it provides the length-field width used in the
	 * header and the byte/number conversions.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Set by the caller in both constructors; content never supplies it.
	 */
	long seqNum; 
	
	PlayerExpenseFlow playerExpenseFlow;
	
	public PLAYER_EXPENSE_LOG_REQ(long seqNum,PlayerExpenseFlow playerExpenseFlow){
		this.seqNum = seqNum;
		this.playerExpenseFlow = playerExpenseFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_EXPENSE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// The decoder writes into this new flow, which the message keeps until the setter replaces
		// it.
		playerExpenseFlow = new PlayerExpenseFlow();
		
		// Each string is read as a 2-byte length followed by that many bytes, with offset advanced
		// past both. For example, currencyType "gold" takes a 2-byte 4 plus four bytes, moving
		// offset by 6.
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// Lengths above 16384 throw and abort the decode; zero gives an empty string.
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel: 4 bytes narrowed to int.
		this.playerExpenseFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career, channel and channelitem use the platform default charset here and in
			// getLength and writeTo; the other strings use UTF-8, so both ends must agree on the
			// default charset.
			this.playerExpenseFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex occupies one byte.
		this.playerExpenseFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setExpenseReason(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setCurrencyType(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// expenseAmount sits between currencyType and channel as an 8-byte number.
		this.playerExpenseFlow.setExpenseAmount(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerExpenseFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// time, then regtime, each 8 bytes.
		this.playerExpenseFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerExpenseFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		// Any nonzero byte decodes as true; writeTo only ever emits 1 or 0.
		this.playerExpenseFlow.setFirstexpenseyuanbao(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x10;
	}

	public String getTypeDescription() {
		return "PLAYER_EXPENSE_LOG_REQ";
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
		
		// Strings add 2 plus their encoded byte count, and null strings add only the 2. All-empty
		// strings give a 54-byte body (12 two-byte prefixes, plus 4, 1, three 8-byte longs and 1
		// flag byte), so header + 54; expenseReason "shop" adds 4.
		len += 2;
		if(this.playerExpenseFlow.getPlayername()!=null)
			try {
				len += this.playerExpenseFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerExpenseFlow.getUsername()!=null)
			try {
				len += this.playerExpenseFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.playerExpenseFlow.getServer()!=null)
			try {
				len += this.playerExpenseFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerExpenseFlow.getCareer()!=null)
			len += this.playerExpenseFlow.getCareer().getBytes().length;
		len += 1;
		len += 2;
		if(this.playerExpenseFlow.getPolcamp()!=null)
			try {
				len += this.playerExpenseFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerExpenseFlow.getMap()!=null)
			try {
				len += this.playerExpenseFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerExpenseFlow.getExpenseReason()!=null)
			try {
				len += this.playerExpenseFlow.getExpenseReason().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerExpenseFlow.getCurrencyType()!=null)
			try {
				len += this.playerExpenseFlow.getCurrencyType().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 8;
		len += 2;
		if(this.playerExpenseFlow.getChannel()!=null)
			len += this.playerExpenseFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerExpenseFlow.getChannelitem()!=null)
			len += this.playerExpenseFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerExpenseFlow.getChannelname()!=null)
			try {
				len += this.playerExpenseFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerExpenseFlow.getChannelitemname()!=null)
			try {
				len += this.playerExpenseFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 8;
		len += 8;
		len += 1;
			
		// Cached so the call from writeTo skips recomputing every string's bytes.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// Uses the cached length, so the flow's fields must be settled before the first getLength
		// or replaced through the setter.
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
			
			// A null string throws NullPointerException; the catch rewinds the buffer and rethrows
			// it as RuntimeException.
			tmpBytes1 = this.playerExpenseFlow.getPlayername().getBytes("UTF-8");
			// 2-byte short prefix, matching the decoder's 2-byte read.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerExpenseFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerExpenseFlow.getNowlevel());
			tmpBytes1 = this.playerExpenseFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerExpenseFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.put(this.playerExpenseFlow.getSex());

			tmpBytes1 = this.playerExpenseFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerExpenseFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerExpenseFlow.getExpenseReason().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerExpenseFlow.getCurrencyType().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerExpenseFlow.getExpenseAmount());
			tmpBytes1 = this.playerExpenseFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerExpenseFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerExpenseFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerExpenseFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerExpenseFlow.getTime());
			buffer.putLong(this.playerExpenseFlow.getRegtime());
			// The boolean becomes 1 or 0 in one byte.
			buffer.put((byte)(this.playerExpenseFlow.isFirstexpenseyuanbao()?1:0));
			
		} catch (Exception e) {
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Same as getLength, the number of bytes this call appended.
		return messageLength;
	}
	/**
	 * Returns the held flow itself; editing it after getLength does not refresh the cached length.
	 */
	public PlayerExpenseFlow getPlayerExpenseFlow() {
		return playerExpenseFlow;
	}
	public void setPlayerExpenseFlow(PlayerExpenseFlow playerExpenseFlow) {
		this.playerExpenseFlow = playerExpenseFlow;
		// Resetting to 0 forces getLength to recount for the new flow.
		this.packet_length = 0;
	}
}
