/*
 * Carries a JarUpdateFlow record as a request message, either wrapping a record for sending or
 * rebuilding one from received bytes. The byte-array constructor reads the body fields in a fixed
 * order, getLength sums the same fields into a cached total, and writeTo emits a length, type and
 * sequence header followed by those fields in that order. Strings travel as a 2-byte length then
 * their bytes: province, city and both channel names in UTF-8 and the rest in the platform default
 * charset, so the decoder, getLength and writeTo must change together.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.JarUpdateFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class JAR_UPDATE_LOG_REQ implements RequestMessage {

	/**
	 * Shared factory used for fixed-width number conversion in both directions and for the width
	 * of the header's length field.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();

	/**
	 * Supplied by the caller rather than read from the body bytes; writeTo sends only its low 32
	 * bits.
	 */
	long seqNum;

	JarUpdateFlow jarUpdateFlow;

	/**
	 * Keeps a reference to the caller's record, so edits made to that record after getLength has
	 * cached a value are not reflected in the cached value.
	 */
	public JAR_UPDATE_LOG_REQ(long seqNum,JarUpdateFlow jarUpdateFlow) {
		this.seqNum = seqNum;
		this.jarUpdateFlow = jarUpdateFlow;
	}

	/**
	 * Decodes the body from offset: twelve length-prefixed strings, a flag byte after the jarid,
	 * and an 8-byte time last. Each length is checked against 0..16384 before the String is built,
	 * so a bad prefix throws a checked Exception naming the value, while a prefix that runs past
	 * the end of content fails in the String constructor instead. A length of 3 consumes 5 bytes:
	 * the prefix plus three string bytes.
	 */
	public JAR_UPDATE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		this.jarUpdateFlow = new JarUpdateFlow();
		int len = 0;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setJarid(new String(content,offset,len));
		offset += len;
		
		// Any nonzero byte reads as true, matching the 1 or 0 that writeTo stores.
		this.jarUpdateFlow.setWhiteuser(mf.byteArrayToNumber(content,offset,1)!=0);
		offset += 1;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setPhone(new String(content,offset,len));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setMobiletype(new String(content,offset,len));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setJarmobiletype(new String(content,offset,len));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		// Province, city and the two channel names are decoded as UTF-8 to match the charset that
		// writeTo and getLength use for them.
		this.jarUpdateFlow.setProvince(new String(content,offset,len,"UTF-8"));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setCity(new String(content,offset,len,"UTF-8"));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setChannel(new String(content,offset,len));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setChannelitem(new String(content,offset,len));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setChannelname(new String(content,offset,len,"UTF-8"));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setOldversion(new String(content,offset,len));
		offset += len;

		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset += 2;
		if(len>16*1024||len<0){
			throw  new Exception("string length ["+len+"] big than the max length [16384]");
		}
		this.jarUpdateFlow.setNewversion(new String(content,offset,len));
		offset += len;

		// Decoding stops after this time value; any bytes beyond it in content are left unread.
		this.jarUpdateFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset += 8;
	}

	public int getType() {
		return 2;
	}

	public String getTypeDescription() {
		return "JAR_UPDATE_LOG_REQ";
	}

	public String getSequenceNumAsString() {
		return String.valueOf(seqNum);
	}

	public long getSequnceNum() {
		return seqNum;
	}
	
	/**
	 * Cached getLength result; 0 means not yet computed, and setJarUpdateFlow resets it.
	 */
	private int packet_length = 0;

	/**
	 * The header is the factory's length-prefix width plus 4 bytes of type and 4 of sequence
	 * number. Each string then adds 2 plus its encoded size, with null counted as empty; the flag
	 * adds 1 and the time 8. With all strings empty the total is the prefix width plus 41. writeTo
	 * uses this value both for its space check and as the prefix itself, so the charsets here must
	 * match its charsets.
	 */
	public int getLength() {
		if (packet_length > 0)
			return packet_length;
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;

		len += 2;
		if (this.jarUpdateFlow.getJarid() != null) {
			len += this.jarUpdateFlow.getJarid().getBytes().length;
		}
		len += 1;

		len += 2;
		if (this.jarUpdateFlow.getPhone() != null) {
			len += this.jarUpdateFlow.getPhone().getBytes().length;
		}
		len += 2;
		if (this.jarUpdateFlow.getMobiletype() != null) {
			len += this.jarUpdateFlow.getMobiletype().getBytes().length;
		}
		len += 2;
		if (this.jarUpdateFlow.getJarmobiletype() != null) {
			len += this.jarUpdateFlow.getJarmobiletype().getBytes().length;
		}
		len += 2;
		if (this.jarUpdateFlow.getProvince() != null) {
			try {
				len += this.jarUpdateFlow.getProvince().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}
		len += 2;
		if (this.jarUpdateFlow.getCity() != null) {
			try {
				len += this.jarUpdateFlow.getCity().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}
		len += 2;
		if (this.jarUpdateFlow.getChannel() != null) {
			len += this.jarUpdateFlow.getChannel().getBytes().length;
		}
		len += 2;
		if (this.jarUpdateFlow.getChannelitem() != null) {
			len += this.jarUpdateFlow.getChannelitem().getBytes().length;
		}
		len += 2;
		if (this.jarUpdateFlow.getChannelname() != null) {
			try {
				len += this.jarUpdateFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}
		len += 2;
		if (this.jarUpdateFlow.getChannelitemname() != null) {
			try {
				len += this.jarUpdateFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			}
		}
		len += 2;
		if (this.jarUpdateFlow.getOldversion() != null) {
			len += this.jarUpdateFlow.getOldversion().getBytes().length;
		}
		len += 2;
		if (this.jarUpdateFlow.getNewversion() != null) {
			len += this.jarUpdateFlow.getNewversion().getBytes().length;
		}
		len += 8;

		packet_length = len;
		return len;
	}

	/**
	 * Returns 0 and writes nothing when the buffer lacks room for the whole message. A failure
	 * midway, such as a null string field raising NullPointerException, resets the position to the
	 * mark taken here and rethrows as a RuntimeException, so the caller is not left with a partly
	 * advanced position.
	 */
	public int writeTo(ByteBuffer buffer) {
		int messageLength = getLength();
		if (buffer.remaining() < messageLength) {
			return 0;
		}
		buffer.mark();
		try {
			// The prefix counts the whole message, including itself and the 8 header bytes.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(getType());
			buffer.putInt((int)seqNum);

			byte[] tmpBytes1 = this.jarUpdateFlow.getJarid().getBytes();
			// Every string below follows this pattern of a short byte count then the bytes, in the
			// order the byte-array constructor reads them.
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.put((byte) (this.jarUpdateFlow.isWhiteuser() ? 1 : 0));

			tmpBytes1 = this.jarUpdateFlow.getPhone().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getMobiletype().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getJarmobiletype().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getProvince().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getCity().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getChannel().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getChannelitem().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getOldversion().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.jarUpdateFlow.getNewversion().getBytes();
			buffer.putShort((short) tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.jarUpdateFlow.getTime());

			return messageLength;
		} catch (Exception ex) {
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",ex);
		}
	}

	public JarUpdateFlow getJarUpdateFlow() {
		return jarUpdateFlow;
	}

	public void setJarUpdateFlow(JarUpdateFlow jarUpdateFlow) {
		this.jarUpdateFlow = jarUpdateFlow;
		// Clearing the cache makes the next getLength recompute the length for the new record.
		this.packet_length = 0;
	}
}
