/*
 * Encodes and decodes one auction-finish record as a stat request of type 0x18. The decoding
 * constructor fills a new AuctionFinishFlow from body bytes. getLength sizes the whole outgoing
 * message, and writeTo emits the header and then the same fields in the same order. Six strings go
 * out as a 2-byte length prefix plus UTF-8 bytes, followed by a 4-byte count and three 8-byte
 * values. getLength caches its total in packet_length, and setAuctionFinishFlow clears that cache.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.AuctionFinishFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one AuctionFinishFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class AUCTION_FINISH_LOG_REQ implements RequestMessage{

	/**
	 * One factory instance is shared by every message of this class; it converts numbers to and
	 * from bytes and sets the width of the length field.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	/**
	 * Holds either the record to send or the record rebuilt by the decoding constructor; getLength
	 * and writeTo read it directly, so it must not be null when they run.
	 */
	AuctionFinishFlow auctionFinishFlow;
	
	public AUCTION_FINISH_LOG_REQ(long seqNum,AuctionFinishFlow auctionFinishFlow){
		this.seqNum = seqNum;
		this.auctionFinishFlow = auctionFinishFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public AUCTION_FINISH_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		auctionFinishFlow = new AuctionFinishFlow();
		
		int len = 0;
		// Reads the 2-byte length prefix of the seller string. offset then moves past the prefix
		// and, if the length is accepted, past the string bytes, so each read starts where the
		// previous field ended.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// A length outside 0 to 16384 bytes aborts the whole decode with an Exception. A length in
		// range that runs past the end of content makes the String constructor throw instead.
		if(0<=len && len<=16 * 1024){
			this.auctionFinishFlow.setSeller(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionFinishFlow.setSellerUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionFinishFlow.setBuyer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionFinishFlow.setBuyerUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionFinishFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionFinishFlow.setArticleEntityName(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// After the six strings come fixed-width fields: a 4-byte count narrowed to int, then
		// coins, uptime and auction id at 8 bytes each, matching the 4 + 8 + 8 + 8 that getLength
		// adds.
		this.auctionFinishFlow.setArticleEntityCount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.auctionFinishFlow.setCoins(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.auctionFinishFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.auctionFinishFlow.setAuctionid(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x18;
	}

	public String getTypeDescription() {
		return "AUCTION_FINISH_LOG_REQ";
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
		
		// Each string costs a 2-byte prefix plus its UTF-8 byte count, and a null string adds only
		// the prefix; a seller of "é" adds 2 + 2 = 4 bytes.
		len += 2;
		if(this.auctionFinishFlow.getSeller()!=null)
			try {
				len += this.auctionFinishFlow.getSeller().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionFinishFlow.getSellerUsername()!=null)
			try {
				len += this.auctionFinishFlow.getSellerUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionFinishFlow.getBuyer()!=null)
			try {
				len += this.auctionFinishFlow.getBuyer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionFinishFlow.getBuyerUsername()!=null)
			try {
				len += this.auctionFinishFlow.getBuyerUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionFinishFlow.getServer()!=null)
			try {
				len += this.auctionFinishFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionFinishFlow.getArticleEntityName()!=null)
			try {
				len += this.auctionFinishFlow.getArticleEntityName().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// The fixed tail is 28 bytes, so with all six strings empty the body is 6 × 2 + 28 = 40
		// bytes beyond the header.
		len += 4;
		len += 8;
		len += 8;
		len += 8;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The total includes the header itself, and calling getLength here also fills the cache
		// before the room check.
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
			
			// Each string is written as a short length and then its UTF-8 bytes. A null string
			// throws here, and the catch below rewinds the buffer and rethrows.
			tmpBytes1 = this.auctionFinishFlow.getSeller().getBytes("UTF-8");
			// The byte count is narrowed to a short to fill the 2-byte prefix that the decoding
			// constructor reads.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionFinishFlow.getSellerUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionFinishFlow.getBuyer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionFinishFlow.getBuyerUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionFinishFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionFinishFlow.getArticleEntityName().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.auctionFinishFlow.getArticleEntityCount());
			buffer.putLong(this.auctionFinishFlow.getCoins());
			buffer.putLong(this.auctionFinishFlow.getUptime());
			buffer.putLong(this.auctionFinishFlow.getAuctionid());
			
		} catch (Exception e) {
			// reset moves the position back to the mark taken before the header, so a later write
			// starts over that same spot.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public AuctionFinishFlow getAuctionFinishFlow() {
		return auctionFinishFlow;
	}
	public void setAuctionFinishFlow(AuctionFinishFlow auctionFinishFlow) {
		this.auctionFinishFlow = auctionFinishFlow;
		// Clearing the cached length makes the next getLength measure the new flow.
		this.packet_length = 0;
	}
}
