/*
 * Carries one PlayerSavingFlow as stat message type 0x11. The sender wraps a flow and a sequence
 * number. getLength measures the header and the body once and caches the result, and writeTo lays
 * out the header followed by each flow field in a fixed order. The receiver hands the bytes after
 * the header to the decoding constructor, which rebuilds a new flow by reading the same fields in
 * that order. Strings use a 2-byte byte count followed by their bytes, numbers use fixed widths,
 * and the success flag takes a single byte.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerSavingFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerSavingFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_SAVING_LOG_REQ implements RequestMessage{

	/**
	 * Factory shared by all instances; it gives the width of the length field and turns byte runs
	 * into numbers.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Caller's sequence number, echoed in the header.
	 */
	long seqNum; 
	
	/**
	 * Flow read by getLength and writeTo; it must be non-null before either of them runs.
	 */
	PlayerSavingFlow playerSavingFlow;
	
	/**
	 * Keeps the flow by reference; later edits to it reach writeTo but not a cached length.
	 */
	public PLAYER_SAVING_LOG_REQ(long seqNum,PlayerSavingFlow playerSavingFlow){
		this.seqNum = seqNum;
		this.playerSavingFlow = playerSavingFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_SAVING_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// Fills a fresh flow; the local offset advances through the body, and the caller's index
		// is left unchanged.
		playerSavingFlow = new PlayerSavingFlow();
		
		int len = 0;
		// Every string is a 2-byte byte count and then the bytes; a count of 4 moves offset by 6.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// Counts outside 0..16384 make the constructor throw, and no message object is returned.
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is 4 bytes with no prefix.
		this.playerSavingFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career, channel and channelitem use the platform default charset on every side,
			// while the other strings use UTF-8; a change of charset for one of them must be made
			// in the decoder, getLength and writeTo alike.
			this.playerSavingFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex is one byte.
		this.playerSavingFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// savingReason and currencyType follow map in this message, so the order after map
			// differs from the other log requests.
			this.playerSavingFlow.setSavingReason(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setCurrencyType(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// savingAmount and then savingrmb, 8 bytes each.
		this.playerSavingFlow.setSavingAmount(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerSavingFlow.setSavingrmb(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerSavingFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// time takes 8 bytes.
		this.playerSavingFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		// Any nonzero byte means success; writeTo only ever sends 1 or 0.
		this.playerSavingFlow.setSucc(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
		// totalSaving and regtime close the body, 8 bytes each.
		this.playerSavingFlow.setTotalSaving(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerSavingFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x11;
	}

	/**
	 * Name matching the class name.
	 */
	public String getTypeDescription() {
		return "PLAYER_SAVING_LOG_REQ";
	}

	public String getSequenceNumAsString() {
		return String.valueOf(this.seqNum);
	}

	/**
	 * Full long value; only its low 32 bits reach the wire.
	 */
	public long getSequnceNum() {
		return this.seqNum;
	}
	/**
	 * Zero means not yet computed; once set, the cached length is reused until the flow setter
	 * replaces the flow.
	 */
	private int packet_length = 0;
	public int getLength() {
		// The cached total is returned as is; a computed length includes at least the 8 type and
		// sequence bytes, so zero serves only as the unset marker.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// A string costs its 2-byte prefix even when null, plus its UTF-8 bytes when present;
		// "Ann" costs 5.
		len += 2;
		if(this.playerSavingFlow.getPlayername()!=null)
			try {
				len += this.playerSavingFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java platform, so this only wraps the checked
				// exception.
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerSavingFlow.getUsername()!=null)
			try {
				len += this.playerSavingFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.playerSavingFlow.getServer()!=null)
			try {
				len += this.playerSavingFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Default charset here keeps the count equal to what writeTo produces for career.
		if(this.playerSavingFlow.getCareer()!=null)
			len += this.playerSavingFlow.getCareer().getBytes().length;
		len += 1;
		len += 2;
		if(this.playerSavingFlow.getPolcamp()!=null)
			try {
				len += this.playerSavingFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerSavingFlow.getMap()!=null)
			try {
				len += this.playerSavingFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerSavingFlow.getSavingReason()!=null)
			try {
				len += this.playerSavingFlow.getSavingReason().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerSavingFlow.getCurrencyType()!=null)
			try {
				len += this.playerSavingFlow.getCurrencyType().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// savingAmount and savingrmb, 8 bytes each.
		len += 8;
		len += 8;
		len += 2;
		if(this.playerSavingFlow.getChannel()!=null)
			len += this.playerSavingFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerSavingFlow.getChannelitem()!=null)
			len += this.playerSavingFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerSavingFlow.getChannelname()!=null)
			try {
				len += this.playerSavingFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerSavingFlow.getChannelitemname()!=null)
			try {
				len += this.playerSavingFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// time 8, succ 1, totalSaving 8, regtime 8.
		len += 8;
		len += 1;
		len += 8;
		len += 8;
			
		// With every string empty the body is 70 bytes; a playername of "Ann" raises it to 73.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The room check and the header both use this cached figure.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// Total length first, in the width the factory reports.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// Each string and the flow itself must be non-null here; a NullPointerException is
			// caught, the buffer is rewound, and a RuntimeException is thrown.
			tmpBytes1 = this.playerSavingFlow.getPlayername().getBytes("UTF-8");
			// The byte count is written as a short in the buffer's byte order, big-endian unless
			// changed; the decoder rejects counts above 16384.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerSavingFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerSavingFlow.getNowlevel());
			tmpBytes1 = this.playerSavingFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// No-argument getBytes, so career uses the default charset, as the decoder does.
			tmpBytes1 = this.playerSavingFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.put(this.playerSavingFlow.getSex());

			tmpBytes1 = this.playerSavingFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerSavingFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerSavingFlow.getSavingReason().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerSavingFlow.getCurrencyType().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// savingAmount and savingrmb as 8-byte longs, matching the decoder's two 8-byte reads.
			buffer.putLong(this.playerSavingFlow.getSavingAmount());
			buffer.putLong(this.playerSavingFlow.getSavingrmb());
			tmpBytes1 = this.playerSavingFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerSavingFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerSavingFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerSavingFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerSavingFlow.getTime());
			// The boolean becomes one byte, 1 for true and 0 for false.
			buffer.put((byte)(this.playerSavingFlow.isSucc()?1:0));

			buffer.putLong(this.playerSavingFlow.getTotalSaving());
			buffer.putLong(this.playerSavingFlow.getRegtime());
			
		} catch (Exception e) {
			// Returns the position to the mark taken before the header so the next message starts
			// there; bytes already put stay in the buffer until they are overwritten.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Equal to getLength, or 0 from the early return when space is short.
		return messageLength;
	}
	/**
	 * Hands out the held flow itself, not a copy.
	 */
	public PlayerSavingFlow getPlayerSavingFlow() {
		return playerSavingFlow;
	}
	public void setPlayerSavingFlow(PlayerSavingFlow playerSavingFlow) {
		this.playerSavingFlow = playerSavingFlow;
		// Resets the cache so the new flow is measured on the next getLength.
		this.packet_length = 0;
	}
}
