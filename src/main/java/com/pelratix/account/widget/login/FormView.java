/*
 * Base for the login form pages. The constructor lays out a padded vertical column, plus a header
 * row with a left button and a title when leftText is non-null. Subclasses then call addRow,
 * addEdit and addButton to stack fields and assign mButton. Views added to the form itself get the
 * full width; views added to a row share its width equally.
 */
package com.pelratix.account.widget.login;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratix.account.util.Util;

/**
 * 登录控件中各个页面的基类：可选的标题行（左侧按钮和标题），输入框，按钮
 */
class FormView extends LinearLayout {
	static final int TEXT = InputType.TYPE_CLASS_TEXT;
	/**
	 * Combining the text class with the password variation masks the input.
	 */
	static final int PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	static final int NUMBER = InputType.TYPE_CLASS_NUMBER;

	private Button mLeftButton;
	protected Button mButton;// 页面的主按钮

	FormView(Context context, String leftText, String title) {
		super(context);
		setOrientation(VERTICAL);
		int p = Util.getInt(context, 8);
		setPadding(p, p, p, p);
		if (leftText != null) {
			LinearLayout row = addRow();
			mLeftButton = addButton(row, leftText);
			TextView tv = new TextView(context);
			tv.setText(title);
			tv.setTextSize(18);
			// Weight 3 against the left button's weight 1 gives the title three quarters of the
			// header width.
			row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
		}
	}

	LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	EditText addEdit(ViewGroup parent, String hint, int inputType) {
		EditText edit = new EditText(getContext());
		edit.setHint(hint);
		edit.setSingleLine(true);
		edit.setInputType(inputType);
		parent.addView(edit, params(parent));
		return edit;
	}

	Button addButton(ViewGroup parent, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		parent.addView(button, params(parent));
		return button;
	}

	private LayoutParams params(ViewGroup parent) {
		// A child of the form fills the width; a child of a row gets width 0 and weight 1, so two
		// items in a row split it evenly.
		return parent == this ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
				: new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
	}

	static String text(TextView tv) {
		return tv.getText().toString().trim();
	}

	public Button getLeftButton() {
		return mLeftButton;
	}

	public void setOnButtonClick(OnClickListener l) {
		// A subclass must assign mButton before this is called; otherwise it throws
		// NullPointerException.
		mButton.setOnClickListener(l);
	}

	public void hideAllKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
