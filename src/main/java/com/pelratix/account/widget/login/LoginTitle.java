/*
 * Two equal-width tab buttons, login on the left and register on the right; refresh colours the
 * selected tab and records which side is active. Click handling comes from listeners set from
 * outside.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 登录（左）、注册（右）两个标签
 */
public class LoginTitle extends LinearLayout {
	private Button mLeft, mRight;
	private boolean mIsLeft = true;

	public LoginTitle(Context context) {
		super(context);
		mLeft = new Button(context);
		mLeft.setText("登录");
		mRight = new Button(context);
		mRight.setText("注册");
		addView(mLeft, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mRight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// Starts with the left tab selected, which matches mIsLeft's initial true.
		refresh(true);
	}

	public void setLeftButtonOnClickListener(OnClickListener l) {
		mLeft.setOnClickListener(l);
	}

	public void setRightOnClickListener(OnClickListener l) {
		mRight.setOnClickListener(l);
	}

	public boolean isLeft() {
		return mIsLeft;
	}

	/** 选中左边或右边的标签 */
	public void refresh(boolean isLeft) {
		// refresh only changes the colours and the flag; switching the visible page is left to the
		// click listeners.
		mIsLeft = isLeft;
		mLeft.setBackgroundColor(isLeft ? 0xFF1E5AA8 : 0xFFE8E8E8);
		mLeft.setTextColor(isLeft ? Color.WHITE : Color.BLACK);
		mRight.setBackgroundColor(isLeft ? 0xFFE8E8E8 : 0xFF1E5AA8);
		mRight.setTextColor(isLeft ? Color.BLACK : Color.WHITE);
	}
}
