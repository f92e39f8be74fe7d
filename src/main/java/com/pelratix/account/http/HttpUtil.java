/*
 * Holds the shared async HTTP client and the account-server base URL that UserCallback uses, and
 * cancels requests tagged with a given Context.
 */
package com.pelratix.account.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

public class HttpUtil {
	/** 账号服务器地址 */
	static final String USER_URL = "http://127.0.0.1:18960/user/";
	static final AsyncHttpClient client = new AsyncHttpClient();

	/** 取消该Context发出的请求 */
	public static void cancel(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
