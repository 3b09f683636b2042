package com.brivavex.gamegateway.inner;

import com.brivavex.tools.transport.Connection;
import com.brivavex.tools.transport.ConnectionException;
import com.brivavex.tools.transport.RequestMessage;
import com.brivavex.tools.transport.ResponseMessage;

/**
 * Stand-in for the maker's game gateway plug-in contract: a sub-system names the message types it
 * takes and handles each request the gateway decodes for it.
 */
public interface GameSubSystem {

	/** Type descriptions (getTypeDescription()) of the requests this sub-system takes. */
	String[] getInterestedMessageTypes();

	String getName();

	/** Handles one request; a non-null response is written back on conn. */
	ResponseMessage handleReqeustMessage(Connection conn, RequestMessage message)
			throws ConnectionException, Exception;

	boolean handleResponseMessage(Connection conn, RequestMessage req, ResponseMessage message)
			throws ConnectionException, Exception;
}
