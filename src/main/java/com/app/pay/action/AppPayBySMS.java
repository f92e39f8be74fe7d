/*
 * Charges an item to the phone bill off the UI thread: statPay posts the PaymentInfo fields to the
 * billing server's "sms" path, takes the integer "code" from the JSON reply and hands the code and
 * the raw reply to the callback on the Activity's UI thread.
 */
package com.app.pay.action;

import android.app.Activity;

import com.app.pay.core.ApiCallback;
import com.app.pay.service.AppBillService;

import org.json.JSONObject;

/**
 * 短代支付（手机话费）
 */
public class AppPayBySMS {
	private Activity mActivity;

	public AppPayBySMS(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 发起话费支付，在UI线程回调：0 成功，1 失败；信息为JSON，billSend为短信发送状态
	 */
	public void statPay(final PaymentInfo payInfo, final ApiCallback callback) {
		new Thread() {
			@Override
			public void run() {
				final String ret = AppBillService.request("sms", "cpParam", payInfo.cpParam, "payId", payInfo.payId, "price", payInfo.price,
						"ware", payInfo.ware, "gameName", payInfo.gameName, "accounts", payInfo.accounts);
				// Stays 1 (failure) when the reply is empty, is not JSON or has no integer code.
				int code = 1;
				try {
					code = new JSONObject(ret).getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int resultCode = code;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onFinished(resultCode, ret);
					}
				});
			}
		}.start();
	}
}
