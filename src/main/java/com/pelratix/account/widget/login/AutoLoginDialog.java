/*
 * Extends the loading dialog with a change-account button added after its spinner and text;
 * setChangeAccountListener supplies the click handler.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * 自动登录进度，可切换账号
 */
public class AutoLoginDialog extends LoadingDialog {
	private Button mChangeAccount;

	public AutoLoginDialog(Context context) {
		super(context);
		mChangeAccount = new Button(context);
		mChangeAccount.setText("切换账号");
		mLayout.addView(mChangeAccount);
	}

	public void setChangeAccountListener(View.OnClickListener l) {
		mChangeAccount.setOnClickListener(l);
	}
}
