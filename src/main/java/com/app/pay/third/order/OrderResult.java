/*
 * Blocking query of a trade's result: the billing server's reply is trimmed and parsed as an int,
 * and an empty or non-numeric reply throws NumberFormatException.
 */
package com.app.pay.third.order;

import com.app.pay.service.AppBillService;

/**
 * 查询支付渠道的支付结果，在工作线程中调用
 */
public class OrderResult {
	/**
	 * @param type 0 支付宝，1 神州付，2 银联，3 易宝，4 mo9，5 其它
	 * @return 1 成功，0 失败，2 未知
	 */
	public static int getResult(int type, String tradeNo) {
		return Integer.parseInt(AppBillService.request("result", "type", Integer.toString(type), "tradeNo", tradeNo).trim());
	}
}
