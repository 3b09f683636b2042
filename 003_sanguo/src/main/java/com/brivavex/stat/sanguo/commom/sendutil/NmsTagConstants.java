package com.brivavex.stat.sanguo.commom.sendutil;

/**
 * This interface include all tag constants. It's convenient for all manipulations of Eadcommon.
 *
 */
public interface NmsTagConstants {
      //Soap envelope
      public static final String EAD_COMMON_ENVELOPE = "Envelope";

      //Soap header
      public static final String EAD_COMMON_HEADER = "Header";
      /**
       * dom4j matches these as local element names, case-sensitively, so namespace prefixes make
       * no difference.
       */
      public static final String EAD_COMMON_TRANSACTIONID = "TransactionID";
      public static final String EAD_COMMON_MSGTYPE = "MessageType";
      //soap body   
      public static final String EAD_COMMON_BODY = "Body";   
      //soap second message
      public static final String EAD_COMMON_VERSION = "Version";
      /**
       * VASPID, OPRID and Token are read only from request bodies, and ReturnCode and Description
       * only from responses.
       */
      public static final String EAD_COMMON_VASPID = "VASPID";
      public static final String EAD_COMMON_OPRID = "OPRID";
      public static final String EAD_COMMON_TOKEN = "Token";
      public static final String EAD_COMMON_DESC = "Description";
      public static final String EAD_COMMON_RETURNCODE = "ReturnCode";
      
      public static final String EAD_COMMON_NMS_ID = "NMS_ID";
      
}
