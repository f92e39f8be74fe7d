/*
 * Password-recovery page that asks for the account: a text field, a red error line and a next
 * button. onShow hides the error line and onError fills it and shows it.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 找回密码：输入要找回密码的账号
 */
public class GetbackProving extends FormView {
	private EditText mUser;
	private TextView mError;

	public GetbackProving(Context context) {
		super(context, "返回", "找回密码");
		mUser = addEdit(this, "请输入账号", TEXT);
		mError = new TextView(context);
		mError.setTextColor(0xFFCC0000);
		addView(mError);
		mButton = addButton(this, "下一步");
	}

	public String getUser() {
		return text(mUser);
	}

	public void setUser(String user) {
		mUser.setText(user);
	}

	public void onShow() {
		mError.setVisibility(View.GONE);
	}

	/** 显示错误，msg为null时提示账号没有绑定手机 */
	public void onError(String msg) {
		// Null selects the fixed no-bound-phone message; any other value is shown as given.
		mError.setText(msg != null ? msg : "该账号没有绑定手机，无法找回密码");
		mError.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		hideAllKeyboard();
	}
}
