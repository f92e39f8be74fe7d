/*
 * Wraps an Activity for billing-screen helpers: a connectivity check, a short toast, and a
 * blocking query of a trade's phone-bill result through AppBillService.
 */
package com.app.pay.service;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AppBillProxy {
	private Activity mActivity;

	public AppBillProxy(Activity activity) {
		mActivity = activity;
	}

	/** 是否有可用的网络连接 */
	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Returns false when the service is unavailable or no network is active and connected.
		return info != null && info.isConnected();
	}

	public static void makeToast(String msg, Activity activity) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 短代支付（手机话费）结果："0" 已付费，"1" 失败，其它为未确定
	 */
	public String getBillResult(String tradeNo) {
		// Blocks on network I/O, so it must run off the UI thread; a failed request returns "",
		// which falls under undetermined.
		return AppBillService.request("bill", "tradeNo", tradeNo);
	}
}
