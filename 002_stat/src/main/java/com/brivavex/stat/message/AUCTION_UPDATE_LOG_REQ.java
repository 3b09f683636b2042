/*
 * Encodes and decodes one auction-update record as a stat request of type 0x19. The decoding
 * constructor rebuilds an AuctionUpdateFlow from body bytes. getLength computes and caches the
 * full message size, and writeTo writes the header and then the fields in the order the decoder
 * reads them. The body is six UTF-8 strings, each behind a 2-byte length, then a 4-byte count and
 * three 8-byte numbers. Replacing the flow through setAuctionUpdateFlow drops the cached size.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.AuctionUpdateFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one AuctionUpdateFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class AUCTION_UPDATE_LOG_REQ implements RequestMessage{

	/**
	 * A single factory shared by all instances supplies the length-field width and the number/byte
	 * conversions.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * Either the record to encode or the one built by decoding; getLength and writeTo call its
	 * getters without a null check on the flow itself.
	 */
	AuctionUpdateFlow auctionUpdateFlow;
	
	public AUCTION_UPDATE_LOG_REQ(long seqNum,AuctionUpdateFlow auctionUpdateFlow){
		this.seqNum = seqNum;
		this.auctionUpdateFlow = auctionUpdateFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public AUCTION_UPDATE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		auctionUpdateFlow = new AuctionUpdateFlow();
		
		int len = 0;
		// The 2-byte prefix gives the byte length of the seller string. offset advances by 2 and
		// then by that length, so every following field is located relative to this one.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// Accepts 0 to 16384 bytes; anything else stops decoding with an Exception. An accepted
		// length that overruns content makes the String constructor throw.
		if(0<=len && len<=16 * 1024){
			this.auctionUpdateFlow.setSeller(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionUpdateFlow.setSellerUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionUpdateFlow.setPricer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionUpdateFlow.setPricerUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionUpdateFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionUpdateFlow.setArticleEntityName(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// The four numbers after the strings are read at fixed widths 4, 8, 8 and 8, the same 28
		// bytes getLength counts.
		this.auctionUpdateFlow.setArticleEntityCount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.auctionUpdateFlow.setCoins(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.auctionUpdateFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.auctionUpdateFlow.setAuctionid(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x19;
	}

	public String getTypeDescription() {
		return "AUCTION_UPDATE_LOG_REQ";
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
		
		// Every string adds its 2-byte prefix, plus its UTF-8 byte count when not null; a pricer
		// of "ab" adds 2 + 2 = 4 bytes.
		len += 2;
		if(this.auctionUpdateFlow.getSeller()!=null)
			try {
				len += this.auctionUpdateFlow.getSeller().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionUpdateFlow.getSellerUsername()!=null)
			try {
				len += this.auctionUpdateFlow.getSellerUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionUpdateFlow.getPricer()!=null)
			try {
				len += this.auctionUpdateFlow.getPricer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionUpdateFlow.getPricerUsername()!=null)
			try {
				len += this.auctionUpdateFlow.getPricerUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionUpdateFlow.getServer()!=null)
			try {
				len += this.auctionUpdateFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionUpdateFlow.getArticleEntityName()!=null)
			try {
				len += this.auctionUpdateFlow.getArticleEntityName().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// With six empty strings the body comes to 6 × 2 + 4 + 8 + 8 + 8 = 40 bytes after the
		// header.
		len += 4;
		len += 8;
		len += 8;
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// This total covers header and body and is the value put in the length field; the call
		// also caches it.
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
			
			// Strings go out as a short byte count followed by the UTF-8 bytes. A null getter
			// result throws here and lands in the catch below.
			tmpBytes1 = this.auctionUpdateFlow.getSeller().getBytes("UTF-8");
			// Narrowing to short matches the 2-byte prefix that the decoding constructor reads
			// back.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionUpdateFlow.getSellerUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionUpdateFlow.getPricer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionUpdateFlow.getPricerUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionUpdateFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionUpdateFlow.getArticleEntityName().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.auctionUpdateFlow.getArticleEntityCount());
			buffer.putLong(this.auctionUpdateFlow.getCoins());
			buffer.putLong(this.auctionUpdateFlow.getUptime());
			buffer.putLong(this.auctionUpdateFlow.getAuctionid());
			
		} catch (Exception e) {
			// Rewinding to the mark puts the position back where the header began, so the next
			// write overwrites whatever was partly written.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public AuctionUpdateFlow getAuctionUpdateFlow() {
		return auctionUpdateFlow;
	}
	public void setAuctionUpdateFlow(AuctionUpdateFlow auctionUpdateFlow) {
		this.auctionUpdateFlow = auctionUpdateFlow;
		// Resetting the cache to zero forces getLength to recompute for the new flow.
		this.packet_length = 0;
	}
}
