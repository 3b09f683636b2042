/*
 * Encodes and decodes a visit-log request carrying one VisitFlow record over a length-prefixed
 * binary transport. The second constructor rebuilds the record from received bytes by reading, in
 * a fixed order, an ip string, a one-byte flag, eight more strings and an 8-byte time. Each string
 * has a 2-byte length prefix. writeTo emits a header (message length, type, sequence number) and
 * then the same fields in the same order. getLength computes the total size writeTo needs and
 * caches it, so writeTo can refuse a too-small buffer before writing anything. The three places
 * must agree on field order and on which strings use UTF-8 and which use the platform default
 * charset.
 */
package com.brivavex.stat.message;

import com.brivavex.stat.model.VisitFlow;
import com.brivavex.tools.transport.RequestMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class VISIT_LOG_REQ implements RequestMessage{

    /**
     * Shared factory that does every number-to-bytes conversion here and sets the width of the
     * message-length prefix; being static, all instances use the same one.
     */
    static StatMessageFactory mf = StatMessageFactory.getInstance();
    /**
     * Sequence number supplied by the creator; writeTo sends it as a 4-byte int, so only its low
     * 32 bits go out.
     */
    long seqNum;
    
    /**
     * The record parsed into or serialized from; the sending constructor keeps the caller's object
     * itself rather than a copy.
     */
    VisitFlow visitFlow;
    
    /**
     * Builds an outgoing message; no bytes are produced until getLength or writeTo runs, and
     * writeTo calls getBytes on every string of the record, so each must be set.
     */
    public VISIT_LOG_REQ(long _seqNum, VisitFlow _visitFlow){
        seqNum = _seqNum;
        visitFlow = _visitFlow;
    }

    /**
     * 客户端收到网络数据包后，根据消息类型，生成消息实例 
     * @param _seqNum
     * @param content
     * @param offset
     * @param size
     * @throws Exception
     */
    public VISIT_LOG_REQ( long _seqNum,byte[] content,int offset, int size) throws Exception{
        seqNum = _seqNum;    //...这个地方sequceNum可能需要调整
        visitFlow = new VisitFlow();
        int len = 0;
        
        // Each string is a 2-byte length followed by that many bytes; offset moves past both so
        // the next field starts right after.
        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        // Accepts lengths 0 to 16384 inclusive; 0 gives an empty string, and anything outside the
        // range aborts the whole parse with the exception below.
        if(len >= 0 && len <= 16 * 1024){
            // ip, phone, mobiletype, channel and channelitem are decoded with the platform default
            // charset, matching the plain getBytes() calls in getLength and writeTo.
            visitFlow.setIp(new String(content,offset,len));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        // One flag byte: any nonzero value reads as true, while writeTo only ever writes 1 or 0.
        visitFlow.setWhiteuser((mf.byteArrayToNumber(content, offset, 1) != 0));
        offset = offset + 1;

        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        if(len >= 0 && len <= 16 * 1024){
            visitFlow.setPhone(new String(content,offset,len));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        if(len >= 0 && len <= 16 * 1024){
            visitFlow.setMobiletype(new String(content,offset,len));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        if(len >= 0 && len <= 16 * 1024){
            // province, city, channelname and channelitemname are decoded as UTF-8, matching
            // getLength and writeTo; a common Chinese character takes 3 bytes here.
            visitFlow.setProvince(new String(content,offset,len,"UTF-8"));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        if(len >= 0 && len <= 16 * 1024){
            visitFlow.setCity(new String(content,offset,len,"UTF-8"));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        if(len >= 0 && len <= 16 * 1024){
            visitFlow.setChannel(new String(content,offset,len));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        if(len >= 0 && len <= 16 * 1024){
            visitFlow.setChannelitem(new String(content,offset,len));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        if(len >= 0 && len <= 16 * 1024){
            visitFlow.setChannelname(new String(content,offset,len,"UTF-8"));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        len = (int)mf.byteArrayToNumber(content, offset, 2);
        offset += 2;
        if(len >= 0 && len <= 16 * 1024){
            visitFlow.setChannelitemname(new String(content,offset,len,"UTF-8"));
            offset += len;
        }else{
            throw new Exception("string length ["+len+"] big than the max length [" + (16*1024) + "]");
        }
        
        // The last field is an 8-byte time read through the factory, the counterpart of the
        // putLong in writeTo.
        visitFlow.setTime(mf.byteArrayToNumber(content, offset, 8));
        offset += 8;
                
        return ;
    }
    
    
    
    /**
     * Type code written right after the length prefix; this message uses 0.
     */
    public int getType() {
        return 0;
    }

    @Override
    public String getTypeDescription() {
        return "VISIT_LOG_REQ";
    }

    @Override
    public String getSequenceNumAsString() {
        return String.valueOf(seqNum);
    }

    /**
     * Same value as getSequenceNumAsString, as a number.
     */
    public long getSequnceNum() {
        return seqNum;
    }

    /**
     * Caches the length computed by getLength, with 0 meaning not yet computed. It is computed
     * once, so visitFlow must be complete before the first call; later changes to visitFlow do
     * not update it, and setVisitFlow clears it.
     */
    private int packet_length = 0;
    
    
    @Override
    public int getLength() {
        if(packet_length > 0) return packet_length;
        // Header: the length prefix at the factory's width, then 4 bytes of type and 4 of sequence
        // number; the length written therefore counts the header itself.
        int len =  mf.getNumOfByteForMessageLength() + 4 +4;
        

        len += 2;
        // A null string adds only its 2-byte prefix here.
        if(visitFlow.getIp() != null){
            len += visitFlow.getIp().getBytes().length;
        }
        
        // The whiteuser flag byte.
        len += 1;
        
        len += 2;
        if(visitFlow.getPhone() != null){
            len += visitFlow.getPhone().getBytes().length;
        }
        len += 2;
        if(visitFlow.getMobiletype() != null){
            len += visitFlow.getMobiletype().getBytes().length;
        }
       
        
        len += 2;
        if(visitFlow.getProvince() != null){
            try {
                len += visitFlow.getProvince().getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this only turns the
                // checked exception into an unchecked one.
                throw new RuntimeException("unsupported encoding ["+ "UTF-8"+"]"  , e);
            }
        }
                
        len += 2;
        if(visitFlow.getCity() != null){
            try {
                len += visitFlow.getCity().getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("unsupported encoding ["+ "UTF-8"+"]"  , e);
            }
        }
        
        len += 2;
        if(visitFlow.getChannel() != null){
            len += visitFlow.getChannel().getBytes().length;
        }
        
        len += 2;
        if(visitFlow.getChannelitem() != null){
            len += visitFlow.getChannelitem().getBytes().length;
        }
        
        len += 2;
        if(visitFlow.getChannelname() != null){
            try {
                len += visitFlow.getChannelname().getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("unsupported encoding ["+ "UTF-8"+"]"  , e);
            }
        }
        
        len += 2;
        if(visitFlow.getChannelitemname() != null){
            try {
                len += visitFlow.getChannelitemname().getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("unsupported encoding ["+ "UTF-8"+"]"  , e);
            }
        }
        
        // 8 bytes for the time.
        len += 8;
        
        packet_length = len;
        return len;

    }

    /**
     * Serializes the whole message into buffer and returns the bytes written, or 0 if the buffer
     * lacks room; on 0 nothing has been written and position is unchanged, so the caller can retry
     * with more space.
     */
    public int writeTo(ByteBuffer buffer) {
        
        int messageLength = getLength();
        
        if(buffer.remaining() < messageLength){
            return 0;
        }
        
        // Remembers the start position so a failure midway can rewind it with reset below.
        buffer.mark();

        try{

            // Length prefix first, encoded by the factory at its configured width.
            buffer.put(mf.numberToByteArray(messageLength, mf.getNumOfByteForMessageLength()));
            buffer.putInt(getType());
            
            buffer.putInt((int)seqNum);            

            byte[] tmpBytes = null;
            
            tmpBytes = visitFlow.getIp().getBytes();
            // Each string goes out as a short length and then its bytes, the layout the parsing
            // constructor reads; putShort, putInt and putLong use the buffer's byte order,
            // big-endian unless the caller changed it.
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            buffer.put((byte)(visitFlow.isWhiteuser()?1:0));
            
            tmpBytes = visitFlow.getPhone().getBytes();
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            
            tmpBytes = visitFlow.getMobiletype().getBytes();
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            
            // Same UTF-8 fields as in getLength, so these byte counts equal the ones summed there.
            tmpBytes = visitFlow.getProvince().getBytes("UTF-8");
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            
            tmpBytes = visitFlow.getCity().getBytes("UTF-8");
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            
            tmpBytes = visitFlow.getChannel().getBytes();
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            
            tmpBytes = visitFlow.getChannelitem().getBytes();
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            
            tmpBytes = visitFlow.getChannelname().getBytes("UTF-8");
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            
            tmpBytes = visitFlow.getChannelitemname().getBytes("UTF-8");
            buffer.putShort((short)tmpBytes.length);
            buffer.put(tmpBytes);
            
            buffer.putLong(visitFlow.getTime());


            // Returns the length from getLength, which matches the bytes put above as long as the
            // record is unchanged since it was cached.
            return messageLength;
        }catch(Exception e){
            // Rewinds position to the mark so the caller sees no progress, though bytes already
            // put beyond it stay in the backing storage until overwritten.
            buffer.reset();
            throw new RuntimeException("in writeTo method catch exception :",e);
        }
    }


    public VisitFlow getVisitFlow() {
        return visitFlow;
    }

    public void setVisitFlow(VisitFlow visitFlow) {
        this.visitFlow = visitFlow;
        this.packet_length = 0;
    }

}
