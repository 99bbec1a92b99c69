/*
 * Holds one server reply; a DataInfo made with no arguments has state 0, meaning failure, and
 * empty message and data rather than null.
 */
package com.galvomex.bean;

/**
 * The server's reply: state (1 success, 0 failure), message, and data as JSON text.
 */
public class DataInfo {
	private int state;
	private String message = "";
	private String data = "";

	public DataInfo() {
	}

	public DataInfo(int state, String message, String data) {
		this.state = state;
		this.message = message;
		this.data = data;
	}

	public int getState() { return state; }
	public String getMessage() { return message; }
	public String getData() { return data; }
}
