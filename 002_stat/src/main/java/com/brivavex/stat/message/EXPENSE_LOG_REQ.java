/*
 * Encodes and decodes one expense record as a length-prefixed binary stat message. To send, a
 * populated ExpenseFlow is wrapped, getLength sizes the whole message, and writeTo puts the header
 * (length field, type, sequence number) followed by the record's fields in a fixed order. To
 * receive, the decoding constructor reads the body back into a fresh ExpenseFlow. Strings travel
 * as a 2-byte byte count plus their bytes, and numbers as 4- or 8-byte values. The shared
 * StatMessageFactory supplies the length-field width and the number conversions, and packet_length
 * keeps the computed size between calls.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.ExpenseFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one ExpenseFlow; the field order in the decoding constructor, getLength
 * and writeTo must stay identical or the peer will misread every later field.
 */
public class EXPENSE_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory instance used by every message object here; it decides how many bytes the
	 * message-length field takes and converts between numbers and byte arrays in both directions.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Held as a long locally, though only its low 32 bits are written to the wire.
	 */
	long seqNum; 
	
	/**
	 * Every encoded field is read from this object, so it must be fully populated before getLength
	 * or writeTo is called.
	 */
	ExpenseFlow expenseFlow;
	
	/**
	 * Keeps the given flow reference; if its fields are changed after getLength has run, the
	 * cached length no longer matches what writeTo emits.
	 */
	public EXPENSE_LOG_REQ(long seqNum,ExpenseFlow expenseFlow){
		this.seqNum = seqNum;
		this.expenseFlow = expenseFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public EXPENSE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// A new flow is filled field by field as the reader advances offset through content.
		expenseFlow = new ExpenseFlow();
		
		int len = 0;
		// Each string is a 2-byte byte count followed by that many bytes; for example a count of 3
		// reads the next 3 bytes as the player name and moves offset on by 5 in total.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// A count outside 0 to 16384 stops decoding with an exception before any String is built,
		// so a corrupt prefix cannot trigger a huge allocation.
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Integer fields have no prefix: nowlevel is a plain 4-byte value between username and
		// server.
		this.expenseFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career is decoded with the platform default charset, not UTF-8, matching the plain
			// getBytes() used for it in getLength and writeTo; both peers therefore need the same
			// default charset.
			this.expenseFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setSex(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setCurrency(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setExpenseType(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setArticle(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setSort(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setSubsort(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setColor(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// articlelevel is a fixed 4-byte value that sits between color and channel.
		this.expenseFlow.setArticlelevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// channel and channelitem, like career, use the platform default charset on both
			// sides.
			this.expenseFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.expenseFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// The record ends with four fixed-width numbers, 8 + 4 + 8 + 8 = 28 bytes: amount, count,
		// totalSaving, time.
		this.expenseFlow.setAmount(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.expenseFlow.setCount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.expenseFlow.setTotalSaving(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.expenseFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x26;
	}

	public String getTypeDescription() {
		return "EXPENSE_LOG_REQ";
	}

	/**
	 * The string form comes from the full 64-bit value, even though only the low 32 bits are sent.
	 */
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
		// A computed length is at least the header size and so never zero, which lets zero serve
		// as the "not yet computed" flag.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Every string contributes its 2-byte prefix even when null; a null string adds no content
		// bytes, so it is sized as an empty string.
		len += 2;
		if(this.expenseFlow.getPlayername()!=null)
			try {
				// The byte count in UTF-8 is used, not the character count: "é" is one char but
				// adds 2 bytes.
				len += this.expenseFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				// The checked encoding exception is wrapped unchecked, so getLength keeps a
				// signature without throws.
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getUsername()!=null)
			try {
				len += this.expenseFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// 4 bytes for nowlevel.
		len += 4;
		len += 2;
		if(this.expenseFlow.getServer()!=null)
			try {
				len += this.expenseFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Career is measured with the default charset, the same one writeTo uses, so the counted
		// and written byte counts agree.
		if(this.expenseFlow.getCareer()!=null)
			len += this.expenseFlow.getCareer().getBytes().length;
		len += 2;
		if(this.expenseFlow.getSex()!=null)
			try {
				len += this.expenseFlow.getSex().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getPolcamp()!=null)
			try {
				len += this.expenseFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getMap()!=null)
			try {
				len += this.expenseFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getCurrency()!=null)
			try {
				len += this.expenseFlow.getCurrency().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getExpenseType()!=null)
			try {
				len += this.expenseFlow.getExpenseType().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getArticle()!=null)
			try {
				len += this.expenseFlow.getArticle().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getSort()!=null)
			try {
				len += this.expenseFlow.getSort().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getSubsort()!=null)
			try {
				len += this.expenseFlow.getSubsort().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getColor()!=null)
			try {
				len += this.expenseFlow.getColor().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// 4 bytes for articlelevel.
		len += 4;
		len += 2;
		if(this.expenseFlow.getChannel()!=null)
			len += this.expenseFlow.getChannel().getBytes().length;
		len += 2;
		if(this.expenseFlow.getChannelitem()!=null)
			len += this.expenseFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.expenseFlow.getChannelname()!=null)
			try {
				len += this.expenseFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.expenseFlow.getChannelitemname()!=null)
			try {
				len += this.expenseFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// With every string empty, the body is 17 prefixes × 2 + 3 ints × 4 + 3 longs × 8 = 70
		// bytes; if the length field took 4 bytes, the whole message would be 4 + 4 + 4 + 70 = 82.
		len += 8;
		len += 4;
		len += 8;
		len += 8;
			
		// The result is cached; setExpenseFlow is the only place shown that clears it.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The length is computed first because the header's length field carries the size of the
		// whole message, header included.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The length field's width comes from the factory, so the same setting must hold on
			// the reading side.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			// One scratch array is reused for each string's encoded bytes.
			byte [] tmpBytes1 = null;
			
			// getBytes is called directly here, so every string field must be non-null when
			// writing; a null raises inside the try and ends up in the catch below.
			tmpBytes1 = this.expenseFlow.getPlayername().getBytes("UTF-8");
			// putShort keeps only the low 16 bits of the count, and the decoder rejects anything
			// above 16384, so each encoded string must stay within that size.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.expenseFlow.getNowlevel());
			tmpBytes1 = this.expenseFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Default-charset encoding, matching the decoder's plain String constructor for
			// career.
			tmpBytes1 = this.expenseFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getSex().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getCurrency().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getExpenseType().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getArticle().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getSort().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getSubsort().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getColor().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.expenseFlow.getArticlelevel());
			tmpBytes1 = this.expenseFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.expenseFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// The trailing numbers are written in the same order the decoder reads them: amount,
			// count, totalSaving, time.
			buffer.putLong(this.expenseFlow.getAmount());
			buffer.putInt(this.expenseFlow.getCount());
			buffer.putLong(this.expenseFlow.getTotalSaving());
			buffer.putLong(this.expenseFlow.getTime());
			
		} catch (Exception e) {
			// The position goes back to the mark, so the bytes of a half-written message are
			// overwritten by the next write; the failure is rethrown unchecked.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// The returned value is the cached getLength result, which equals the bytes just written
		// when the flow is unchanged since sizing.
		return messageLength;
	}
	/**
	 * Returns the live flow object, not a copy; changing it does not clear the cached length.
	 */
	public ExpenseFlow getExpenseFlow() {
		return expenseFlow;
	}
	public void setExpenseFlow(ExpenseFlow expenseFlow) {
		this.expenseFlow = expenseFlow;
		// Clearing the cache makes the next getLength re-measure the new flow.
		this.packet_length = 0;
	}
}
