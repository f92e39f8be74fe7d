/*
 * Password-reset page with two masked fields and a confirm button; the getters return each field's
 * raw, untrimmed text, and onShow empties both fields.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.widget.EditText;

/**
 * 找回密码：两次输入新密码
 */
public class GetbackReset extends FormView {
	private EditText mPassword, mPasswordReset;

	public GetbackReset(Context context) {
		super(context, "返回", "重置密码");
		mPassword = addEdit(this, "新密码", PASSWORD);
		mPasswordReset = addEdit(this, "再次输入新密码", PASSWORD);
		mButton = addButton(this, "确定");
	}

	public String getPassword() {
		return mPassword.getText().toString();
	}

	public String getPasswordReset() {
		return mPasswordReset.getText().toString();
	}

	public void onShow() {
		mPassword.setText("");
		mPasswordReset.setText("");
	}
}
