/*
 * A registration form with a numeric phone field and a register button, followed by a text
 * offering name registration that callers reach through getTextDown.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.widget.TextView;

/**
 * 手机号注册页
 */
public class RegisterWithPhone extends FormView {
	private TextView mTextDown;

	public RegisterWithPhone(Context context) {
		super(context, null, null);
		addEdit(this, "手机号码", NUMBER);
		mButton = addButton(this, "注册");
		mTextDown = new TextView(context);
		mTextDown.setText("使用用户名注册");
		addView(mTextDown);
	}

	public TextView getTextDown() {
		return mTextDown;
	}
}
