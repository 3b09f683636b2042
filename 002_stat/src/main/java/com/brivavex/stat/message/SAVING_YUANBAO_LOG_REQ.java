/*
 * Moves one SavingYuanbaoFlow record, 25 fields long, as a length-prefixed binary message. A
 * sender wraps a flow, asks getLength for the total (computed once and cached), and calls writeTo
 * to put the header and fields into a ByteBuffer. A receiver passes the bytes after the header to
 * the byte-array constructor, which walks them with a moving offset and sets each field on a new
 * flow. Strings are a 2-byte count plus bytes, booleans one byte of 0 or 1, level 4 bytes, and
 * money and time values 8 bytes. Editing the wrapped flow in place after getLength has run leaves
 * the cached total stale.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.SavingYuanbaoFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one SavingYuanbaoFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class SAVING_YUANBAO_LOG_REQ implements RequestMessage{

	/**
	 * The shared factory supplies the width of the length field and does number-to-byte conversion
	 * for both encoding and decoding.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Set by both constructors from the caller's argument. writeTo puts it in the header, and
	 * decoding takes it from the caller rather than from content.
	 */
	long seqNum; 
	
	/**
	 * getLength and writeTo read every field through this reference, so it must be set before
	 * either is called.
	 */
	SavingYuanbaoFlow savingYuanbaoFlow;
	
	public SAVING_YUANBAO_LOG_REQ(long seqNum,SavingYuanbaoFlow savingYuanbaoFlow){
		this.seqNum = seqNum;
		this.savingYuanbaoFlow = savingYuanbaoFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public SAVING_YUANBAO_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// A new flow is filled in wire order. If any string check throws, the constructor fails
		// and the partial flow is discarded.
		savingYuanbaoFlow = new SavingYuanbaoFlow();
		
		int len = 0;
		// Each string begins with a 2-byte count. offset moves past the count, then past the bytes
		// it names.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// Counts from 0 to 16384 bytes are accepted, and 0 gives an empty string. Anything larger
		// aborts the decode with an Exception.
		if(0<=len && len<=16 * 1024){
			// If content ends before offset plus len, this String constructor throws
			// IndexOutOfBoundsException.
			this.savingYuanbaoFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// A flag byte: 0 decodes to false and any other value to true. writeTo sends 1 for true.
		this.savingYuanbaoFlow.setFirstsaving(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
		// level is 4 bytes, right after the firstsaving flag.
		this.savingYuanbaoFlow.setLevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career uses the platform default charset, matching the bare getBytes() in getLength
			// and writeTo. Changing one side alone makes lengths disagree for non-ASCII text.
			this.savingYuanbaoFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex is one byte, narrowed from the factory's long.
		this.savingYuanbaoFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// gang is a UTF-8 string that comes between map and channel.
			this.savingYuanbaoFlow.setGang(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// channel and channelitem are decoded with the default charset, as they are encoded.
			this.savingYuanbaoFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// platform and medium are the last strings before the block of numbers.
			this.savingYuanbaoFlow.setPlatform(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setMedium(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// amount then rmb, each an 8-byte number.
		this.savingYuanbaoFlow.setAmount(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.savingYuanbaoFlow.setRmb(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		// succ is another flag byte, with nonzero read as true. It sits between rmb and cost.
		this.savingYuanbaoFlow.setSucc(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
		this.savingYuanbaoFlow.setCost(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// order is decoded with the default charset, to match its getBytes() on the sending
			// side.
			this.savingYuanbaoFlow.setOrder(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// regtime then time, 8 bytes each, followed by the province and city strings.
		this.savingYuanbaoFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.savingYuanbaoFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.savingYuanbaoFlow.setProvince(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// city is the final field. offset then points just past the body as read here.
			this.savingYuanbaoFlow.setCity(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x08;
	}

	public String getTypeDescription() {
		return "SAVING_YUANBAO_LOG_REQ";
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
		// A positive cache skips the whole count. setSavingYuanbaoFlow resets it to 0.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string adds 2 prefix bytes plus its encoded size. A null string adds only the 2.
		len += 2;
		if(this.savingYuanbaoFlow.getPlayername()!=null)
			try {
				// UTF-8 bytes, not characters: a playername of three CJK characters adds 9.
				len += this.savingYuanbaoFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.savingYuanbaoFlow.getUsername()!=null)
			try {
				len += this.savingYuanbaoFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// 1 byte for firstsaving, then 4 for level, in the order they are written.
		len += 1;
		len += 4;
		len += 2;
		if(this.savingYuanbaoFlow.getServer()!=null)
			try {
				len += this.savingYuanbaoFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// career is counted with the default charset, the same encoding writeTo uses.
		if(this.savingYuanbaoFlow.getCareer()!=null)
			len += this.savingYuanbaoFlow.getCareer().getBytes().length;
		// 1 byte for sex.
		len += 1;
		len += 2;
		if(this.savingYuanbaoFlow.getPolcamp()!=null)
			try {
				len += this.savingYuanbaoFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.savingYuanbaoFlow.getMap()!=null)
			try {
				len += this.savingYuanbaoFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.savingYuanbaoFlow.getGang()!=null)
			try {
				len += this.savingYuanbaoFlow.getGang().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// channel and channelitem are counted with getBytes() to match writeTo.
		if(this.savingYuanbaoFlow.getChannel()!=null)
			len += this.savingYuanbaoFlow.getChannel().getBytes().length;
		len += 2;
		if(this.savingYuanbaoFlow.getChannelitem()!=null)
			len += this.savingYuanbaoFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.savingYuanbaoFlow.getChannelname()!=null)
			try {
				len += this.savingYuanbaoFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.savingYuanbaoFlow.getChannelitemname()!=null)
			try {
				len += this.savingYuanbaoFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.savingYuanbaoFlow.getPlatform()!=null)
			try {
				len += this.savingYuanbaoFlow.getPlatform().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.savingYuanbaoFlow.getMedium()!=null)
			try {
				len += this.savingYuanbaoFlow.getMedium().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// amount 8, rmb 8, succ 1 and cost 8, which together add 25 bytes between medium and
		// order.
		len += 8;
		len += 8;
		len += 1;
		len += 8;
		len += 2;
		// order is counted in default-charset bytes.
		if(this.savingYuanbaoFlow.getOrder()!=null)
			len += this.savingYuanbaoFlow.getOrder().getBytes().length;
		// regtime and time, 8 bytes each.
		len += 8;
		len += 8;
		len += 2;
		if(this.savingYuanbaoFlow.getProvince()!=null)
			try {
				len += this.savingYuanbaoFlow.getProvince().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.savingYuanbaoFlow.getCity()!=null)
			try {
				len += this.savingYuanbaoFlow.getCity().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
			
		// With all 16 strings empty, the body is 32 prefix bytes plus 47 fixed bytes (1 + 4 + 1 +
		// 8 + 8 + 1 + 8 + 8 + 8), which is 79. With a 4-byte length field the message would be 4 +
		// 8 + 79 = 91.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// This value is checked against free space and also written as the length field, so it
		// must match the bytes that follow exactly.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		// mark() overwrites any mark the caller had placed on this buffer.
		try {
			// The length field is written at the factory's chosen width, followed by the type and
			// the low 32 bits of seqNum.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			// Each string is written as putShort of its byte count and then the bytes, the layout
			// the constructor reads.
			byte [] tmpBytes1 = null;
			
			tmpBytes1 = this.savingYuanbaoFlow.getPlayername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// true becomes 1 and false becomes 0. The decoder maps any nonzero byte back to true.
			buffer.put((byte)(this.savingYuanbaoFlow.isFirstsaving()?1:0));

			// level takes 4 bytes, matching the 4 counted in getLength.
			buffer.putInt(this.savingYuanbaoFlow.getLevel());
			tmpBytes1 = this.savingYuanbaoFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// sex goes out as its single byte.
			buffer.put(this.savingYuanbaoFlow.getSex());

			tmpBytes1 = this.savingYuanbaoFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getGang().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// channel and channelitem use the default charset, as getLength counted them.
			tmpBytes1 = this.savingYuanbaoFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getPlatform().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getMedium().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// amount and rmb are each written as an 8-byte long.
			buffer.putLong(this.savingYuanbaoFlow.getAmount());
			buffer.putLong(this.savingYuanbaoFlow.getRmb());
			// The succ flag is written as 1 or 0, between rmb and cost.
			buffer.put((byte)(this.savingYuanbaoFlow.isSucc()?1:0));

			buffer.putLong(this.savingYuanbaoFlow.getCost());
			// order uses the default charset, matching its length count.
			tmpBytes1 = this.savingYuanbaoFlow.getOrder().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// regtime and time, each 8 bytes, come before province and city.
			buffer.putLong(this.savingYuanbaoFlow.getRegtime());
			buffer.putLong(this.savingYuanbaoFlow.getTime());
			tmpBytes1 = this.savingYuanbaoFlow.getProvince().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.savingYuanbaoFlow.getCity().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);
			
		} catch (Exception e) {
			// After the rewind, the cause is wrapped in a RuntimeException. This includes a
			// NullPointerException from any string getter returning null.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Returns the bytes written, which equals getLength().
		return messageLength;
	}
	public SavingYuanbaoFlow getSavingYuanbaoFlow() {
		return savingYuanbaoFlow;
	}
	public void setSavingYuanbaoFlow(SavingYuanbaoFlow savingYuanbaoFlow) {
		// Zeroing the cache makes the next getLength recount for the new flow.
		this.savingYuanbaoFlow = savingYuanbaoFlow;
		this.packet_length = 0;
	}
}
