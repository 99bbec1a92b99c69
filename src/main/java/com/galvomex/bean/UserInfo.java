/*
 * Read-only user record; DBOperation.getUserInfo rebuilds it from the stored login JSON, so each
 * field name must match its key there.
 */
package com.galvomex.bean;

/**
 * The logged-in user as the login reply gives it, with the password kept for re-login. status:
 * 0 not authenticated, 1 refused, 2 pending, 3 authenticated.
 */
public class UserInfo {
	private String userId;
	private String userAccount;
	/**
	 * The password travels in the stored JSON along with the rest of the user.
	 */
	private String pwd;
	private String userName;
	private int flag;
	private int status;
	private float userAmount;
	private float userIntegral;
	private int hasEarnest;
	private float earnestMoney;

	public String getUserId() { return userId; }
	public String getUserAccount() { return userAccount; }
	public String getPwd() { return pwd; }
	public String getUserName() { return userName; }
	public int getFlag() { return flag; }
	public int getStatus() { return status; }
	public float getUserAmount() { return userAmount; }
	public float getUserIntegral() { return userIntegral; }
	public int getHasEarnest() { return hasEarnest; }
	public float getEarnestMoney() { return earnestMoney; }
}
