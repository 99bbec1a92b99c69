/*
 * Read-only record of one balance or points change: id, kind, amount whose sign the list uses,
 * date text, note and a linked order id.
 */
package com.galvomex.bean;

/**
 * One money record: typeID 0 balance, 1 points.
 */
public class CUAmountLogInfo {
	private int id;
	private int typeID;
	private float amount;
	private String addDate;
	private String note;
	private int orderID;

	public int getId() { return id; }
	public int getTypeID() { return typeID; }
	public float getAmount() { return amount; }
	public String getAddDate() { return addDate; }
	public String getNote() { return note; }
	public int getOrderID() { return orderID; }
}
