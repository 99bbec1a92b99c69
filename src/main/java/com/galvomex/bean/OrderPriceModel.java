/*
 * Read-only price row of an order with its kind, class name, amount, detail text, state and a
 * lastAmount.
 */
package com.galvomex.bean;

/**
 * One price row of an order. info: "1" door fee, "2" materials (detail is a JSON array), "3"
 * extra item. state 0 awaits the customer's confirmation.
 */
public class OrderPriceModel {
	private int id;
	/**
	 * Defaults to "", so comparing it with "1", "2" or "3" by equals never meets null.
	 */
	private String info = "";
	private String classCName;
	private float amount;
	private String detail;
	private int state;
	private float lastAmount;

	public int getId() { return id; }
	public String getInfo() { return info; }
	public String getClassCName() { return classCName; }
	public float getAmount() { return amount; }
	public String getDetail() { return detail; }
	public int getState() { return state; }
	public float getLastAmount() { return lastAmount; }
}
