/*
 * Encodes and decodes one PlayerMakeDealFlow as stat message type 0x17. The sending side wraps a
 * flow and a sequence number. getLength measures the header and the body once and caches the total
 * in packet_length, and writeTo writes the header and then every flow field into a ByteBuffer. The
 * receiving side passes the bytes after the header to the decoding constructor, which reads the
 * same fields in the same order into a new flow. Strings travel as a 2-byte byte count followed by
 * their bytes, and the three arrays as a 4-byte element count followed by their elements.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.PlayerMakeDealFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one PlayerMakeDealFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class PLAYER_MAKE_DEAL_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory that supplies the width of the message-length field and the byte-to-number
	 * conversion used by the decoder and the encoder.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	/**
	 * Sequence number given by the caller; it is written into the header and returned by both
	 * sequence getters.
	 */
	long seqNum; 
	
	/**
	 * Payload that getLength and writeTo read directly, so it must be non-null before either of
	 * them is called.
	 */
	PlayerMakeDealFlow playerMakeDealFlow;
	
	/**
	 * Sending-side constructor; it keeps the caller's flow by reference, so edits made to that
	 * flow later show up in the written bytes but not in a length that is already cached.
	 */
	public PLAYER_MAKE_DEAL_LOG_REQ(long seqNum,PlayerMakeDealFlow playerMakeDealFlow){
		this.seqNum = seqNum;
		this.playerMakeDealFlow = playerMakeDealFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public PLAYER_MAKE_DEAL_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		// Starts from an empty flow and fills it field by field; offset is a parameter copy, so
		// the caller's own position does not move.
		playerMakeDealFlow = new PlayerMakeDealFlow();
		
		// len holds each string's byte count and count holds each array's element count; both are
		// reused for every field.
		int len = 0;
		int count = 0;
		// Each string is a 2-byte length followed by that many bytes; for example a prefix of 3
		// followed by three bytes moves offset forward by 2 + 3 = 5.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// A length outside 0..16384 makes the constructor throw, so no half-filled message is
		// returned.
		if(0<=len && len<=16 * 1024){
			// UTF-8 decoding here pairs with getBytes("UTF-8") in getLength and writeTo.
			this.playerMakeDealFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is a fixed 4-byte field with no prefix.
		this.playerMakeDealFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			// career is decoded with the platform default charset, to match the no-argument
			// getBytes() in getLength and writeTo; channel and channelitem work the same way, so
			// any change of charset must be made on all three sides at once.
			this.playerMakeDealFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// sex is a single byte, cast directly to byte.
		this.playerMakeDealFlow.setSex((byte)mf.byteArrayToNumber(content,offset,1));
		offset+=1;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setChannel(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setChannelitem(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setChannelname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// regtime and then uptime, 8 bytes each, kept as the full long values.
		this.playerMakeDealFlow.setRegtime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.playerMakeDealFlow.setUptime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.playerMakeDealFlow.setDealWithPlayer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// Each array is a 4-byte element count followed by its elements; a count of zero gives an
		// empty array rather than null, and a negative count makes the allocation throw
		// NegativeArraySizeException.
		count = (int)mf.byteArrayToNumber(content,offset,4);
		offset+=4;
		String[] articleEntityNames = new String[count];
		for(int i=0;i<count;i++){
			len = (int)mf.byteArrayToNumber(content,offset,2);
			offset+=2;
			if(0<=len && len<=16 * 1024){
				// Each name has its own 2-byte prefix and the same 16384-byte limit as the single
				// string fields.
				articleEntityNames[i] = new String(content,offset,len,"UTF-8");
				offset+=len;
			}else{
				throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
			}
		}
		this.playerMakeDealFlow.setArticleEntityNames(articleEntityNames);
		// Counts are plain 4-byte ints, so this array takes 4 + 4 × count bytes; the indexes below
		// use the same layout.
		count = (int)mf.byteArrayToNumber(content,offset,4);
		offset+=4;
		int[] articleEntityCounts = new int[count];
		for(int i=0;i<count;i++){
			articleEntityCounts[i] = (int)mf.byteArrayToNumber(content,offset,4);
			offset+=4;
		}
		this.playerMakeDealFlow.setArticleEntityCounts(articleEntityCounts);
		count = (int)mf.byteArrayToNumber(content,offset,4);
		offset+=4;
		int[] articleEntityIndexes = new int[count];
		for(int i=0;i<count;i++){
			articleEntityIndexes[i] = (int)mf.byteArrayToNumber(content,offset,4);
			offset+=4;
		}
		this.playerMakeDealFlow.setArticleEntityIndexes(articleEntityIndexes);
		// coins is the last 8 bytes of the body, the final field that getLength and writeTo count
		// and write.
		this.playerMakeDealFlow.setCoins(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x17;
	}

	/**
	 * Name reported for this message type; it matches the class name.
	 */
	public String getTypeDescription() {
		return "PLAYER_MAKE_DEAL_LOG_REQ";
	}

	public String getSequenceNumAsString() {
		return String.valueOf(this.seqNum);
	}

	/**
	 * Returns the full long, but writeTo sends only its low 32 bits, so the two differ for values
	 * outside the int range.
	 */
	public long getSequnceNum() {
		return this.seqNum;
	}
	/**
	 * Zero means not yet computed; once set, the cached length is reused until the flow setter
	 * replaces the flow.
	 */
	private int packet_length = 0;
	public int getLength() {
		// The computed total includes the 8 bytes of type and sequence, so a computed length is
		// not zero, and zero can mark the unset state.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string adds its 2-byte prefix even when it is null, plus its UTF-8 byte count when
		// present; for example playername "Bob" adds 2 + 3 = 5.
		len += 2;
		if(this.playerMakeDealFlow.getPlayername()!=null)
			try {
				len += this.playerMakeDealFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch only wraps the checked
				// exception.
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerMakeDealFlow.getUsername()!=null)
			try {
				len += this.playerMakeDealFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// 4 bytes for nowlevel, then the prefix for server, in the same order the decoder reads
		// them.
		len += 4;
		len += 2;
		if(this.playerMakeDealFlow.getServer()!=null)
			try {
				len += this.playerMakeDealFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		// career, channel and channelitem are measured with the default charset so the count
		// matches what writeTo encodes.
		if(this.playerMakeDealFlow.getCareer()!=null)
			len += this.playerMakeDealFlow.getCareer().getBytes().length;
		len += 1;
		len += 2;
		if(this.playerMakeDealFlow.getPolcamp()!=null)
			try {
				len += this.playerMakeDealFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerMakeDealFlow.getMap()!=null)
			try {
				len += this.playerMakeDealFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerMakeDealFlow.getChannel()!=null)
			len += this.playerMakeDealFlow.getChannel().getBytes().length;
		len += 2;
		if(this.playerMakeDealFlow.getChannelitem()!=null)
			len += this.playerMakeDealFlow.getChannelitem().getBytes().length;
		len += 2;
		if(this.playerMakeDealFlow.getChannelname()!=null)
			try {
				len += this.playerMakeDealFlow.getChannelname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.playerMakeDealFlow.getChannelitemname()!=null)
			try {
				len += this.playerMakeDealFlow.getChannelitemname().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// regtime and uptime, 8 bytes each.
		len += 8;
		len += 8;
		len += 2;
		if(this.playerMakeDealFlow.getDealWithPlayer()!=null)
			try {
				len += this.playerMakeDealFlow.getDealWithPlayer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Article names take a 4-byte count, then a 2-byte prefix plus the UTF-8 bytes of each
		// name.
		len += 4;
		if(this.playerMakeDealFlow.getArticleEntityNames()!=null)
			for(int i=0;i<this.playerMakeDealFlow.getArticleEntityNames().length;i++){
				len += 2;
				if(this.playerMakeDealFlow.getArticleEntityNames()[i]!=null)
					try {
						len += this.playerMakeDealFlow.getArticleEntityNames()[i].getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException("unsupported encoding [UTF-8]",e);
					} 
			}
		len += 4;
		if(this.playerMakeDealFlow.getArticleEntityCounts()!=null)
			len += 4 * this.playerMakeDealFlow.getArticleEntityCounts().length;
		len += 4;
		if(this.playerMakeDealFlow.getArticleEntityIndexes()!=null)
			len += 4 * this.playerMakeDealFlow.getArticleEntityIndexes().length;
		len += 8;
			
		// With every string empty and all three arrays empty, the body adds 63 bytes to the
		// header; names {"ab"}, counts {3} and indexes {0} add 2 + 2 + 4 + 4 = 12 more, for 75.
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// Reads the cached length, so the room check and the length written into the header are
		// the same value getLength reports.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The total length, header included, goes first, in the field width the factory
			// chooses.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			// Every string and array written here must be non-null; a null one throws
			// NullPointerException, which the catch below turns into a RuntimeException after
			// rewinding.
			tmpBytes1 = this.playerMakeDealFlow.getPlayername().getBytes("UTF-8");
			// The byte count goes out as a short in the buffer's current byte order, big-endian by
			// default; the decoder accepts at most 16384.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerMakeDealFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.playerMakeDealFlow.getNowlevel());
			tmpBytes1 = this.playerMakeDealFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Default charset, as in getLength and the decoder.
			tmpBytes1 = this.playerMakeDealFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// sex is one raw byte, matching the 1 byte counted in getLength.
			buffer.put(this.playerMakeDealFlow.getSex());

			tmpBytes1 = this.playerMakeDealFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerMakeDealFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerMakeDealFlow.getChannel().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerMakeDealFlow.getChannelitem().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerMakeDealFlow.getChannelname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.playerMakeDealFlow.getChannelitemname().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putLong(this.playerMakeDealFlow.getRegtime());
			buffer.putLong(this.playerMakeDealFlow.getUptime());
			tmpBytes1 = this.playerMakeDealFlow.getDealWithPlayer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Each array's element count comes before its elements, so the decoder can size its
			// array before its loop.
			buffer.putInt(this.playerMakeDealFlow.getArticleEntityNames().length);
			for(int i=0;i<this.playerMakeDealFlow.getArticleEntityNames().length;i++){
				tmpBytes1 = this.playerMakeDealFlow.getArticleEntityNames()[i].getBytes("UTF-8");
				buffer.putShort((short)tmpBytes1.length);
				buffer.put(tmpBytes1);
			}

			buffer.putInt(this.playerMakeDealFlow.getArticleEntityCounts().length);
			for(int i=0;i<this.playerMakeDealFlow.getArticleEntityCounts().length;i++){
				buffer.putInt(this.playerMakeDealFlow.getArticleEntityCounts()[i]);
			}

			buffer.putInt(this.playerMakeDealFlow.getArticleEntityIndexes().length);
			for(int i=0;i<this.playerMakeDealFlow.getArticleEntityIndexes().length;i++){
				buffer.putInt(this.playerMakeDealFlow.getArticleEntityIndexes()[i]);
			}

			buffer.putLong(this.playerMakeDealFlow.getCoins());
			
		} catch (Exception e) {
			// Moves the position back to the mark set before the header, so the next write
			// overwrites the bytes already put; the buffer's contents are not cleared.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// Bytes written, which equals getLength; the early return gives 0 when there is no room.
		return messageLength;
	}
	/**
	 * Returns the held flow itself, so edits made through it are not reflected in a length that is
	 * already cached.
	 */
	public PlayerMakeDealFlow getPlayerMakeDealFlow() {
		return playerMakeDealFlow;
	}
	public void setPlayerMakeDealFlow(PlayerMakeDealFlow playerMakeDealFlow) {
		this.playerMakeDealFlow = playerMakeDealFlow;
		// Clearing the cache makes the next getLength measure the new flow.
		this.packet_length = 0;
	}
}
