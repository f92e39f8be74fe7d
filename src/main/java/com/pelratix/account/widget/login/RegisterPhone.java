/*
 * A form for binding a phone after login. A row holds the numeric phone field and a code-request
 * button, followed by the code field and the submit button, and the left header button skips the
 * bind. Callers read and fill the fields through the accessors, and they drive the request button
 * with setProvingAble and setProvingListener.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 登录后绑定手机：手机号码、获取验证码、验证码；左侧按钮跳过
 */
public class RegisterPhone extends FormView {
	private EditText mPhone, mCode;
	private Button mProving;

	public RegisterPhone(Context context) {
		this(context, "跳过", "绑定手机", "绑定");
	}

	RegisterPhone(Context context, String leftText, String title, String buttonText) {
		super(context, leftText, title);
		LinearLayout row = addRow();
		mPhone = addEdit(row, "手机号码", NUMBER);
		mProving = addButton(row, "获取验证码");
		// The request button starts disabled and stays that way until a caller turns it on.
		setProvingAble(false);
		mCode = addEdit(this, "六位验证码", NUMBER);
		mButton = addButton(this, buttonText);
	}

	public EditText getPhoneEditText() {
		return mPhone;
	}

	public String getPhone() {
		return text(mPhone);
	}

	public void setPhone(String phone) {
		mPhone.setText(phone);
	}

	public String getCode() {
		return text(mCode);
	}

	public void setCode(String code) {
		mCode.setText(code);
	}

	public void setProvingAble(boolean able) {
		mProving.setEnabled(able);
	}

	public void setProvingListener(OnClickListener l) {
		mProving.setOnClickListener(l);
	}
}
