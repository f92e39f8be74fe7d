package com.app.pay.core;

/**
 * 支付结果回调接口
 */
public interface ApiCallback {
	/**
	 * @param code 结果码
	 * @param message 结果信息
	 */
	void onFinished(int code, String message);
}
