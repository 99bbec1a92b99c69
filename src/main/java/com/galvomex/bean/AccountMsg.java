/*
 * Holds an account name and its password; the password is "" when DBOperation.getAccount was asked
 * to leave it out.
 */
package com.galvomex.bean;

/**
 * The last account that logged in, kept for the message service's own login.
 */
public class AccountMsg {
	private String account;
	private String pwd;

	public AccountMsg(String account, String pwd) {
		this.account = account;
		this.pwd = pwd;
	}

	public String getAccount() { return account; }
	public String getPwd() { return pwd; }
}
