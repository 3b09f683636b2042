/*
 * Turns one received byte frame into a typed stat message object. newMessage first checks the
 * leading length field against the frame size. It then reads a 4-byte type code and a 4-byte
 * sequence number, and hands the remaining body bytes to the class that the type code selects.
 * Request codes count up from 0x00, and each response code is its request code with bit 0x80000000
 * set. Alongside the decoding, the class keeps one process-wide sequence counter and one lazily
 * built shared instance.
 */
package com.brivavex.stat.message;

import com.brivavex.tools.transport.AbstractMessageFactory;
import com.brivavex.tools.transport.ConnectionException;
import com.brivavex.tools.transport.Message;
import com.brivavex.tools.transport.MessageFormatErrorException;

/**
 * Only the framing and the mapping from type code to class live here; byteArrayToNumber and
 * getNumOfByteForMessageLength are called unqualified and come from AbstractMessageFactory.
 */
public class StatMessageFactory extends AbstractMessageFactory {
    /**
     * Holds the last number handed out, and is 0 before the first call; in this class it is read
     * and written only inside the synchronized nextSequnceNum.
     */
    private static long sequnceNum = 0;

    /**
     * Returns numbers from 1 up to Integer.MAX_VALUE - 1 and then starts again at 1, so the result
     * always fits in a signed int and 0 is never returned. Being static synchronized, it locks
     * StatMessageFactory.class, so concurrent callers each get a distinct number until the counter
     * wraps.
     */
    public synchronized static long nextSequnceNum() {
		sequnceNum++;
		// The wrap check runs after the increment. When the counter held 2147483646, it becomes
		// 2147483647, matches here and is reset, so that call returns 1 rather than
		// Integer.MAX_VALUE.
		if(sequnceNum >= Integer.MAX_VALUE) {
			sequnceNum = 1;
		}
		return sequnceNum;
	}

	/**
	 * getInstance assigns this at most once; it is protected, so subclasses can also reach it.
	 */
	protected static StatMessageFactory self;


	/**
	 * Lazy singleton with a double check. The unsynchronized test serves the common case without
	 * taking the lock, and the second test inside the lock stops two threads that both saw null
	 * from each creating an instance.
	 */
	public static StatMessageFactory getInstance() {
        if(self != null) return self;
        // This is the same class monitor that nextSequnceNum locks, so creating the instance and
        // handing out a sequence number never run at the same time.
        synchronized(StatMessageFactory.class) {
            // Another thread may have built the instance while this one waited for the monitor;
            // returning it here keeps a single shared factory.
            if (self != null) return self;
            self = new StatMessageFactory();
        }
        return self;
    }

	/*
	假设一个消息的表示如下：
	
	|----消息长度----|
	|------------- len------------------|---- int ----|---- int ----|.... ...|
	
	|----------------- len ----------------------------|-- int --|-- int --|.... ...|
     */
	public Message newMessage(byte[] messageContent, int offset, int size)
		throws MessageFormatErrorException, ConnectionException{
	    
    	// The length field counts the whole frame, including itself, so it must equal size
    	// exactly; a frame that declares more or fewer bytes than were passed in is rejected
    	// before any other field is read. These header reads run before the try, so any exception
    	// they raise is not wrapped by this method.
    	int len = (int)byteArrayToNumber( messageContent, offset, getNumOfByteForMessageLength() );  
    	if (len != size) throw new MessageFormatErrorException("message length not match");
		
		// end is fixed from the frame start before offset moves, so every body length below is end
		// - offset, which is size minus the header. For example, with a 4-byte length field and
		// size 30, offset advances by 4 + 4 + 4 and each constructor gets 18 body bytes starting
		// 12 bytes into the frame.
		int end = offset + size;
		// Skips the length field, using the same width that was used to read it.
		offset += getNumOfByteForMessageLength();

		// The type code is a fixed 4-byte field right after the length. It is kept as a long so
		// that the response codes, which use bit 31, compare as positive values.
		long type = byteArrayToNumber( messageContent, offset, 4 ); 
		offset += 4;

		// The sequence number is passed unchanged to whichever constructor is chosen, as its first
		// argument.
		long sn = byteArrayToNumber( messageContent, offset,4 ); 
		// offset now points at the first body byte, and each branch below passes offset together
		// with end - offset.
		offset += 4;

		// The branches are tested in order and each one returns or throws, so at most one
		// constructor runs per frame.
		try {
			// 0x00 is a valid request code, so a type field of all zero bytes still yields a
			// message rather than the unknown-type error.
			if ( type == 0x00L) {
				// Each branch wraps any exception from its constructor, including index errors
				// from a short body, in a MessageFormatErrorException. Its text names the message
				// class plus the thrown class and message, and it keeps the original exception as
				// its cause.
				try { return new VISIT_LOG_REQ(sn, messageContent, offset, end-offset); } 
				catch(Exception ex) { throw new MessageFormatErrorException("construct VISIT_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);  } 
			} else if ( type == 0x80000000L ) {
				// Response codes are the request code plus 0x80000000. With the L suffix these are
				// positive longs, so they match only when byteArrayToNumber yields the unsigned
				// value of the 4-byte field.
				try {  return new VISIT_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct VISIT_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x01L ) {
				try {  return new DOWNLOAD_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct DOWNLOAD_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000001L ) {
				try {  return new DOWNLOAD_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct DOWNLOAD_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x02L ) {
				try {  return new JAR_UPDATE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct JAR_UPDATE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000002L ) {
				try {  return new JAR_UPDATE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct JAR_UPDATE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x03L ) {
				try {  return new PASSPORT_REGISTER_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PASSPORT_REGISTER_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000003L ) {
				try {  return new PASSPORT_REGISTER_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PASSPORT_REGISTER_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x04L ) {
				try {  return new PLAYER_CREATE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_CREATE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000004L ) {
				try {  return new PLAYER_CREATE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_CREATE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x05L ) {
				try {  return new PLAYER_LOGIN_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_LOGIN_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000005L ) {
				try {  return new PLAYER_LOGIN_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_LOGIN_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x06L ) {
				try {  return new PLAYER_LOGOUT_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_LOGOUT_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000006L ) {
				try {  return new PLAYER_LOGOUT_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_LOGOUT_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x07L ) {
				try {  return new PLAYER_LEVELUP_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_LEVELUP_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000007L ) {
				try {  return new PLAYER_LEVELUP_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_LEVELUP_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x08L ) {
				try {  return new SAVING_YUANBAO_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct SAVING_YUANBAO_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000008L ) {
				try {  return new SAVING_YUANBAO_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct SAVING_YUANBAO_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x09L ) {
				// 0x09 is the last code in the first run; the chain next tests 0x10.
				try {  return new PLAYER_UPDATE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_UPDATE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000009L ) {
				try {  return new PLAYER_UPDATE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_UPDATE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x10L ) {
				// The codes are hexadecimal, so this request code is sixteen, not ten. 0x0A to
				// 0x0F, and likewise 0x1A to 0x1F and 0x2A to 0x2F, have no branch and end at the
				// unknown-type error.
				try {  return new PLAYER_EXPENSE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_EXPENSE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000010L ) {
				try {  return new PLAYER_EXPENSE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_EXPENSE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x11L ) {
				try {  return new PLAYER_SAVING_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_SAVING_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000011L ) {
				try {  return new PLAYER_SAVING_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_SAVING_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x12L ) {
				try {  return new ONLINE_PLAYER_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ONLINE_PLAYER_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000012L ) {
				try {  return new ONLINE_PLAYER_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ONLINE_PLAYER_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x13L ) {
				try {  return new ARTICLE_FLOW_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ARTICLE_FLOW_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000013L ) {
				try {  return new ARTICLE_FLOW_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ARTICLE_FLOW_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x14L ) {
				try {  return new PLAYER_ENTER_GAME_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_ENTER_GAME_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000014L ) {
				try {  return new PLAYER_ENTER_GAME_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_ENTER_GAME_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x15L ) {
				try {  return new PLAYER_LEAVE_GAME_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_LEAVE_GAME_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000015L ) {
				try {  return new PLAYER_LEAVE_GAME_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_LEAVE_GAME_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x16L ) {
				try {  return new PLAYER_USE_ARTICLE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_USE_ARTICLE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000016L ) {
				try {  return new PLAYER_USE_ARTICLE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_USE_ARTICLE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x17L ) {
				try {  return new PLAYER_MAKE_DEAL_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_MAKE_DEAL_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000017L ) {
				try {  return new PLAYER_MAKE_DEAL_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_MAKE_DEAL_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x18L ) {
				try {  return new AUCTION_FINISH_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct AUCTION_FINISH_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000018L ) {
				try {  return new AUCTION_FINISH_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct AUCTION_FINISH_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x19L ) {
				try {  return new AUCTION_UPDATE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct AUCTION_UPDATE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000019L ) {
				try {  return new AUCTION_UPDATE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct AUCTION_UPDATE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x20L ) {
				// 0x20 is thirty-two, the next code tested after 0x19 (twenty-five).
				try {  return new AUCTION_CREATE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct AUCTION_CREATE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000020L ) {
				try {  return new AUCTION_CREATE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct AUCTION_CREATE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x21L ) {
				try {  return new PLAYER_CREATE_EXCHANGE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_CREATE_EXCHANGE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000021L ) {
				try {  return new PLAYER_CREATE_EXCHANGE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_CREATE_EXCHANGE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x22L ) {
				try {  return new PLAYER_FINISH_EXCHANGE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_FINISH_EXCHANGE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000022L ) {
				try {  return new PLAYER_FINISH_EXCHANGE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_FINISH_EXCHANGE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x23L ) {
				try {  return new PLAYER_STUDY_SKILL_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_STUDY_SKILL_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000023L ) {
				try {  return new PLAYER_STUDY_SKILL_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_STUDY_SKILL_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x24L ) {
				try {  return new PLAYER_ADD_EXP_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_ADD_EXP_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000024L ) {
				try {  return new PLAYER_ADD_EXP_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_ADD_EXP_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x25L ) {
				try {  return new PLAYER_CANCEL_EXCHANGE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_CANCEL_EXCHANGE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000025L ) {
				try {  return new PLAYER_CANCEL_EXCHANGE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_CANCEL_EXCHANGE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x26L ) {
				// This class and PLAYER_EXPENSE_LOG_REQ (0x10) are separate codes with separate
				// branches, so each frame decodes to exactly one of them according to its type
				// field.
				try {  return new EXPENSE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct EXPENSE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000026L ) {
				try {  return new EXPENSE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct EXPENSE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x27L ) {
				try {  return new ARTICLE_BORN_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ARTICLE_BORN_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000027L ) {
				try {  return new ARTICLE_BORN_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ARTICLE_BORN_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x28L ) {
				try {  return new ARTICLE_RECYCLE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ARTICLE_RECYCLE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000028L ) {
				try {  return new ARTICLE_RECYCLE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ARTICLE_RECYCLE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x29L ) {
				try {  return new PLAYER_ACTION_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_ACTION_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000029L ) {
				try {  return new PLAYER_ACTION_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct PLAYER_ACTION_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x30L ) {
				// 0x30 (forty-eight) is the highest request code handled; its response,
				// 0x80000030, is the last branch before the unknown-type error.
				try {  return new ARTICLE_CIRCULATE_LOG_REQ(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ARTICLE_CIRCULATE_LOG_REQ error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else if ( type == 0x80000030L ) {
				try {  return new ARTICLE_CIRCULATE_LOG_RES(sn, messageContent, offset, end - offset); } 
				catch (Exception ex) { throw new MessageFormatErrorException("construct ARTICLE_CIRCULATE_LOG_RES error:" + ex.getClass() + ":"+ex.getMessage(), ex);   } 
			} else {
		    	// Any code not matched above, including the response form of an unlisted request,
		    	// is reported with its value in decimal, because the long is concatenated into the
		    	// text; an unmatched 0x0A shows as [10].
		    	throw new MessageFormatErrorException("unknown message type [" + type + "]");
		    }
		} catch(IndexOutOfBoundsException ex) {
			// An IndexOutOfBoundsException escaping the dispatch block reaches the caller as a
			// ConnectionException with the original as its cause, not as a format error.
			throw new ConnectionException("parse message error", ex);
		}
	}
	
}
