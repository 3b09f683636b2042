/*
 * Serializes one PlayerStudySkillFlow into stat message type 0x23 and parses it back. getLength
 * adds up the header and every field once and stores the sum, and writeTo checks the buffer has
 * that much room before writing the header and the body. The decoding constructor reads the body
 * after the header into a new flow in the same order. The fields through uptime match those of
 * PLAYER_MAKE_DEAL_LOG_REQ in order, and the body then ends with the skill id, the skill name and
 * the two point values.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerStudySkillFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerStudySkillFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_STUDY_SKILL_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory supplying the length-field width and number decoding.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Sequence number from the caller, written into the header.
	 */
	long seqNum; 
	
	/**
	 * Flow whose fields are measured and written; it has to be non-null before getLength or
	 * writeTo.
	 */
	PlayerStudySkillFlow playerStudySkillFlow;
	
	/**
	 * Stores the given flow by reference, so edits to it after a cached length are written but not
	 * counted.
	 */
	public PLAYER_STUDY_SKILL_LOG_REQ(long seqNum,PlayerStudySkillFlow playerStudySkillFlow){
		this.seqNum = seqNum;
		this.playerStudySkillFlow = playerStudySkillFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_STUDY_SKILL_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// A new flow is filled in wire order; offset is a parameter copy and only moves locally.
		playerStudySkillFlow = new PlayerStudySkillFlow();
		
		int len = 0;
		// A string is a 2-byte byte count and then its bytes; a count of 0 gives an empty string
		// and moves offset by 2.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// Any count outside 0..16384 makes the constructor throw, so a caller never receives a
		// half-decoded message.
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is a plain 4-byte int.
		this.playerStudySkillFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career, channel and channelitem are decoded with the platform default charset, the
			// same one writeTo uses for them; the other strings use UTF-8.
			this.playerStudySkillFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex is one byte.
		this.playerStudySkillFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// regtime and uptime follow as 8-byte values.
		this.playerStudySkillFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerStudySkillFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		// skillid is 4 bytes, read before skillname.
		this.playerStudySkillFlow.setSkillid((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerStudySkillFlow.setSkillname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// origpoint and then nowpoint, 4 bytes each, end the body.
		this.playerStudySkillFlow.setOrigpoint((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		this.playerStudySkillFlow.setNowpoint((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x23;
	}

	public String getTypeDescription() {
		// Name matching the class name.
		return "PLAYER_STUDY_SKILL_LOG_REQ";
	}

	public String getSequenceNumAsString() {
		return String.valueOf(this.seqNum);
	}

	public long getSequnceNum() {
		// Returns the full long; writeTo keeps only the low 32 bits.
		return this.seqNum;
	}
	/**
	 * Zero means not yet computed; once set, the cached length is reused until the flow setter
	 * replaces the flow.
	 */
	private int packet_length = 0;
	public int getLength() {
		// A cached total is reused; a computed total includes the 8 type and sequence bytes, so
		// zero only marks the unset state.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string counts its 2-byte prefix even when null, and its UTF-8 bytes when present;
		// "Mage" counts 6.
		len += 2;
		if(this.playerStudySkillFlow.getPlayername()!=null)
			try {
				len += this.playerStudySkillFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				// UTF-8 must exist on every Java platform, so this branch only satisfies the
				// checked exception.
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerStudySkillFlow.getUsername()!=null)
			try {
				len += this.playerStudySkillFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 4;
		len += 2;
		if(this.playerStudySkillFlow.getServer()!=null)
			try {
				len += this.playerStudySkillFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// Default charset for career, as in writeTo.
		if(this.playerStudySkillFlow.getCareer()!=null)
			len += this.playerStudySkillFlow.getCareer().getBytes().length;
		len += 1;
		len += 2;
		if(this.playerStudySkillFlow.getPolcamp()!=null)
			try {
				len += this.playerStudySkillFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerStudySkillFlow.getMap()!=null)
			try {
				len += this.playerStudySkillFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerStudySkillFlow.getChannel()!=null)
			len += this.playerStudySkillFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerStudySkillFlow.getChannelitem()!=null)
			len += this.playerStudySkillFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerStudySkillFlow.getChannelname()!=null)
			try {
				len += this.playerStudySkillFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerStudySkillFlow.getChannelitemname()!=null)
			try {
				len += this.playerStudySkillFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 8;
		len += 8;
		// skillid, then skillname's prefix.
		len += 4;
		len += 2;
		if(this.playerStudySkillFlow.getSkillname()!=null)
			try {
				len += this.playerStudySkillFlow.getSkillname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// origpoint and nowpoint, 4 bytes each.
		len += 4;
		len += 4;
			
		// With every string empty the body is 55 bytes; a skillname of "Fire" makes it 59.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// The cached total drives both the room check and the header value.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The total length leads, in the width the factory gives.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// Each string must be non-null here; a null one throws, and the catch rewinds the
			// buffer and rethrows it as a RuntimeException.
			tmpBytes1 = this.playerStudySkillFlow.getPlayername().getBytes("UTF-8");
			// The byte count is written as a short in the buffer's current order, big-endian by
			// default; the decoder allows at most 16384.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerStudySkillFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerStudySkillFlow.getNowlevel());
			tmpBytes1 = this.playerStudySkillFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// career uses the default charset, matching the decoder.
			tmpBytes1 = this.playerStudySkillFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.put(this.playerStudySkillFlow.getSex());

			tmpBytes1 = this.playerStudySkillFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerStudySkillFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerStudySkillFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerStudySkillFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerStudySkillFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerStudySkillFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerStudySkillFlow.getRegtime());
			buffer.putLong(this.playerStudySkillFlow.getUptime());
			// skillid comes before skillname, as in the decoder.
			buffer.putInt(this.playerStudySkillFlow.getSkillid());
			tmpBytes1 = this.playerStudySkillFlow.getSkillname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// origpoint and then nowpoint, the last 8 bytes.
			buffer.putInt(this.playerStudySkillFlow.getOrigpoint());
			buffer.putInt(this.playerStudySkillFlow.getNowpoint());
			
		} catch (Exception e) {
			// Puts the position back at the mark taken before the header, so the next write
			// replaces the partial bytes.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Equal to getLength when written, or 0 when there was no room.
		return messageLength;
	}
	/**
	 * Returns the held flow, not a copy.
	 */
	public PlayerStudySkillFlow getPlayerStudySkillFlow() {
		return playerStudySkillFlow;
	}
	public void setPlayerStudySkillFlow(PlayerStudySkillFlow playerStudySkillFlow) {
		this.playerStudySkillFlow = playerStudySkillFlow;
		// Zeroing the cache makes the next getLength measure the replacement flow.
		this.packet_length = 0;
	}
}
