/*
 * A plain Dialog with its title bar removed in the constructor, before any content view is set.
 */
package com.pelratix.account.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 承载登录控件的对话框
 */
public class SdkDialog extends Dialog {
	public SdkDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
