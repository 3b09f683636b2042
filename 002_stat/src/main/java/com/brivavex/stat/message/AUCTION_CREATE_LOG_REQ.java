/*
 * Encodes and decodes the stat message of type 0x20, which reports one auction listing as an
 * AuctionCreateFlow. The header is a message-length field, a 4-byte type and a 4-byte sequence
 * number. The body follows in this order: four strings (seller, seller username, server, article
 * name), each a 2-byte length followed by UTF-8 bytes, then a 4-byte article count, then 8-byte
 * start price, buy price, uptime and auction id. getLength sizes this layout once and caches it,
 * and writeTo checks buffer room against that size before writing.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.AuctionCreateFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one AuctionCreateFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class AUCTION_CREATE_LOG_REQ implements RequestMessage{

	/**
	 * A shared factory that turns byte ranges into numbers and back and sets the width of the
	 * message-length field.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	AuctionCreateFlow auctionCreateFlow;
	
	public AUCTION_CREATE_LOG_REQ(long seqNum,AuctionCreateFlow auctionCreateFlow){
		this.seqNum = seqNum;
		this.auctionCreateFlow = auctionCreateFlow;
	}
	/**
	 * offset must point at the first body field, the seller's length. Each string is a length read
	 * from 2 bytes, then that many bytes. A length of 3 moves offset forward by 5, and a length
	 * outside 0 to 16384 throws.
	 */
	public AUCTION_CREATE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		auctionCreateFlow = new AuctionCreateFlow();
		
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionCreateFlow.setSeller(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionCreateFlow.setSellerUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionCreateFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.auctionCreateFlow.setArticleEntityName(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// The fixed-width fields follow the strings with no prefixes, in the same order writeTo
		// uses.
		this.auctionCreateFlow.setArticleEntityCount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.auctionCreateFlow.setStartPrice(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.auctionCreateFlow.setBuyPrice(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.auctionCreateFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.auctionCreateFlow.setAuctionid(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	public int getType() {
		// writeTo puts this code into the header right after the length field.
		return 0x20;
	}

	public String getTypeDescription() {
		return "AUCTION_CREATE_LOG_REQ";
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
		// Header size: N bytes of length field plus type and sequence number. With four empty
		// strings the total is N+8 for the header, plus 8 for prefixes, plus 4 and 32 for the
		// fixed fields, which is N+52.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		len += 2;
		// A null string adds only its 2-byte prefix.
		if(this.auctionCreateFlow.getSeller()!=null)
			try {
				len += this.auctionCreateFlow.getSeller().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionCreateFlow.getSellerUsername()!=null)
			try {
				len += this.auctionCreateFlow.getSellerUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionCreateFlow.getServer()!=null)
			try {
				len += this.auctionCreateFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.auctionCreateFlow.getArticleEntityName()!=null)
			try {
				len += this.auctionCreateFlow.getArticleEntityName().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 8;
		len += 8;
		len += 8;
		len += 8;
			
		// Caching depends on the flow not changing in place; setAuctionCreateFlow clears the
		// cache, but calling setters on the flow itself does not.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start of this message so that a failure part-way through can rewind the
		// buffer.
		buffer.mark();
		try {
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go onto the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			tmpBytes1 = this.auctionCreateFlow.getSeller().getBytes("UTF-8");
			// The length prefix is cast to short, which keeps pace with the decoder's 2-byte read
			// for strings up to the 16384-byte limit.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionCreateFlow.getSellerUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionCreateFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.auctionCreateFlow.getArticleEntityName().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.auctionCreateFlow.getArticleEntityCount());
			buffer.putLong(this.auctionCreateFlow.getStartPrice());
			buffer.putLong(this.auctionCreateFlow.getBuyPrice());
			buffer.putLong(this.auctionCreateFlow.getUptime());
			buffer.putLong(this.auctionCreateFlow.getAuctionid());
			
		} catch (Exception e) {
			// Rewinds to the mark, so a half-written message does not stay in the buffer, then
			// wraps the error.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public AuctionCreateFlow getAuctionCreateFlow() {
		return auctionCreateFlow;
	}
	public void setAuctionCreateFlow(AuctionCreateFlow auctionCreateFlow) {
		this.auctionCreateFlow = auctionCreateFlow;
		// Clears the cached length so the next getLength measures the new flow.
		this.packet_length = 0;
	}
}
