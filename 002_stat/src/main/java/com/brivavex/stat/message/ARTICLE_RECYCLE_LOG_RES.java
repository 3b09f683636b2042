/*
 * Serializes a header-only acknowledgement with type 0x80000028 and the caller's sequence number.
 * getLength sizes it as the message-length field plus 4 type bytes plus 4 sequence bytes. writeTo
 * checks for room first, then writes the three fields and returns the byte count, or returns 0
 * without writing when the buffer is too short.
 */
package com.brivavex.stat.message;

import com.brivavex.tools.transport.ResponseMessage;

import java.nio.ByteBuffer;

/**
 * Reply to ARTICLE_RECYCLE_LOG_REQ: the header only, carrying the request's sequence number.
 */
public class ARTICLE_RECYCLE_LOG_RES implements ResponseMessage{

	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	public ARTICLE_RECYCLE_LOG_RES(long seqNum){
		this.seqNum = seqNum;
	}
	
	public ARTICLE_RECYCLE_LOG_RES(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
	}

	/**
	 * The request's type plus 0x80000000.
	 */
	public int getType() {
		return 0x80000028;
	}

	public String getTypeDescription() {
		return "ARTICLE_RECYCLE_LOG_RES";
	}

	public String getSequenceNumAsString() {
		return String.valueOf(this.seqNum);
	}

	public long getSequnceNum() {
		return this.seqNum;
	}

	public int getLength() {
		return mf.getNumOfByteForMessageLength() + 4 + 4;
	}

	public int writeTo(ByteBuffer buffer) {
		int messageLength = getLength();
		if(buffer.remaining()<messageLength) return 0;
		buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
		buffer.putInt(this.getType());
		// Only the low 32 bits of seqNum reach the wire, so a sequence number above that range is
		// not echoed back intact.
		buffer.putInt((int)this.seqNum);
		return messageLength;
	}
}
