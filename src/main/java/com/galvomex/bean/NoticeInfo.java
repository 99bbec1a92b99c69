/*
 * Read-only notice record of id, title, time text and flag.
 */
package com.galvomex.bean;

/**
 * A notice; flag 1 means closed.
 */
public class NoticeInfo {
	private int id;
	private String title;
	private String time;
	private int flag;

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getTime() { return time; }
	public int getFlag() { return flag; }
}
