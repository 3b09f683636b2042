/*
 * Encodes and decodes the stat message of type 0x12, which carries an array of OnlinePlayerFlow
 * entries. After the header (message-length field, 4-byte type, 4-byte sequence number) comes a
 * 4-byte entry count. Each entry then holds three strings (server, map, polcamp), each a 2-byte
 * length followed by UTF-8 bytes, then a 4-byte online count and an 8-byte time. getLength adds up
 * this layout and caches it, and writeTo checks buffer room against that size before writing the
 * same sequence.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.OnlinePlayerFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying a snapshot of online players, one OnlinePlayerFlow per server, map and camp;
 * a 4-byte count comes before the entries. The field order in the decoding constructor,
 * getLength and writeTo must stay identical.
 */
public class ONLINE_PLAYER_LOG_REQ implements RequestMessage{

	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	OnlinePlayerFlow[] onlinePlayerFlows;
	
	public ONLINE_PLAYER_LOG_REQ(long seqNum,OnlinePlayerFlow[] onlinePlayerFlows){
		this.seqNum = seqNum;
		this.onlinePlayerFlows = onlinePlayerFlows;
	}
	public ONLINE_PLAYER_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		int len = 0;
		// The count, read first, sizes the array. Zero gives an empty array, and a negative count
		// makes the array allocation throw.
		int count = (int)mf.byteArrayToNumber(content,offset,4);
		offset+=4;
		onlinePlayerFlows = new OnlinePlayerFlow[count];
		for(int i=0;i<count;i++){
			onlinePlayerFlows[i] = new OnlinePlayerFlow();
			len = (int)mf.byteArrayToNumber(content,offset,2);
			offset+=2;
			// Each string length must be 0 to 16384. Otherwise decoding stops with an exception,
			// and offset is not corrected.
			if(0<=len && len<=16 * 1024){
				this.onlinePlayerFlows[i].setServer(new String(content,offset,len,"UTF-8"));
				offset+=len;
			}else{
				throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
			}
			len = (int)mf.byteArrayToNumber(content,offset,2);
			offset+=2;
			if(0<=len && len<=16 * 1024){
				this.onlinePlayerFlows[i].setMap(new String(content,offset,len,"UTF-8"));
				offset+=len;
			}else{
				throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
			}
			len = (int)mf.byteArrayToNumber(content,offset,2);
			offset+=2;
			if(0<=len && len<=16 * 1024){
				this.onlinePlayerFlows[i].setPolcamp(new String(content,offset,len,"UTF-8"));
				offset+=len;
			}else{
				throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
			}
			this.onlinePlayerFlows[i].setOnlinenum((int)mf.byteArrayToNumber(content,offset,4));
			offset+=4;
			this.onlinePlayerFlows[i].setTime(mf.byteArrayToNumber(content,offset,8));
			offset+=8;
		}
	}
	public int getType() {
		return 0x12;
	}

	public String getTypeDescription() {
		return "ONLINE_PLAYER_LOG_REQ";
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
		// Example: three entries with empty strings give N+8 for the header, 4 for the count and
		// 3×18 for the entries (6 for prefixes, 4 for the count, 8 for the time), which is N+66.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		len += 4;
		// A null array counts only the 4-byte entry count.
		if(this.onlinePlayerFlows!=null)
			for(int i=0;i<this.onlinePlayerFlows.length;i++){
				len += 2;
				if(this.onlinePlayerFlows[i].getServer()!=null)
					try {
						len += this.onlinePlayerFlows[i].getServer().getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException("unsupported encoding [UTF-8]",e);
					} 
				len += 2;
				if(this.onlinePlayerFlows[i].getMap()!=null)
					try {
						len += this.onlinePlayerFlows[i].getMap().getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException("unsupported encoding [UTF-8]",e);
					} 
				len += 2;
				if(this.onlinePlayerFlows[i].getPolcamp()!=null)
					try {
						len += this.onlinePlayerFlows[i].getPolcamp().getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException("unsupported encoding [UTF-8]",e);
					} 
				len += 4;
				len += 8;
			}
			
		// The cached value stays valid only while the array and its entries are unchanged;
		// replacing the array through setOnlinePlayerFlows clears it.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		buffer.mark();
		try {
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// The count goes first so the decoder knows how many entries to read; it comes from
			// the array length, the same number getLength looped over.
			buffer.putInt(this.onlinePlayerFlows.length);
			for(int i=0;i<this.onlinePlayerFlows.length;i++){
				tmpBytes1 = this.onlinePlayerFlows[i].getServer().getBytes("UTF-8");
				// The short cast matches the decoder's 2-byte length read.
				buffer.putShort((short)tmpBytes1.length);
				buffer.put(tmpBytes1);

				tmpBytes1 = this.onlinePlayerFlows[i].getMap().getBytes("UTF-8");
				buffer.putShort((short)tmpBytes1.length);
				buffer.put(tmpBytes1);

				tmpBytes1 = this.onlinePlayerFlows[i].getPolcamp().getBytes("UTF-8");
				buffer.putShort((short)tmpBytes1.length);
				buffer.put(tmpBytes1);

				buffer.putInt(this.onlinePlayerFlows[i].getOnlinenum());
				buffer.putLong(this.onlinePlayerFlows[i].getTime());
			}
			
		} catch (Exception e) {
			// Rewinds to the mark so a failed entry leaves no partial message, then wraps the
			// error.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public OnlinePlayerFlow[] getOnlinePlayerFlows() {
		return onlinePlayerFlows;
	}
	public void setOnlinePlayerFlows(OnlinePlayerFlow[] onlinePlayerFlows) {
		this.onlinePlayerFlows = onlinePlayerFlows;
		// Clears the cached length so the next getLength measures the new array.
		this.packet_length = 0;
	}
}
