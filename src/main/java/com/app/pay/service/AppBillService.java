/*
 * Blocking HTTP client for the billing server. Every call goes through request, which form-encodes
 * alternating key/value arguments, POSTs them to the base URL plus a path and returns the reply
 * body as a string. The instance methods only fix the path and the parameter names. Failures of
 * any kind come back as an empty string, not an exception, so callers must treat "" as an error.
 */
package com.app.pay.service;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 计费服务器客户端，在工作线程中调用，返回服务器的应答
 */
public class AppBillService {
	/** 计费服务器地址 */
	public static final String BILL_URL = "http://127.0.0.1:18960/pay/";

	private Activity mActivity;

	public AppBillService(Activity activity) {
		mActivity = activity;
	}

	/** 计费列表（JSON数组） */
	public String getPayList(String cpParam, String payId, String price) {
		return request("list", "cpParam", cpParam, "payId", payId, "price", price);
	}

	/** 帐号的订单列表（JSON数组） */
	public String getPayOrderInfo(String accounts, String tradeNo, String orderType) {
		return request("orders", "accounts", accounts, "tradeNo", tradeNo, "orderType", orderType);
	}

	/** mo9支付地址，没有时为"" */
	public String getMo9URL(String invoice, String extraParam, String payerId, String countryCode, String amount, String itemName) {
		return request("mo9", "invoice", invoice, "extraParam", extraParam, "payerId", payerId, "countryCode", countryCode,
				"amount", amount, "itemName", itemName);
	}

	/** 保存支付信息，成功返回"0" */
	public String savePayInfo(String type, String cpParam, String payId, String fen, String gameName, String ware, String accounts,
			String payType, String tradeNo, String customInfo, String payResultFlag) {
		return request("save", "type", type, "cpParam", cpParam, "payId", payId, "fen", fen, "gameName", gameName, "ware", ware,
				"accounts", accounts, "payType", payType, "tradeNo", tradeNo, "customInfo", customInfo, "payResultFlag", payResultFlag);
	}

	/**
	 * 向计费服务器POST参数（键、值交替），返回应答内容；请求失败返回""
	 */
	public static String request(String path, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			// params must alternate key and value; an odd count throws
			// ArrayIndexOutOfBoundsException, which the catch turns into "". Only values are
			// URL-encoded and null becomes empty, so ("a","x y","b",null) gives a=x+y&b=.
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(BILL_URL + path).openConnection();
			// Ten-second connect and read timeouts limit how long the calling thread can block.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// setDoOutput makes the connection send a request body, which makes it a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at the end of the stream; an error status makes
			// getInputStream throw, which also yields "".
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			in.close();
			return data.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
