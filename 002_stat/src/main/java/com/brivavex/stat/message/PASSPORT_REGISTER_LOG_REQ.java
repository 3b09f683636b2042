/*
 * Carries a PassportRegisterFlow record as a request message, either wrapping a record for sending
 * or rebuilding one from received bytes. The byte-array constructor, getLength and writeTo walk
 * the same field order: jarid, username, two flag bytes, nine further strings, then an 8-byte
 * time. getLength caches the total, which writeTo places in the header ahead of the type and
 * sequence number. Username, province, city and both channel names use UTF-8 and the other strings
 * use the platform default charset; every side must agree on this, or lengths and offsets drift.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PassportRegisterFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PASSPORT_REGISTER_LOG_REQ implements RequestMessage {

	/**
	 * Singleton factory supplying number encoding and decoding and the length-field width, the
	 * same instance JAR_UPDATE_LOG_REQ uses.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();

	/**
	 * Taken from the constructor argument, never from content; only its low 32 bits reach the
	 * buffer in writeTo.
	 */
	long seqNum;

	PassportRegisterFlow passportRegisterFlow;

	/**
	 * Stores the caller's record by reference; changing it after the first getLength call leaves
	 * the cached length unchanged unless setPassportRegisterFlow is used.
	 */
	public PASSPORT_REGISTER_LOG_REQ(long seqNum,PassportRegisterFlow passportRegisterFlow) {
		this.seqNum = seqNum;
		this.passportRegisterFlow = passportRegisterFlow;
	}

	/**
	 * Reads fields from offset onward in wire order; the header is not parsed here, and the
	 * sequence number arrives as seqNum. Each 2-byte length must lie within 0..16384, or a checked
	 * Exception is thrown before any String is built for it. A length beyond the remaining bytes
	 * surfaces as an exception from the String constructor. A username of length 6 advances offset
	 * by 8.
	 */
	public PASSPORT_REGISTER_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		this.passportRegisterFlow = new PassportRegisterFlow();
		
		int len = 0;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setJarid(new String(content,offset,len));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		// Username is decoded as UTF-8, as are province, city and both channel names further down;
		// jarid and the remaining strings use the platform default charset.
		this.passportRegisterFlow.setUsername(new String(content,offset,len,"UTF-8"));
		offset += len;

		// Two consecutive flag bytes, quickreg then whiteuser, each true for any nonzero value;
		// swapping them would exchange the two flags without any error.
		this.passportRegisterFlow.setQuickreg(mf.byteArrayToNumber(content,offset,1)!=0);
		offset += 1;

		this.passportRegisterFlow.setWhiteuser(mf.byteArrayToNumber(content,offset,1)!=0);
		offset += 1;
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setPhone(new String(content,offset,len));
		offset += len; 
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setMobiletype(new String(content,offset,len));
		offset += len; 
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setJarmobiletype(new String(content,offset,len));
		offset += len; 
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setProvince(new String(content,offset,len,"UTF-8"));
		offset += len; 
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setCity(new String(content,offset,len,"UTF-8"));
		offset += len; 
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setChannel(new String(content,offset,len));
		offset += len; 
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setChannelitem(new String(content,offset,len));
		offset += len; 
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setChannelname(new String(content,offset,len,"UTF-8"));
		offset += len; 
		
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.passportRegisterFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
		offset += len; 

		// The time is the final field; bytes after these 8 are not read.
		this.passportRegisterFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset += 8;
	}

	/**
	 * Type code written as the int that follows the length prefix; it differs from the jar update
	 * message's code.
	 */
	public int getType() {
		return 3;
	}

	public String getTypeDescription() {
		return "PASSPORT_REGISTER_LOG_REQ";
	}

	public String getSequenceNumAsString() {
		return String.valueOf(seqNum);
	}

	public long getSequnceNum() {
		return seqNum;
	}
	
	/**
	 * Filled by getLength and zeroed by setPassportRegisterFlow; any computed length is positive,
	 * so 0 marks the empty cache.
	 */
	private int packet_length = 0;

	/**
	 * Counts the header (prefix width plus 8), then 2 plus the encoded size per string with null
	 * as empty, 1 per flag and 8 for the time. Eleven empty strings give the prefix width plus 40;
	 * a username "ab" in UTF-8 adds 2 more.
	 */
	public int getLength() {
		if (packet_length > 0)
			return packet_length;
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;

		len += 2;
		if (this.passportRegisterFlow.getJarid() != null) {
			len += this.passportRegisterFlow.getJarid().getBytes().length;
		}
		
		len += 2;
		if (this.passportRegisterFlow.getUsername() != null) {
			try {
				len += this.passportRegisterFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}

		// One byte each for the quickreg and whiteuser flags.
		len += 1;

		len += 1;
		
		len += 2;
		if (this.passportRegisterFlow.getPhone() != null) {
			len += this.passportRegisterFlow.getPhone().getBytes().length;
		}
		
		len += 2;
		if (this.passportRegisterFlow.getMobiletype() != null) {
			len += this.passportRegisterFlow.getMobiletype().getBytes().length;
		}
		
		len += 2;
		if (this.passportRegisterFlow.getJarmobiletype() != null) {
			len += this.passportRegisterFlow.getJarmobiletype().getBytes().length;
		}
		
		len += 2;
		if (this.passportRegisterFlow.getProvince() != null) {
			try {
				len += this.passportRegisterFlow.getProvince().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}
		
		len += 2;
		if (this.passportRegisterFlow.getCity() != null) {
			try {
				len += this.passportRegisterFlow.getCity().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}
		
		len += 2;
		if (this.passportRegisterFlow.getChannel() != null) {
			len += this.passportRegisterFlow.getChannel().getBytes().length;
		}
		
		len += 2;
		if (this.passportRegisterFlow.getChannelitem() != null) {
			len += this.passportRegisterFlow.getChannelitem().getBytes().length;
		}
		
		len += 2;
		if (this.passportRegisterFlow.getChannelname() != null) {
			try {
				len += this.passportRegisterFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}
		
		len += 2;
		if (this.passportRegisterFlow.getChannelitemname() != null) {
			try {
				len += this.passportRegisterFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}
		
		len += 8;

		packet_length = len;
		return len;
	}

	/**
	 * Checks room for the full message first and returns 0, leaving the buffer untouched, if there
	 * is too little. Fields are written in decode order. If any getter returns null, the resulting
	 * NullPointerException is caught, the position goes back to the mark set here, and a
	 * RuntimeException wraps the cause.
	 */
	public int writeTo(ByteBuffer buffer) {
		int messageLength = getLength();
		if (buffer.remaining() < messageLength) {
			return 0;
		}
		buffer.mark();
		try {
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(getType());
			// The cast keeps only the low 32 bits of seqNum.
			buffer.putInt((int)seqNum);

			byte[] tmpBytes1 = this.passportRegisterFlow.getJarid().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			// The encoded length goes out as a short before the bytes, mirroring the decoder's
			// 2-byte read.
			tmpBytes1 = this.passportRegisterFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Flags are written as 1 or 0; the decoder accepts any nonzero value as true.
			buffer.put((byte) (this.passportRegisterFlow.isQuickreg() ? 1 : 0));
			buffer.put((byte) (this.passportRegisterFlow.isWhiteuser() ? 1 : 0));
			
			tmpBytes1 = this.passportRegisterFlow.getPhone().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			tmpBytes1 = this.passportRegisterFlow.getMobiletype().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			tmpBytes1 = this.passportRegisterFlow.getJarmobiletype().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			tmpBytes1 = this.passportRegisterFlow.getProvince().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			tmpBytes1 = this.passportRegisterFlow.getCity().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			tmpBytes1 = this.passportRegisterFlow.getChannel().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			tmpBytes1 = this.passportRegisterFlow.getChannelitem().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			tmpBytes1 = this.passportRegisterFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);
			
			tmpBytes1 = this.passportRegisterFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.passportRegisterFlow.getTime());

			return messageLength;
		} catch (Exception ex) {
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",ex);
		}
	}

	public PassportRegisterFlow getPassportRegisterFlow() {
		return passportRegisterFlow;
	}

	public void setPassportRegisterFlow(PassportRegisterFlow passportRegisterFlow) {
		// Resets the cached length so it is recomputed for the new record.
		this.passportRegisterFlow = passportRegisterFlow;
		this.packet_length = 0;
	}
}
