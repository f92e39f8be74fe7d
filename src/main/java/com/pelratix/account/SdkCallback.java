/*
 * Callback pair that reports either a finished login with its uid, token and user name, or a
 * cancelled login.
 */
package com.pelratix.account;

/**
 * 登录结果回调，由游戏实现
 */
public interface SdkCallback {
	void onSuccess(String uid, String token, String userName);

	void onCancel();
}
