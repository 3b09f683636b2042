/*
 * Encodes and decodes one ArticleRecycleFlow as a length-prefixed binary message of type 0x28. On
 * the sending side the message is built from a flow, getLength sums the header and all eighteen
 * body fields and caches the total, and writeTo reuses it for the room check and the leading
 * length field. On the receiving side the body bytes go to the decoding constructor, which
 * advances an offset through the same sequence. Strings travel as a 2-byte byte count followed by
 * their bytes, numbers as fixed 4- or 8-byte fields, and the bind flag as a single byte.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.ArticleRecycleFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Stat request carrying one ArticleRecycleFlow; the field order in the decoding constructor,
 * getLength and writeTo must stay identical or the peer will misread every later field.
 */
public class ARTICLE_RECYCLE_LOG_REQ implements RequestMessage{

	/**
	 * Shared factory that supplies the size of the message-length field and the number-to-bytes
	 * conversions used by both decoding and writing.
	 */
	static StatMessageFactory mf = StatMessageFactory.getInstance();
	
	long seqNum; 
	
	ArticleRecycleFlow articleRecycleFlow;
	
	public ARTICLE_RECYCLE_LOG_REQ(long seqNum,ArticleRecycleFlow articleRecycleFlow){
		this.seqNum = seqNum;
		this.articleRecycleFlow = articleRecycleFlow;
	}
	/**
	 * Decodes the body only, so offset must already point past the length, type and sequence
	 * header; fields are read in wire order.
	 */
	public ARTICLE_RECYCLE_LOG_REQ(long seqNum,byte[] content,int offset,int size) throws Exception {
		this.seqNum = seqNum;
		articleRecycleFlow = new ArticleRecycleFlow();
		
		int len = 0;
		// Each string is read as a 2-byte count followed by that many bytes. For example, a count
		// of 5 followed by "hello" sets playername and moves offset forward by 7.
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		// A count above 16 * 1024 = 16384 throws and abandons the whole decode, so no half-filled
		// instance is produced. A count of 0 yields an empty string. A count that runs past the
		// end of the array makes the String constructor throw.
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setPlayername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setUsername(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// nowlevel is the first number in the body, a 4-byte value placed between username and
		// server.
		this.articleRecycleFlow.setNowlevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setServer(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setCareer(new String(content,offset,len));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setMap(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setArticlename(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// A second 4-byte level field, separate from nowlevel, sits after articlename. Both are
		// plain ints, so swapping the two on either side would still decode without any error but
		// would give wrong values.
		this.articleRecycleFlow.setLevel((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setColor(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setSort(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setSubsort(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setMaterial(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// count is the only 4-byte number between material and recyclereason.
		this.articleRecycleFlow.setCount((int)mf.byteArrayToNumber(content,offset,4));
		offset+=4;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setRecyclereason(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// totalSaving and createtime follow as two 8-byte numbers, in that order, matching the two
		// putLong calls in writeTo.
		this.articleRecycleFlow.setTotalSaving(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		this.articleRecycleFlow.setCreatetime(mf.byteArrayToNumber(content,offset,8));
		offset+=8;
		len = (int)mf.byteArrayToNumber(content,offset,2);
		offset+=2;
		if(0<=len && len<=16 * 1024){
			this.articleRecycleFlow.setPolcamp(new String(content,offset,len,"UTF-8"));
			offset+=len;
		}else{
			throw new Exception("string length ["+len+"] big than the max length ["+(16*1024)+"]");
		}
		// The final byte is the bind flag: 0 gives false, and any other value, such as 1 or 255,
		// gives true.
		this.articleRecycleFlow.setIsBind(mf.byteArrayToNumber(content,offset,1)==0?false:true);
		offset+=1;
	}
	/**
	 * This type id is written into the header by writeTo.
	 */
	public int getType() {
		return 0x28;
	}

	public String getTypeDescription() {
		return "ARTICLE_RECYCLE_LOG_REQ";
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
		// The cache is checked only against zero. Edits made directly to the held flow after the
		// first call are not reflected; only setArticleRecycleFlow clears the cache.
		if(packet_length>0) return packet_length;
		// Header is the message-length field, then 4 bytes of type and 4 bytes of sequence number.
		int len = mf.getNumOfByteForMessageLength() + 4 + 4;
		
		// Each string adds 2 prefix bytes plus its encoded byte count, not its character count.
		// With UTF-8, a two-character name whose characters take 3 bytes each adds 2 + 6 = 8. A
		// null string adds only the prefix here.
		len += 2;
		if(this.articleRecycleFlow.getPlayername()!=null)
			try {
				len += this.articleRecycleFlow.getPlayername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleRecycleFlow.getUsername()!=null)
			try {
				len += this.articleRecycleFlow.getUsername().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Four bytes for nowlevel.
		len += 4;
		len += 2;
		if(this.articleRecycleFlow.getServer()!=null)
			try {
				len += this.articleRecycleFlow.getServer().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleRecycleFlow.getCareer()!=null)
			len += this.articleRecycleFlow.getCareer().getBytes().length;
		len += 2;
		if(this.articleRecycleFlow.getMap()!=null)
			try {
				len += this.articleRecycleFlow.getMap().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleRecycleFlow.getArticlename()!=null)
			try {
				len += this.articleRecycleFlow.getArticlename().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Four bytes for the second level field.
		len += 4;
		len += 2;
		if(this.articleRecycleFlow.getColor()!=null)
			try {
				len += this.articleRecycleFlow.getColor().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleRecycleFlow.getSort()!=null)
			try {
				len += this.articleRecycleFlow.getSort().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleRecycleFlow.getSubsort()!=null)
			try {
				len += this.articleRecycleFlow.getSubsort().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		len += 2;
		if(this.articleRecycleFlow.getMaterial()!=null)
			try {
				len += this.articleRecycleFlow.getMaterial().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Four bytes for count.
		len += 4;
		len += 2;
		if(this.articleRecycleFlow.getRecyclereason()!=null)
			try {
				len += this.articleRecycleFlow.getRecyclereason().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// Sixteen bytes for totalSaving and createtime.
		len += 8;
		len += 8;
		len += 2;
		if(this.articleRecycleFlow.getPolcamp()!=null)
			try {
				len += this.articleRecycleFlow.getPolcamp().getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("unsupported encoding [UTF-8]",e);
			} 
		// One byte for the bind flag. With every string empty the body is 53 bytes: 12 prefixes of
		// 2, three 4-byte numbers, two 8-byte numbers and one flag byte (24 + 12 + 16 + 1).
		len += 1;
			
		packet_length = len;
		return len;
	}

	public int writeTo(ByteBuffer buffer) {
		// getLength runs before anything is written, so one cached total serves both the room
		// check and the length field.
		int messageLength = getLength();
		// Returns 0 without writing anything when the buffer lacks room.
		if(buffer.remaining()<messageLength) return 0;
		
		// Marks the start so a failed write can rewind and leave no partial message.
		buffer.mark();
		try {
			// The length field counts the whole message, including itself and the type and
			// sequence fields.
			buffer.put(mf.numberToByteArray(messageLength,mf.getNumOfByteForMessageLength()));
			buffer.putInt(this.getType());
			// Only the low 32 bits of seqNum go on the wire.
			buffer.putInt((int)this.seqNum);
			byte [] tmpBytes1 = null;
			
			tmpBytes1 = this.articleRecycleFlow.getPlayername().getBytes("UTF-8");
			// The short cast keeps only the low 16 bits of the byte count, and the decoder accepts
			// counts only up to 16384.
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleRecycleFlow.getUsername().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// nowlevel is written right after username and before server, the same spot the
			// decoder reads it from. Moving it shifts every later offset.
			buffer.putInt(this.articleRecycleFlow.getNowlevel());
			tmpBytes1 = this.articleRecycleFlow.getServer().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleRecycleFlow.getCareer().getBytes();
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleRecycleFlow.getMap().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleRecycleFlow.getArticlename().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// The second level field goes after articlename, matching the decoder's read order.
			buffer.putInt(this.articleRecycleFlow.getLevel());
			tmpBytes1 = this.articleRecycleFlow.getColor().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleRecycleFlow.getSort().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleRecycleFlow.getSubsort().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			tmpBytes1 = this.articleRecycleFlow.getMaterial().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			buffer.putInt(this.articleRecycleFlow.getCount());
			tmpBytes1 = this.articleRecycleFlow.getRecyclereason().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// totalSaving then createtime, 8 bytes each. Their order must match the two 8-byte
			// reads in the decoder.
			buffer.putLong(this.articleRecycleFlow.getTotalSaving());
			buffer.putLong(this.articleRecycleFlow.getCreatetime());
			tmpBytes1 = this.articleRecycleFlow.getPolcamp().getBytes("UTF-8");
			buffer.putShort((short)tmpBytes1.length);
			buffer.put(tmpBytes1);

			// Writes 1 for true and 0 for false, which the decoder's nonzero test maps back to the
			// same boolean.
			buffer.put((byte)(this.articleRecycleFlow.isIsBind()?1:0));
			
		} catch (Exception e) {
			// After the rewind the caller gets a RuntimeException rather than 0. That separates a
			// failed write from a buffer that was simply too small.
			buffer.reset();
			throw new RuntimeException("in writeTo method catch exception :",e);
		} 
		
		// On success the buffer position has moved forward by messageLength bytes, provided
		// getLength and the writes above cover the same fields.
		return messageLength;
	}
	public ArticleRecycleFlow getArticleRecycleFlow() {
		return articleRecycleFlow;
	}
	public void setArticleRecycleFlow(ArticleRecycleFlow articleRecycleFlow) {
		this.articleRecycleFlow = articleRecycleFlow;
		// Clearing the cache forces the next getLength call to recount for the new flow. Otherwise
		// writeTo would check room and fill the length field using the old flow's size.
		this.packet_length = 0;
	}
}
