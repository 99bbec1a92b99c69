/*
 * Immutable value for one chat frame, built either by ClientAcceptThread.parse from a received
 * frame or by DBOperation from a stored row. Being Serializable lets it travel inside an Intent or
 * Bundle.
 */
package com.galvomex.bean;

import java.io.Serializable;

/**
 * One frame of the chat server: msgType is the frame head (0 message, 1 system, 2 receipt, 3
 * group), from-to-key its address, format 0 text or 1 picture. fromWhere 0 means received, 1 sent.
 */
public class ChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private int msgType;
	private String from;
	private String to;
	/**
	 * Stored as the chatmsg primary key, so saving a second message with the same key replaces the
	 * first.
	 */
	private String key;
	private int format;
	private int deviceType;
	private String content;
	private int fromWhere;

	public ChatMessage(int msgType, String from, String to, String key, int format, int deviceType, String content,
			int fromWhere) {
		this.msgType = msgType;
		this.from = from;
		this.to = to;
		this.key = key;
		this.format = format;
		this.deviceType = deviceType;
		this.content = content;
		this.fromWhere = fromWhere;
	}

	public int getMsgType() { return msgType; }
	public String getFrom() { return from; }
	public String getTo() { return to; }
	public String getKey() { return key; }
	public int getFormat() { return format; }
	public int getDeviceType() { return deviceType; }
	public String getContent() { return content; }
	public int getFromWhere() { return fromWhere; }
}
