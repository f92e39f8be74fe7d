/*
 * A registration form stacking a name field, a password field, a bind-phone check box and the
 * register button in that order; callers read the typed values and the box through the getters.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * 注册页：用户名、密码，以及注册后是否绑定手机
 */
public class RegisterView extends FormView {
	private EditText mUser, mPassword;
	private CheckBox mBindPhone;

	public RegisterView(Context context) {
		super(context, null, null);
		mUser = addEdit(this, "用户名（6-20位字母、数字、_@.）", TEXT);
		mPassword = addEdit(this, "密码（6-20个字符）", PASSWORD);
		mBindPhone = new CheckBox(context);
		mBindPhone.setText("注册后绑定手机");
		// The box starts ticked, so binding a phone follows registration unless the user clears
		// it.
		mBindPhone.setChecked(true);
		addView(mBindPhone);
		mButton = addButton(this, "注册");
	}

	public void setOnRegisterListener(OnClickListener l) {
		setOnButtonClick(l);
	}

	public String getUser() {
		return text(mUser);
	}

	public String getPassword() {
		return mPassword.getText().toString();
	}

	public boolean isChecked() {
		return mBindPhone.isChecked();
	}
}
