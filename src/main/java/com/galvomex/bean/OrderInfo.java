/*
 * Read-only task record shown to a master, filled from the server reply; it has no setters.
 */
package com.galvomex.bean;

/**
 * An order open for quoting (a task). hasTran is "True" or "False"; isQuote is "0" until this
 * master has quoted.
 */
public class OrderInfo {
	private int id;
	private int orderID;
	private String classIDName;
	private String orderClassName;
	private String addDate;
	private String productNames;
	private String productSubNames;
	private String cityname;
	private String street;
	/**
	 * Kept as text, so test it against "True" with equals; a field left unset keeps "False".
	 */
	private String hasTran = "False";
	/**
	 * Distance arrives as text, not a number.
	 */
	private String distanceM;
	/**
	 * The image fields are single strings, kept exactly as the server sends them.
	 */
	private String productLogo;
	private String productImages;
	private String showImgs;
	private String attImages;
	private int quoteNum;
	private int status;
	/**
	 * Also text: compare with "0" to find an order this master has not quoted; a field left unset
	 * keeps "0".
	 */
	private String isQuote = "0";

	public int getId() { return id; }
	public int getOrderID() { return orderID; }
	public String getClassIDName() { return classIDName; }
	public String getOrderClassName() { return orderClassName; }
	public String getAddDate() { return addDate; }
	public String getProductNames() { return productNames; }
	public String getProductSubNames() { return productSubNames; }
	public String getCityname() { return cityname; }
	public String getStreet() { return street; }
	public String getHasTran() { return hasTran; }
	public String getDistanceM() { return distanceM; }
	public String getProductLogo() { return productLogo; }
	public String getProductImages() { return productImages; }
	public String getShowImgs() { return showImgs; }
	public String getAttImages() { return attImages; }
	public int getQuoteNum() { return quoteNum; }
	public int getStatus() { return status; }
	public String getIsQuote() { return isQuote; }
}
