/*
 * A ListView that adds nothing; its only constructor is the (Context, AttributeSet) form that
 * layout inflation calls.
 */
package com.app.pay.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 左侧支付菜单列表，由布局文件创建
 */
public class MListView extends ListView {
	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
