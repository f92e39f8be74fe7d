/*
 * Sends each account operation as an asynchronous POST through the shared client. Every public
 * method names a server path and its fields, and post builds RequestParams from the alternating
 * key/value arguments. Each request is tagged with the stored Context, so HttpUtil.cancel on that
 * Context can abort it. The given JsonHttpResponseHandler receives the reply.
 */
package com.pelratix.account.http;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 账号服务器客户端，应答为JSON：code（100 成功）、msg（用户信息）、desc（原因）
 */
public class UserCallback {
	private Context mContext;

	public UserCallback(Context context) {
		mContext = context;
	}

	public void login(String user, String password, JsonHttpResponseHandler h) {
		post("login", h, "userName", user, "password", password);
	}

	public void regist(String user, String password, JsonHttpResponseHandler h) {
		post("regist", h, "userName", user, "password", password);
	}

	public void fastRegist(String user, String password, JsonHttpResponseHandler h) {
		post("fastRegist", h, "userName", user, "password", password);
	}

	public void verifyUser(String user, JsonHttpResponseHandler h) {
		post("verifyUser", h, "userName", user);
	}

	public void getCode(String uid, String phone, int type, JsonHttpResponseHandler h) {
		post("getCode", h, "uid", uid, "phone", phone, "type", Integer.toString(type));
	}

	public void verifyCode(String token, String phone, String code, int type, JsonHttpResponseHandler h) {
		post("verifyCode", h, "token", token, "phone", phone, "code", code, "type", Integer.toString(type));
	}

	public void verifyBackCode(String uid, String phone, String code, int type, JsonHttpResponseHandler h) {
		post("verifyBackCode", h, "uid", uid, "phone", phone, "code", code, "type", Integer.toString(type));
	}

	public void resetPassword(String uid, String password, JsonHttpResponseHandler h) {
		post("resetPassword", h, "uid", uid, "password", password);
	}

	private void post(String path, JsonHttpResponseHandler h, String... params) {
		RequestParams rp = new RequestParams();
		for (int i = 0; i < params.length; i += 2) {
			// params must come in key/value pairs; an odd count throws
			// ArrayIndexOutOfBoundsException here, before any request is sent.
			rp.put(params[i], params[i + 1]);
		}
		HttpUtil.client.post(mContext, HttpUtil.USER_URL + path, rp, h);
	}
}
