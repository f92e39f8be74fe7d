/*
 * Progress dialog that cannot be cancelled: a horizontal layout holding a spinner and a message
 * text. mLayout is protected so subclasses can add views to it.
 */
package com.pelratix.account.widget.login;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度对话框
 */
public class LoadingDialog extends Dialog {
	protected LinearLayout mLayout;
	private TextView mText;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither the back key nor a touch outside dismisses it; the owner must call dismiss.
		setCancelable(false);
		mLayout = new LinearLayout(context);
		mLayout.setPadding(24, 24, 24, 24);
		mLayout.addView(new ProgressBar(context));
		mText = new TextView(context);
		mLayout.addView(mText);
		setContentView(mLayout);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
