package com.brivavex.tools.transport;

/**
 * Stand-in for the maker's response message marker.
 */
public interface ResponseMessage extends Message {
}
