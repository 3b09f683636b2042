/*
 * Carries one EAD attachment part as plain mutable fields: the part's header values, its body in a
 * growable byte buffer, and a list of nested parts, so a multipart container and its parts form a
 * tree of EadContent objects.
 */
package com.brivavex.stat.sanguo.commom.sendutil;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * One attachment part of an EAD message: its headers, its bytes and, for the multipart
 * container, the parts it holds.
 */
public class EadContent {

	private String contentType;
	private String contentID;
	private String charset;
	private String contentLocation;
	/**
	 * The getter hands out this buffer itself, not a copy, so bytes written through it become this
	 * part's body.
	 */
	private ByteArrayOutputStream byteOutput;
	/**
	 * Null until set; the list is kept as given, so later changes by the caller show up here.
	 */
	private List<EadContent> subContents;

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}

	public ByteArrayOutputStream getByteOutput() {
		return byteOutput;
	}

	public void setByteOutput(ByteArrayOutputStream byteOutput) {
		this.byteOutput = byteOutput;
	}

	public List<EadContent> getSubContents() {
		return subContents;
	}

	public void setSubContents(List<EadContent> subContents) {
		this.subContents = subContents;
	}
}
