/*
 * Submits a payment order for one of several channels. Each public method fixes the "channel"
 * value and its own field names. order then posts them on a new thread to the billing server's
 * "order" path, takes code and msg from the JSON reply and calls back on the activity's UI thread.
 */
package com.app.pay.third.order;

import android.app.Activity;

import com.app.pay.core.ApiCallback;
import com.app.pay.service.AppBillService;

import org.json.JSONObject;

/**
 * 向各支付渠道下单，在UI线程回调：0 成功，1 失败，-1 结果未知
 */
public class Order {
	/** 支付宝，金额(元) */
	public static void orderAlipay(Activity activity, String ware, String gameName, float yuan, String tradeNo, ApiCallback callback) {
		// Float.toString renders the amount in yuan, so 12.5f becomes "12.5" and 6f becomes "6.0".
		order(activity, callback, "channel", "alipay", "tradeNo", tradeNo, "amount", Float.toString(yuan), "ware", ware, "gameName", gameName);
	}

	/** 银联（银行卡、信用卡），金额(分) */
	public static void orderupomp(Activity activity, String tradeNo, int fen, String ware, ApiCallback callback) {
		order(activity, callback, "channel", "upomp", "tradeNo", tradeNo, "fen", Integer.toString(fen), "ware", ware);
	}

	/** 神州付充值卡，金额(分) */
	public static void ordershen(Activity activity, String tradeNo, String fen, String cardDeno, String cardNumber, String cardPsd,
			String cardType, ApiCallback callback) {
		order(activity, callback, "channel", "shen", "tradeNo", tradeNo, "fen", fen, "cardDeno", cardDeno, "cardNumber", cardNumber,
				"cardPsd", cardPsd, "cardType", cardType);
	}

	/** 易宝充值卡，金额(元) */
	public static void orderYibao(Activity activity, String tradeNo, float yuan, boolean verifyAmt, String url, String gameName, String ware,
			String cardDeno, String cardNumber, String cardPsd, String cardType, String accounts, String ext, ApiCallback callback) {
		order(activity, callback, "channel", "yibao", "tradeNo", tradeNo, "amount", Float.toString(yuan), "verifyAmt", Boolean.toString(verifyAmt),
				"url", url, "gameName", gameName, "ware", ware, "cardDeno", cardDeno, "cardNumber", cardNumber, "cardPsd", cardPsd,
				"cardType", cardType, "accounts", accounts, "ext", ext);
	}

	private static void order(final Activity activity, final ApiCallback callback, final String... params) {
		new Thread() {
			@Override
			public void run() {
				// These are the fallbacks. An empty reply or one without code gives 1 and this
				// message. If code parses but msg is missing, the real code is kept and this
				// message is still sent.
				int code = 1;
				String msg = "订单提交失败";
				try {
					JSONObject ret = new JSONObject(AppBillService.request("order", params));
					code = ret.getInt("code");
					msg = ret.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int resultCode = code;
				final String resultMsg = msg;
				// Delivering through runOnUiThread lets the callback update views directly.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onFinished(resultCode, resultMsg);
					}
				});
			}
		}.start();
	}
}
