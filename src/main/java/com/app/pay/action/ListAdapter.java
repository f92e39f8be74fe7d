/*
 * Feeds a list of order maps to a ListView, drawing each order as one padded TextView that shows
 * its trade number, ware, price in yuan and a paid or unfinished state.
 */
package com.app.pay.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 订单列表适配器，一行一个订单
 */
public class ListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public ListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view can only be a TextView, because this adapter creates nothing else.
		TextView tv = view == null ? new TextView(context) : (TextView) view;
		tv.setPadding(10, 10, 10, 10);
		Map<String, Object> order = list.get(position);
		// Only a payResultFlag whose text is "true" counts as paid, whether it is a Boolean or a
		// String; null or any other value shows unfinished.
		String state = "true".equals(String.valueOf(order.get("payResultFlag"))) ? "支付成功" : "未完成";
		// fen holds integer cents, so 150 becomes 1.5; a missing or non-numeric fen makes parseInt
		// throw.
		float yuan = Integer.parseInt(String.valueOf(order.get("fen"))) / 100f;
		tv.setText("订单号：" + order.get("tradeNo") + "\n" + order.get("ware") + "  " + yuan + "元  " + state);
		return tv;
	}
}
