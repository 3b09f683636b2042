/*
 * Encodes and decodes the stat message of type 0x09, which reports a player update as one
 * PlayerUpdateFlow. After the header (message-length field, 4-byte type, 4-byte sequence number)
 * the body holds five strings (username, server, old name, new name, career), each with a 2-byte
 * length prefix, then a 1-byte sex and an 8-byte time. The first four strings use UTF-8
 * everywhere. Career uses the platform default charset in the decoder, getLength and writeTo
 * alike, so all three agree byte for byte. getLength caches its sum, and writeTo checks buffer
 * room against it.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerUpdateFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerUpdateFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_UPDATE_LOG_REQ implements RequestMessage{

	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	PlayerUpdateFlow playerUpdateFlow;
	
	public PLAYER_UPDATE_LOG_REQ(long seqNum,PlayerUpdateFlow playerUpdateFlow){
		this.seqNum = seqNum;
		this.playerUpdateFlow = playerUpdateFlow;
	}
	/**
	 * offset must point at the username's length prefix. Each string moves offset forward by 2
	 * plus its byte length, and a length outside 0 to 16384 throws.
	 */
	public PLAYER_UPDATE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		playerUpdateFlow = new PlayerUpdateFlow();
		
		int len = 0;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUpdateFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUpdateFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUpdateFlow.setOldname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerUpdateFlow.setNewname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// Career is decoded with the platform default charset, unlike the four strings above.
			this.playerUpdateFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Sex is a single byte, narrowed from the number mf reads.
		this.playerUpdateFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		this.playerUpdateFlow.setTime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	public int getType() {
		return 0x09;
	}

	public String getTypeDescription() {
		return "PLAYER_UPDATE_LOG_REQ";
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
		// Example: five empty strings give N+8 for the header, 10 for the prefixes, 1 for sex and
		// 8 for time, which is N+27.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		len += 2;
		if(this.playerUpdateFlow.getUsername()!=null)
			try {
				len += this.playerUpdateFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUpdateFlow.getServer()!=null)
			try {
				len += this.playerUpdateFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUpdateFlow.getOldname()!=null)
			try {
				len += this.playerUpdateFlow.getOldname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUpdateFlow.getNewname()!=null)
			try {
				len += this.playerUpdateFlow.getNewname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerUpdateFlow.getCareer()!=null)
			len += this.playerUpdateFlow.getCareer().getBytes().length;
		len += 1;
		len += 8;
			
		// The cached size is reused until setPlayerUpdateFlow replaces the flow; changing fields
		// on the same flow does not clear it.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the message start so the catch below can rewind after a partial write.
		buffer.mark();
		try {
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum are written.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			tmpBytes1 = this.playerUpdateFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUpdateFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUpdateFlow.getOldname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerUpdateFlow.getNewname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Career is encoded with the platform default charset, as the decoder reads it.
			tmpBytes1 = this.playerUpdateFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Sex is written as one raw byte with no prefix, which matches the decoder's 1-byte
			// read.
			buffer.put(this.playerUpdateFlow.getSex());

			buffer.putLong(this.playerUpdateFlow.getTime());
			
		} catch (Exception e) {
			// Rewinds to the mark, so no partial message stays in the buffer, then wraps the
			// error.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		return messageLength;
	}
	public PlayerUpdateFlow getPlayerUpdateFlow() {
		return playerUpdateFlow;
	}
	public void setPlayerUpdateFlow(PlayerUpdateFlow playerUpdateFlow) {
		this.playerUpdateFlow = playerUpdateFlow;
		// Clears the cached length so the next getLength measures the new flow.
		this.packet_length = 0;
	}
}
