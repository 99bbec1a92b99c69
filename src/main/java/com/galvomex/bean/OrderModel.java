/*
 * Read-only order record that carries every field a task, order or detail screen may read, from
 * status codes and prices to client contacts and image lists. The field names must match the
 * reply's JSON keys, so renaming one stops it being filled. Being Serializable, the whole record
 * can be passed between screens in an Intent.
 */
package com.galvomex.bean;

import java.io.Serializable;

/**
 * One order as the server sends it; JsonData fills the fields by their JSON keys.
 */
public class OrderModel implements Serializable {
	/**
	 * Fixed so instances written before a compatible field change can still be read back; changing
	 * it makes those fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int orderID;
	private String orderNo;
	/**
	 * mainStatus, status, state and astatus are separate integers; nothing in this class links
	 * them.
	 */
	private int mainStatus;
	private int status;
	private int state;
	private int astatus;
	/**
	 * An int here, while OrderInfo keeps hasTran as "True" or "False" text, so the two cannot be
	 * compared directly.
	 */
	private int hasTran;
	private int classID;
	private String classIDName;
	private String orderClassName;
	private String hubtitle;
	private String addDate;
	private String oaddDate;
	private String productNames;
	private String productSubNames;
	private String cName;
	private String cAddress;
	private String ctel;
	private String cPhone;
	private String productLogo;
	private String productImages;
	private String showImgs;
	private String attImages;
	/**
	 * Prices are floats, so sums of them carry binary rounding; format them for display rather
	 * than comparing them for equality.
	 */
	private float bizPrice;
	private float startPrice;
	private float instalPrice;
	private float productCodes;
	private String promiseDate;
	private String overDate;
	private int commentEval;
	private String orderDetail;
	/**
	 * The only String with a default: clientInfo reads "" when unset, while the other String
	 * fields stay null.
	 */
	private String clientInfo = "";
	private String clientFloor;
	private String bizMemo;
	private int hubID;
	private String tranOrderID;
	private String companyTel;
	private String address;
	private String otherContact;
	private int tranCount;
	private String distanceM;
	private String adminTel;
	private String userTel;

	public int getId() { return id; }
	public int getOrderID() { return orderID; }
	public String getOrderNo() { return orderNo; }
	public int getMainStatus() { return mainStatus; }
	public int getStatus() { return status; }
	public int getState() { return state; }
	public int getAstatus() { return astatus; }
	public int getHasTran() { return hasTran; }
	public int getClassID() { return classID; }
	public String getClassIDName() { return classIDName; }
	public String getOrderClassName() { return orderClassName; }
	public String getHubtitle() { return hubtitle; }
	public String getAddDate() { return addDate; }
	public String getOaddDate() { return oaddDate; }
	public String getProductNames() { return productNames; }
	public String getProductSubNames() { return productSubNames; }
	/**
	 * Getter names such as getcName follow the field names letter for letter.
	 */
	public String getcName() { return cName; }
	public String getcAddress() { return cAddress; }
	public String getCtel() { return ctel; }
	public String getcPhone() { return cPhone; }
	public String getProductLogo() { return productLogo; }
	public String getProductImages() { return productImages; }
	public String getShowImgs() { return showImgs; }
	public String getAttImages() { return attImages; }
	public float getBizPrice() { return bizPrice; }
	public float getStartPrice() { return startPrice; }
	public float getInstalPrice() { return instalPrice; }
	public float getProductCodes() { return productCodes; }
	public String getPromiseDate() { return promiseDate; }
	public String getOverDate() { return overDate; }
	public int getCommentEval() { return commentEval; }
	public String getOrderDetail() { return orderDetail; }
	public String getClientInfo() { return clientInfo; }
	public String getClientFloor() { return clientFloor; }
	public String getBizMemo() { return bizMemo; }
	public int getHubID() { return hubID; }
	public String getTranOrderID() { return tranOrderID; }
	public String getCompanyTel() { return companyTel; }
	public String getAddress() { return address; }
	public String getOtherContact() { return otherContact; }
	public int getTranCount() { return tranCount; }
	public String getDistanceM() { return distanceM; }
	public String getAdminTel() { return adminTel; }
	public String getUserTel() { return userTel; }
}
