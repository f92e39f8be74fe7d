/*
 * A dark, nearly opaque strip holding one white, padded line of the given text; the login test
 * finds it as the view of the toast shown after a good login.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 登录成功的欢迎提示
 */
public class LoginedView extends LinearLayout {
	public LoginedView(Context context, String text) {
		super(context);
		setBackgroundColor(0xE0333333);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(24, 16, 24, 16);
		addView(tv);
	}
}
