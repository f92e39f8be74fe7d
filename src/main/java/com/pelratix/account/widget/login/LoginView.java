/*
 * Login page built on FormView. It has a user-name field with a toggle for a list of saved
 * accounts, a password field, a remember checkbox, a forgot link, and login and fast-login
 * buttons. The account list and the prefilled fields come from DatabaseUtil, and tapping a list
 * entry copies its name and password into the fields.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratix.account.db.DatabaseUtil;
import com.pelratix.account.model.UserTO;

/**
 * 登录页：用户名（可从保存的账号中选择）、密码、记住密码、忘记密码、登录和快速登录
 */
public class LoginView extends FormView {
	private EditText mUser, mPassword;
	private LinearLayout mUsers;// 保存的账号列表
	private CheckBox mSaveUser;
	private TextView mForget;
	private Button mFastLogin;

	public LoginView(Context context) {
		// Null leftText skips FormView's header row, so this page has no back button or title.
		super(context, null, null);
		LinearLayout row = addRow();
		mUser = addEdit(row, "用户名", TEXT);
		Button more = addButton(row, "选择账号");
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mUsers is assigned further down, but this runs only on a click, after
				// construction has finished.
				mUsers.setVisibility(mUsers.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		mUsers = new LinearLayout(context);
		mUsers.setOrientation(VERTICAL);
		mUsers.setVisibility(View.GONE);
		addView(mUsers);
		mPassword = addEdit(this, "密码", PASSWORD);
		row = addRow();
		mSaveUser = new CheckBox(context);
		mSaveUser.setText("记住密码");
		mSaveUser.setChecked(true);
		row.addView(mSaveUser);
		mForget = new TextView(context);
		mForget.setText("忘记密码？");
		row.addView(mForget);
		row = addRow();
		mButton = addButton(row, "登录");
		mFastLogin = addButton(row, "快速登录");
		// refresh must run after mUsers exists; the lines below then query the database a second
		// time to prefill the fields.
		refresh();
		UserTO[] users = DatabaseUtil.getInstance(context).getAllUser();
		// getAllUser sorts by lastLoginTime descending, so users[0] is the latest login; with no
		// saved accounts the fields stay empty.
		if (users.length > 0) {
			setUser(users[0].getUserName());
			setPassword(users[0].getPassword());
		}
	}

	/** 重新读取保存的账号 */
	public void refresh() {
		// Clearing first stops repeated refreshes from duplicating entries.
		mUsers.removeAllViews();
		for (final UserTO user : DatabaseUtil.getInstance(getContext()).getAllUser()) {
			TextView item = new TextView(getContext());
			item.setText(user.getUserName());
			item.setPadding(8, 8, 8, 8);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setUser(user.getUserName());
					setPassword(user.getPassword());
					// Passing false leaves the keyboard as it is when an entry is picked.
					hideUsers(false);
				}
			});
			mUsers.addView(item);
		}
	}

	public void hideUsers() {
		hideUsers(true);
	}

	/** 收起账号列表，hideKeyboard为true时同时收起键盘 */
	public void hideUsers(boolean hideKeyboard) {
		mUsers.setVisibility(View.GONE);
		if (hideKeyboard) {
			hideAllKeyboard();
		}
	}

	public Button getFastLoginButton() {
		return mFastLogin;
	}

	public TextView getForgetTextView() {
		return mForget;
	}

	public EditText getUserEditText() {
		return mUser;
	}

	public EditText getPasswordEditText() {
		return mPassword;
	}

	public String getUser() {
		return text(mUser);
	}

	public String getPassword() {
		// Unlike getUser, the password is not trimmed, so leading and trailing spaces are kept.
		return mPassword.getText().toString();
	}

	public void setUser(String user) {
		mUser.setText(user);
	}

	public void setPassword(String password) {
		mPassword.setText(password);
	}

	public void setIsSaveUser(boolean isSaveUser) {
		mSaveUser.setChecked(isSaveUser);
	}

	public boolean isSaveUser() {
		return mSaveUser.isChecked();
	}

	public CheckBox getSdkCheckbox() {
		return mSaveUser;
	}
}
