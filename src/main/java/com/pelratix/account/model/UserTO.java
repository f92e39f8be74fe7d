/*
 * Mutable account record shared by DatabaseUtil, the login views and Util.saveUser. token and
 * nickName have no setters here, so only field-level reflection can fill them, such as the Gson
 * instance JSONUtils.fromJson uses.
 */
package com.pelratix.account.model;

/**
 * 用户信息
 */
public class UserTO {
	private String uid;
	private String token;
	private String userName;
	private String nickName;
	private String password;
	private String mobile;
	private String question;
	/**
	 * DatabaseUtil stores and sorts on this value, newest first; it is 0 until set.
	 */
	private long lastLoginTime;
	/**
	 * DatabaseUtil saves this as the integer 1 or 0.
	 */
	private boolean fast;// 快速注册的账号
	private boolean bindMobile;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public boolean isFast() {
		return fast;
	}

	public void setFast(boolean fast) {
		this.fast = fast;
	}

	public boolean isBindMobile() {
		return bindMobile;
	}

	public void setBindMobile(boolean bindMobile) {
		this.bindMobile = bindMobile;
	}
}
