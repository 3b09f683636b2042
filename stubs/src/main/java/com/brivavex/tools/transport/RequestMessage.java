package com.brivavex.tools.transport;

/**
 * Stand-in for the maker's request message marker.
 */
public interface RequestMessage extends Message {
}
