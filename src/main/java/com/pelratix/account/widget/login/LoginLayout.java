/*
 * Builds the account dialog's content as a title bar above a fixed-size frame of stacked pages:
 * login, register, phone binding and a three-step password recovery. Pages other than login are
 * created lazily the first time they are needed, and a slide animation moves between them,
 * updating the one page marked as showing. Each action checks its input, sets a busy flag, shows a
 * loading dialog and sends a request through UserCallback; the JSON reply's "code" field picks the
 * next page or a toast. The shared mUser carries account data from login or account check into
 * phone binding, recovery and the final success callback.
 */
package com.pelratix.account.widget.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelratix.account.SdkCallback;
import com.pelratix.account.db.DatabaseUtil;
import com.pelratix.account.http.HttpUtil;
import com.pelratix.account.http.UserCallback;
import com.pelratix.account.model.UserTO;
import com.pelratix.account.util.JSONUtils;
import com.pelratix.account.util.Util;
import com.pelratix.account.widget.base.SdkDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lays out the login and account pages and drives their server requests; every request handler
 * runs the next step itself, so the flow is a chain of callbacks rather than a single method.
 */
@SuppressLint("ViewConstructor")
public class LoginLayout extends FrameLayout {

	/**
	 * Gates the reset page's back button, which only moves back to the phone page while this stays
	 * false.
	 */
	private boolean mIsFromAnswer = false;
	/**
	 * Set once a login succeeds, so that later closing the dialog does not report a cancel to the
	 * caller.
	 */
	private boolean mIsLogined = false;
	/**
	 * When true, a login whose account has no bound phone leads to the phone binding page instead
	 * of finishing; registration overwrites it with the register page's check box.
	 */
	private boolean mIsCheckPhone = true;

	private GetbackPhone mGetbackPhone;
	private GetbackProving mGetbackProving;
	private GetbackReset mGetbackReset;
	private LoginView mLoginView;
	private RegisterView mRegisterView;
	private RegisterWithPhone mRegisterWithPhoneView;
	private RegisterPhone mRegisterPhoneView;

	private Context mContext;
	private int mWidth, mHeight;
	private LinearLayout mLayout;
	private RelativeLayout mGroup;
	private LoginTitle mTitle;
	private LoadingDialog mProgress;
	private AutoLoginDialog mAutoLoginProgress;
	/**
	 * The page currently visible in mGroup; both slide methods animate it out and replace it with
	 * the incoming page when the animation ends.
	 */
	private View mShowingView;
	private int mGroupHeight;

	private UserTO mUser;
	private UserCallback mUserCallback;

	/**
	 * Static, so one transition in progress blocks clicks and page changes in every instance; it
	 * is true from the start of a slide until its out-animation ends, and the constructor resets
	 * it in case an earlier instance left it set.
	 */
	public static boolean isAniming = false;

	/**
	 * Busy flags, one per request kind: each is set just before its request is sent and cleared in
	 * both the success and the failure handler, so a second click while a request is pending is
	 * ignored.
	 */
	private boolean mIsLogining = false;
	private boolean mIsProvingUsering = false;
	private boolean mIsRegistering = false;
	private boolean mIsProvingGetbackPhoneCoding = false;
	private boolean mIsResetPasswording = false;
	private boolean mIsGetbackCoding = false;
	private boolean mGetCoding = false;
	private boolean mProvingCoding = false;

	private SdkDialog mDialog;
	private SdkCallback mCallback;
	/**
	 * Holds the phone number to which a verification code was last sent successfully; recovery
	 * verification sends this number, and the phone binding page is prefilled with it.
	 */
	private String mPhone = "";// 找回密码用\绑定手机用

	/**
	 * Builds the title and the frame and creates only the login page; all other pages wait for
	 * their first use.
	 */
	public LoginLayout(Context context, SdkDialog dialog, SdkCallback callback) {
		super(context);
		isAniming = false;
		mContext = context;
		mDialog = dialog;
		mCallback = callback;
		// Sizes come from Util.getInt with fixed inputs; the frame row is mGroupHeight + 10 tall
		// and the page area inside it mGroupHeight, so pages are 10 shorter than the row.
		mWidth = Util.getInt(mContext, 460);
		mHeight = Util.getInt(mContext, 310);
		mGroupHeight = Util.getInt(mContext, 250) - 10;
		initLayout();
		initTitle();
		initGroup();
		initLoginView();
		// Closing the dialog counts as a cancel for the caller only if no login has succeeded yet.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (!mIsLogined && mCallback != null) {
					mCallback.onCancel();
				}
			}
		});
		// The login page starts as the showing page, so the first slide animates it out.
		mShowingView = mLoginView;
		mUserCallback = new UserCallback(mContext);
	}

	private void initLayout() {
		mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp = new LayoutParams(mWidth, mHeight);
		mLayout.setLayoutParams(lp);
		addView(mLayout);
	}

	private void initTitle() {
		mTitle = new LoginTitle(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(lp);

		// The left title button goes back to login only when the title is not already in its left
		// state, and the right one opens registration only when it is; this keeps a repeated tap
		// on the current tab from sliding the same page in again.
		mTitle.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming && !mTitle.isLeft()) {
					mTitle.refresh(true);
					toLoginView(false);
				}
			}
		});
		mTitle.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming && mTitle.isLeft()) {
					mTitle.refresh(false);
					toRegisterView();
				}
			}
		});
		mLayout.addView(mTitle);
	}

	/**
	 * Wraps the page area in a centred, background-drawn row 4 narrower and 10 shorter than the
	 * row itself, so a border of the background shows around the pages.
	 */
	private void initGroup() {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams sdkFrameLP = new LinearLayout.LayoutParams(mWidth, mGroupHeight + 10);
		layout.setLayoutParams(sdkFrameLP);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(Util.getDrawableId(mContext, "a8_login_group"));
		mGroup = new RelativeLayout(mContext);
		LinearLayout.LayoutParams gLP = new LinearLayout.LayoutParams(mWidth - 4, mGroupHeight);
		mGroup.setLayoutParams(gLP);
		mLayout.addView(layout);
		layout.addView(mGroup);
	}

	/**
	 * Creates the login page and wires its buttons to normal login, quick login and the start of
	 * password recovery; every handler does nothing during a slide.
	 */
	private void initLoginView() {
		mLoginView = new LoginView(mContext);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHeight);
		mLoginView.setLayoutParams(gLP);
		mGroup.addView(mLoginView);
		mLoginView.setOnButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming)
					login(false);
			}
		});
		mLoginView.getFastLoginButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAniming) {
					loginFast();
				}
			}
		});
		mLoginView.getForgetTextView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recovery is only opened while the login page is actually visible, not hidden
				// behind another page.
				if (!isAniming && mLoginView.getVisibility() != View.GONE)
					toGetbackProving(false);
			}
		});

		mLoginView.getUserEditText().setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (isAniming) {
					return false;
				}
				// In landscape, Enter in the user field moves focus to the password field;
				// returning false still lets the field process the key as usual.
				if (keyCode == KeyEvent.KEYCODE_ENTER && !Util.isPortrait(mContext)) {
					mLoginView.getPasswordEditText().requestFocus();
				}
				return false;
			}
		});
	}

	/**
	 * Creates the registration page hidden, so it appears only when a slide makes it visible.
	 */
	private void initRegisterView() {
		mRegisterView = new RegisterView(mContext);
		mRegisterView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHeight);
		mRegisterView.setLayoutParams(gLP);
		mGroup.addView(mRegisterView);
		mRegisterView.setOnRegisterListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming)
					register();
			}
		});
	}

	/**
	 * Creates the phone registration page hidden; its text link leads to the plain registration
	 * page.
	 */
	private void initRegisterWithPhoneView() {
		mRegisterWithPhoneView = new RegisterWithPhone(mContext);
		mRegisterWithPhoneView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHeight);
		mRegisterWithPhoneView.setLayoutParams(gLP);
		mGroup.addView(mRegisterWithPhoneView);
		mRegisterWithPhoneView.setOnButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAniming) {

				}
			}
		});
		mRegisterWithPhoneView.getTextDown().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toRegisterView();
			}
		});
	}

	/**
	 * Creates the phone binding page shown after a login whose account has no bound phone; it is
	 * added visible and relies on the slide to place it.
	 */
	private void initRegisterPhoneView() {
		mRegisterPhoneView = new RegisterPhone(mContext);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHeight);
		mRegisterPhoneView.setLayoutParams(gLP);
		mGroup.addView(mRegisterPhoneView);
		mRegisterPhoneView.getPhoneEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The send-code button is enabled whenever the number field is not empty; the number's
			// format is only checked by getCode when the button is pressed.
			@Override
			public void afterTextChanged(Editable s) {
				String phone = mRegisterPhoneView.getPhone();
				if (phone != null && phone.length() > 0) {
					mRegisterPhoneView.setProvingAble(true);
				} else {
					mRegisterPhoneView.setProvingAble(false);
				}
			}
		});

		// Skipping the binding is allowed only after a login has succeeded, and finishes the login
		// as if the phone step were done.
		mRegisterPhoneView.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming && mIsLogined) {
					onLogined();
				}
			}
		});

		mRegisterPhoneView.setProvingListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming)
					getCode();
			}
		});

		mRegisterPhoneView.setOnButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming)
					provingCode();
			}
		});

	}

	/**
	 * Creates the first recovery page, which asks for the account name; its back button hides it
	 * before sliding back to login.
	 */
	private void initGetbackProving() {
		mGetbackProving = new GetbackProving(mContext);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHeight);
		mGetbackProving.setLayoutParams(gLP);
		mGroup.addView(mGetbackProving);
		mGetbackProving.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming) {
					mGetbackProving.setVisibility(View.GONE);
					toLoginView(true);
				}
			}
		});
		// Blocks empty names and runs the network check before calling provingUser, which does the
		// server check and moves on.
		mGetbackProving.setOnButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAniming)
					return;
				if (!Util.checkNet(mContext))
					return;
				String user = mGetbackProving.getUser();
				if (TextUtils.isEmpty(user)) {
					Util.showToast(mContext, "请输入账户名...");
					return;
				}
				provingUser(user);
			}
		});
	}

	/**
	 * Creates the second recovery page, where a code is sent to the account's phone and then
	 * checked.
	 */
	private void initGetbackPhone() {
		mGetbackPhone = new GetbackPhone(mContext);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHeight);
		mGetbackPhone.setLayoutParams(gLP);
		mGroup.addView(mGetbackPhone);
		mGetbackPhone.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming) {
					toGetbackProving(true);
					mGetbackPhone.hideAllKeyboard();
				}
			}
		});

		mGetbackPhone.getPhoneEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = mGetbackPhone.getPhone();
				// Unlike the binding page, the send-code button here is enabled only for exactly
				// 11 characters, e.g. 10 digits keep it disabled.
				if (phone != null && phone.length() == 11) {
					mGetbackPhone.setProvingAble(true);
				} else {
					mGetbackPhone.setProvingAble(false);
				}
			}
		});

		mGetbackPhone.setProvingListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming)
					getGetbackCode();
			}
		});

		mGetbackPhone.setOnButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming)
					provingGetbackPhoneCode();
			}
		});
	}

	/**
	 * Creates the last recovery page, where the new password is entered twice.
	 */
	private void initGetbackReset() {
		mGetbackReset = new GetbackReset(mContext);
		RelativeLayout.LayoutParams gLP = new RelativeLayout.LayoutParams(mWidth, mGroupHeight);
		mGetbackReset.setLayoutParams(gLP);
		mGroup.addView(mGetbackReset);
		mGetbackReset.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming && !mIsFromAnswer) {
					toGetbackPhone(true);
				}
			}
		});
		mGetbackReset.setOnButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAniming)
					resetPassword();
			}
		});
	}

	/**
	 * Returns to the login page; isBack picks the slide direction, true sliding it in from the
	 * right-side animation used for going back.
	 */
	private void toLoginView(boolean isBack) {
		if (!isAniming) {
			mTitle.refresh(true);
			mLoginView.hideUsers(false);
			if (isBack)
				showRightInAnim(mLoginView);
			else
				showLeftInAnim(mLoginView);
		}
	}

	/**
	 * Requires mUser to be set, which provingUser does before calling this; the phone field is
	 * filled with the account's mobile from that reply.
	 */
	private void toGetbackPhone(boolean isBack) {
		if (!isAniming) {
			if (mGetbackPhone == null)
				initGetbackPhone();
			mGetbackPhone.setPhone(mUser.getMobile());
			if (isBack)
				showRightInAnim(mGetbackPhone);
			else
				showLeftInAnim(mGetbackPhone);
		}
	}

	/**
	 * Passes the name currently typed on the login page into the recovery page, so the user need
	 * not enter it again.
	 */
	private void toGetbackProving(boolean isBack) {
		if (!isAniming) {
			if (mGetbackProving == null)
				initGetbackProving();
			mGetbackProving.setUser(mLoginView.getUser());
			mGetbackProving.onShow();
			if (isBack)
				showRightInAnim(mGetbackProving);
			else
				showLeftInAnim(mGetbackProving);
		}
	}

	/**
	 * Reached only after the recovery code is accepted by provingGetbackPhoneCode.
	 */
	private void toGetbackReset(boolean isBack) {
		if (!isAniming) {
			if (mGetbackReset == null)
				initGetbackReset();
			mGetbackReset.onShow();
			if (isBack)
				showRightInAnim(mGetbackReset);
			else
				showLeftInAnim(mGetbackReset);
		}
	}

	/**
	 * Unlike the other page changes, registration always slides in with the right-side animation.
	 */
	private void toRegisterView() {
		if (isAniming)
			return;
		mTitle.refresh(false);
		if (mRegisterView == null)
			initRegisterView();
		showRightInAnim(mRegisterView);
	}

	private void toRegisterWithPhoneView() {
		if (isAniming)
			return;
		mTitle.refresh(false);
		if (mRegisterWithPhoneView == null)
			initRegisterWithPhoneView();
		showRightInAnim(mRegisterWithPhoneView);
	}

	/**
	 * Entered from onLoginSucceed; it re-enables the phone check, clears any old code and prefills
	 * the last number a code was sent to.
	 */
	private void toRegisterPhoneView() {
		if (isAniming)
			return;
		if (mRegisterPhoneView == null)
			initRegisterPhoneView();
		mIsCheckPhone = true;
		mRegisterPhoneView.setCode("");
		mRegisterPhoneView.setPhone(mPhone);
		showRightInAnim(mRegisterPhoneView);
	}

	/**
	 * Shows or updates the plain loading dialog, creating it once and reusing it; nothing is shown
	 * while a slide runs, although the caller's request still goes out.
	 */
	private void showProgress(String msg) {
		if (isAniming)
			return;
		if (mProgress == null) {
			mProgress = new LoadingDialog(mContext);
		}
		mProgress.setText(msg);
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
	}

	/**
	 * Closes whichever of the two loading dialogs is open; every request handler calls it first,
	 * so it must tolerate neither being shown.
	 */
	public void dissmissProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}

		if (mAutoLoginProgress != null && mAutoLoginProgress.isShowing()) {
			mAutoLoginProgress.dismiss();
		}
	}

	/**
	 * Same as the one-argument form but for the auto-login dialog, which offers a change-account
	 * action; isAutoLogin only selects this overload.
	 */
	private void showProgress(String msg, boolean isAutoLogin) {
		if (isAniming)
			return;
		if (mAutoLoginProgress == null) {
			mAutoLoginProgress = new AutoLoginDialog(mContext);
		}
		mAutoLoginProgress.setText(msg);
		if (!mAutoLoginProgress.isShowing()) {
			mAutoLoginProgress.show();
		}
	}

	/**
	 * Slides the incoming page in from the left while the current page leaves to the right, both
	 * over 200 ms; the distance is mWidth - 2 so each page moves its full width, e.g. a width of
	 * 460 moves 458 pixels.
	 */
	private void showLeftInAnim(final View inView) {
		if (!isAniming) {
			isAniming = true;
			Animation in = new TranslateAnimation(-(mWidth - 2), 0, 0, 0);
			in.setDuration(200);
			Animation out = new TranslateAnimation(0, mWidth - 2, 0, 0);
			out.setDuration(200);
			out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only after the out-animation ends is the old page hidden and the new one
					// recorded as showing; clearing isAniming here re-enables all clicks.
					mShowingView.setVisibility(View.GONE);
					mShowingView = inView;
					isAniming = false;
				}
			});
			inView.startAnimation(in);
			inView.setVisibility(View.VISIBLE);
			mShowingView.startAnimation(out);
		}
	}

	/**
	 * Mirror of showLeftInAnim: the new page enters from the right and the old one leaves to the
	 * left.
	 */
	private void showRightInAnim(final View inView) {
		if (!isAniming) {
			// Opens the dialog if it is closed, so a page change started from a background login
			// flow still becomes visible.
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
			isAniming = true;
			Animation in = new TranslateAnimation(mWidth - 2, 0, 0, 0);
			in.setDuration(200);
			Animation out = new TranslateAnimation(0, -(mWidth - 2), 0, 0);
			out.setDuration(200);
			out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mShowingView.setVisibility(View.GONE);
					mShowingView = inView;
					isAniming = false;
				}
			});
			inView.startAnimation(in);
			inView.setVisibility(View.VISIBLE);
			mShowingView.startAnimation(out);
		}
	}

	/**
	 * Validates the login form and sends the login request; isFast is copied into the returned
	 * user so quick-login accounts stay marked.
	 */
	private void login(final boolean isFast) {
		if (isAniming || mIsLogining)
			return;
		final String user = mLoginView.getUser();
		final String password = mLoginView.getPassword();
		if (TextUtils.isEmpty(user)) {
			Util.showToast(mContext, "请输入用户名...");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			Util.showToast(mContext, "请输入密码...");
			return;
		}

		// Accepts 6 to 20 characters inclusive, e.g. a 5-character password is rejected and a
		// 20-character one passes.
		if (password.length() < 6 || password.length() > 20) {
			Util.showToast(mContext, "请输入6位以上，16位以下的密码...");
			return;
		}
		// Set before the request so that a second tap, or loginFast, is ignored until a handler
		// clears it.
		mIsLogining = true;
		showProgress("正在登录，请稍候...");

		mUserCallback.login(user, password, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dissmissProgress();
				try {
					// Codes 100 and 99 both mean success and both parse the user from the "msg"
					// string; they differ only in marking the phone as bound (100) or not (99),
					// which decides in onLoginSucceed whether the binding page follows.
					if (response.getInt("code") == 100) { // 用户登录状态100
						mUser = JSONUtils.fromJson(response.getString("msg"), UserTO.class);
						mUser.setFast(isFast);
						mUser.setBindMobile(true);
						onLoginSucceed(mUser, true);
					} else if (response.getInt("code") == 99) { // 用户登录状态99
						mUser = JSONUtils.fromJson(response.getString("msg"), UserTO.class);
						mUser.setFast(isFast);
						mUser.setBindMobile(false);
						onLoginSucceed(mUser, true);
					} else {
						if (!TextUtils.isEmpty(response.getString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, "很抱歉，登录失败...");
						}
						// Any other code, a malformed reply or a network failure is also reported
						// to the caller as a cancel, after a toast with the server's "desc" or a
						// default text.
						if (mCallback != null) {
							mCallback.onCancel();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.showToast(mContext, "很抱歉，登录失败...");
					if (mCallback != null) {
						mCallback.onCancel();
					}
				}
				mIsLogining = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "很抱歉，登录失败...");
				if (mCallback != null) {
					mCallback.onCancel();
				}
				mIsLogining = false;
			}
		});
	}

	/**
	 * Waits 3 seconds with the auto-login dialog open, then logs in with whatever the login page
	 * holds and reports failures to the given callback instead of mCallback; successes still go
	 * through onLoginSucceed and therefore mCallback.
	 */
	public void autoLogin(final SdkCallback callback) {
		// Creates mAutoLoginProgress, which the change-account listener below is attached to.
		showProgress("正在自动登录，请稍候...", true);
		final String user = mLoginView.getUser();
		final String password = mLoginView.getPassword();
		// The handler is built on the calling thread's looper, so the timer thread's message
		// brings the login back to that thread; it swaps the auto-login dialog for the plain
		// loading dialog before the request.
		final Handler autoLoginHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				dissmissProgress();
				showProgress("正在自动登录，请稍候...");
				mUserCallback.login(user, password, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						dissmissProgress();
						try {
							if (response.getInt("code") == 100) { // 用户登录状态100
								mUser = JSONUtils.fromJson(response.getString("msg"), UserTO.class);
								mUser.setFast(false);
								mUser.setBindMobile(true);
								onLoginSucceed(mUser, true);
							} else if (response.getInt("code") == 99) { // 用户登录状态99
								mUser = JSONUtils.fromJson(response.getString("msg"), UserTO.class);
								mUser.setFast(false);
								mUser.setBindMobile(false);
								onLoginSucceed(mUser, true);
							} else {
								if (!TextUtils.isEmpty(response.getString("desc"))) {
									Util.showToast(mContext, response.getString("desc"));
								} else {
									Util.showToast(mContext, "很抱歉，登录失败...");
								}
								if (callback != null) {
									callback.onCancel();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Util.showToast(mContext, "很抱歉，登录失败...");
							if (callback != null) {
								callback.onCancel();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						dissmissProgress();
						Util.showToast(mContext, "很抱歉，登录失败...");
						if (callback != null) {
							callback.onCancel();
						}
					}
				});
				return false;
			}
		});
		// The timer cancels itself after its single run, so the thread ends once the message is
		// sent.
		final Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				autoLoginHandler.sendMessage(message);
				timer.cancel();
			}
		};
		timer.schedule(task, 3000);

		// Change account aborts the flow: it closes the dialogs, cancels pending HTTP requests
		// through HttpUtil, reports a cancel and stops the timer so no delayed login follows.
		mAutoLoginProgress.setChangeAccountListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dissmissProgress();
				HttpUtil.cancel(mContext, true);
				if (callback != null) {
					callback.onCancel();
				}
				if (timer != null) {
					timer.cancel();
				}
				if (task != null) {
					task.cancel();
				}
			}
		});
	}

	/**
	 * Common success path for every login: it marks the instance logged in, stores the user and
	 * then either opens phone binding or finishes; hasInfo false always finishes.
	 */
	private void onLoginSucceed(UserTO user, boolean hasInfo) {
		mIsLogined = true;
		// The password is taken from the login page, not from the reply, so the stored user keeps
		// what was typed.
		user.setPassword(mLoginView.getPassword());
		user.setLastLoginTime(System.currentTimeMillis());
		Util.saveUser(mContext, user);
		// Util.saveUser runs on every success, while the database copy used for the account list
		// and quick login is kept only when the save box is checked.
		if (mLoginView.isSaveUser()) {
			DatabaseUtil.getInstance(mContext).saveUser(user);
		}
		if (hasInfo) {
			// A user whose phone is unbound is sent to binding only while mIsCheckPhone is true;
			// otherwise login finishes.
			if (mIsCheckPhone && !user.isBindMobile()) {
				toRegisterPhoneView();
			} else {
				onLogined();
			}
		} else {
			onLogined();
		}
		mIsLogining = false;
	}

	/**
	 * Finishes a login: welcomes the user by nickname, or user name when the nickname is empty, in
	 * a long top toast, closes the dialog and passes uid, token and user name from mUser to the
	 * caller.
	 */
	private void onLogined() {
		String name = mUser.getNickName();
		if (TextUtils.isEmpty(name)) {
			name = mUser.getUserName();
		}
		Toast toast = new Toast(mContext);
		View view = new LoginedView(mContext, name + "，欢迎回来。");
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, Util.getInt(mContext, 24));
		mDialog.dismiss();
		toast.show();
		if (mCallback != null) {
			mCallback.onSuccess(mUser.getUid(), mUser.getToken(), mUser.getUserName());
		}
	}

	/**
	 * Reuses the first stored account marked as fast by filling the form and running a normal
	 * login; only when none exists does it register a new account.
	 */
	private void loginFast() {
		if (isAniming || mIsLogining)
			return;
		UserTO[] users = DatabaseUtil.getInstance(mContext).getAllUser();
		if (users != null) {
			for (UserTO user : users) {
				if (user.isFast()) {
					mLoginView.setUser(user.getUserName());
					mLoginView.setPassword(user.getPassword());
					login(true);
					return;
				}
			}
		}

		mIsLogining = true;
		// The new name is "a8" plus the last seven digits of the clock in milliseconds, with
		// leading zeros dropped by the number conversion, e.g. 1234560012345 gives 0012345, which
		// becomes "a812345"; the same string is sent as the password.
		final String user = "a8" + Long.toString(System.currentTimeMillis() % 10000000);
		showProgress("正在注册，请稍候...");

		mUserCallback.fastRegist(user, user, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dissmissProgress();
				try {
					// On 100 the new account is saved as fast, both fields are filled with the
					// name, the account is shown in a long toast and login follows 2 seconds
					// later.
					if (response.getInt("code") == 100) { // 注册成功
						mUser = JSONUtils.fromJson(response.getString("msg"), UserTO.class);
						mUser.setFast(true);
						DatabaseUtil.getInstance(mContext).saveUser(mUser);
						mLoginView.refresh();
						mLoginView.setIsSaveUser(true);
						mLoginView.setUser(mUser.getUserName());
						mLoginView.setPassword(mUser.getUserName());
						mLoginView.getSdkCheckbox().setChecked(true);
						Util.showToastLong(mContext, "已注册了一个账号，账号密码均为：\n" + user);
						// Must be cleared before the delayed login, because login returns at once
						// while mIsLogining is true.
						mIsLogining = false;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								login(true);
							}
						}, 2000);
					} else if (response.getInt("code") == 99) {
						mUser = JSONUtils.fromJson(response.getString("msg"), UserTO.class);
						mUser.setFast(true);
						DatabaseUtil.getInstance(mContext).saveUser(mUser);
						mLoginView.refresh();
						mLoginView.setIsSaveUser(true);
						mLoginView.setUser(mUser.getUserName());
						mLoginView.getSdkCheckbox().setChecked(true);
						mIsLogining = false;
					} else {
						Util.showToast(mContext, "很抱歉，注册失败，请重试一次...");
						mIsLogining = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mIsLogining = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "很抱歉，登录失败...");
				mIsLogining = false;
			}
		});
	}

	/**
	 * Checks the registration form, registers, and on success copies the account into the login
	 * page and logs in straight away.
	 */
	private void register() {
		if (isAniming || mIsRegistering || !Util.checkNet(mContext))
			return;
		String user = mRegisterView.getUser();
		String password = mRegisterView.getPassword();

		if (TextUtils.isEmpty(user)) {
			Util.showToast(mContext, "请输入用户名...");
			return;
		}

		// Together with the pattern's upper bound this allows 6 to 20 characters; the pattern's
		// lower bound of 2 is never reached because shorter names stop here.
		if (user.length() < 6) {
			Util.showToast(mContext, "请输入6位以上用户名...");
			return;
		}

		// Only letters, digits, underscore, dot and @ are allowed, e.g. "user-01" fails because of
		// the hyphen.
		if (!user.matches("^[A-Za-z0-9_.@]{2,20}$")) {
			Util.showToastLong(mContext, "用户名只能包含数字、字母和“_”、“@”、“.”");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			Util.showToast(mContext, "请输入密码...");
			return;
		}

		if (password.length() < 6 || password.length() > 20) {
			Util.showToast(mContext, "密码应为6-20个字符,区分大小写,不能为中文");
			return;
		}
		// Rejects a password containing any character from the CJK unified ideographs range U+4E00
		// to U+9FA5, even one.
		if (!password.matches("^[^\u4e00-\u9fa5]+$")) {
			Util.showToast(mContext, "密码应为6-20个字符,区分大小写,不能为中文");
			return;
		}
		if (!Util.checkNet(mContext))
			return;
		mIsRegistering = true;
		showProgress("正在注册，请稍候...");
		mUserCallback.regist(user, password, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 100) { // 注册成功
						Util.showToast(mContext, "恭喜您，注册成功！");
						mUser = JSONUtils.fromJson(response.getString("msg"), UserTO.class);
						mUser.setPassword(mRegisterView.getPassword());
						mLoginView.setUser(mUser.getUserName());
						mLoginView.setPassword(mUser.getPassword());
						mLoginView.setIsSaveUser(true);
						mLoginView.hideUsers();
						// The register page's check box decides whether the login that follows
						// asks for phone binding.
						mIsCheckPhone = mRegisterView.isChecked();
						// The loading dialog is left open on this path; login reuses it for its
						// own message and its handlers close it.
						login(false);
					} else {
						if (!TextUtils.isEmpty(response.getString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, "很抱歉，注册失败...");
						}
						dissmissProgress();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mIsRegistering = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "很抱歉，注册失败...");
				mIsRegistering = false;
			}
		});
	}

	/**
	 * Asks the server about the account named on the first recovery page and moves to the phone
	 * step when the account has a mobile number.
	 */
	private void provingUser(final String user) {
		if (isAniming || mIsProvingUsering)
			return;
		mIsProvingUsering = true;
		showProgress("验证账号，请稍候...");

		mUserCallback.verifyUser(user, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dissmissProgress();
				try {
					// Either success code is accepted; the reply's question, mobile and uid are
					// merged into an existing mUser, or the parsed user becomes mUser when none
					// exists yet.
					if (response.getInt("code") == 100 || response.getInt("code") == 99) { // 验证成功
						UserTO to = JSONUtils.fromJson(response.getString("msg"), UserTO.class);
						if (mUser != null) {
							mUser.setQuestion(to.getQuestion());
							mUser.setMobile(to.getMobile());
							mUser.setUid(to.getUid());
						} else {
							mUser = to;
						}
						// The typed name is stored too, because resetPassword later refills the
						// login page with mUser's user name.
						mUser.setUserName(user);
						mGetbackProving.hideKeyboard();
						// An account without a mobile number cannot go further, so the page is
						// told of the error with no message.
						if (!TextUtils.isEmpty(mUser.getMobile())) {
							toGetbackPhone(false);
						} else
							mGetbackProving.onError(null);
					} else {
						if (!TextUtils.isEmpty(response.getString("desc"))) {
							mGetbackProving.hideKeyboard();
							mGetbackProving.onError(response.getString("desc"));
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, "验证失败，请重新输入账户...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mIsProvingUsering = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "验证失败，请重新输入账户....");
				mIsProvingUsering = false;
			}
		});
	}

	/**
	 * Sends a binding code to the number on the binding page; mUser's uid identifies the account,
	 * so a login must have set mUser first.
	 */
	private void getCode() {
		if (isAniming || mGetCoding)
			return;
		final String phone = mRegisterPhoneView.getPhone();
		if (TextUtils.isEmpty(phone)) {
			Util.showToast(mContext, "请输入手机号码...");
			return;
		}
		if (!Util.isPhone(phone)) {
			Util.showToast(mContext, "请输入正确的手机号码...");
			return;
		}
		mGetCoding = true;
		showProgress("正在发送验证码，请稍候...");
		// The number 12 is passed unchanged as the request kind; recovery uses 13 for the same
		// call.
		mUserCallback.getCode(mUser.getUid(), phone, 12, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dissmissProgress();
				try {
					if (response.getInt("code") == 100) { // 验证码已发送
						Util.showToast(mContext, "验证码已经发送，请注意查收。");
						// The number is remembered only after the server accepts it, so a failed
						// send keeps the previous mPhone.
						mPhone = phone;
					} else {
						if (!TextUtils.isEmpty(response.getString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mGetCoding = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
				mGetCoding = false;
			}
		});
	}

	/**
	 * Binds the phone by sending the token, the number currently in the field and the code;
	 * success finishes the login through onLogined.
	 */
	private void provingCode() {
		if (isAniming || mProvingCoding)
			return;
		String code = mRegisterPhoneView.getCode();
		String phone = mRegisterPhoneView.getPhone();
		if (TextUtils.isEmpty(code)) {
			Util.showToast(mContext, "请输入验证码...");
			return;
		}
		// The code must be exactly six digits, e.g. "12345a" or "12345" are rejected.
		if (!code.matches("^[0-9]{6}$")) {
			Util.showToastLong(mContext, "请输入六位数字...");
			return;
		}
		mProvingCoding = true;
		showProgress("正在绑定手机，请稍候...");
		mUserCallback.verifyCode(mUser.getToken(), phone, code, 2, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dissmissProgress();
				try {
					if (response.getInt("code") == 100) { // 验证码正确
						Util.showToast(mContext, "绑定手机成功！");
						onLogined();
					} else {
						if (!TextUtils.isEmpty(response.getString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, "很抱歉，绑定失败，请重试一次...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mProvingCoding = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "很抱歉，绑定失败，请重试一次...");
				mProvingCoding = false;
			}
		});
	}

	/**
	 * Sends a recovery code to the number on the phone page, identified by mUser's uid from
	 * provingUser.
	 */
	private void getGetbackCode() {
		if (isAniming || mIsGetbackCoding)
			return;
		final String phone = mGetbackPhone.getPhone();
		if (TextUtils.isEmpty(phone)) {
			Util.showToast(mContext, "请输入手机号码...");
			return;
		}
		if (!Util.isPhone(phone)) {
			Util.showToast(mContext, "请输入正确的手机号码... ");
			return;
		}
		mIsGetbackCoding = true;
		Util.showToast(mContext, "正在发送验证码，请稍候...");
		mUserCallback.getCode(mUser.getUid(), phone, 13, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dissmissProgress();
				try {
					if (response.getInt("code") == 100) { // 验证码已发送
						Util.showToast(mContext, "验证码已经发送，请注意查收。");
						mPhone = phone;
					} else {
						if (!TextUtils.isEmpty(response.getString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mIsGetbackCoding = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
				mIsGetbackCoding = false;
			}
		});
	}

	/**
	 * Checks the recovery code against mPhone, the number the code was sent to, rather than the
	 * field's current text; a match opens the reset page.
	 */
	private void provingGetbackPhoneCode() {
		if (isAniming || mIsProvingGetbackPhoneCoding)
			return;
		String code = mGetbackPhone.getCode();
		if (TextUtils.isEmpty(code)) {
			Util.showToast(mContext, "请输入验证码...");
			return;
		}
		// Only the length is checked here, so six characters of any kind go to the server.
		if (code.length() != 6) {
			Util.showToast(mContext, "请输入6位数字...");
			return;
		}
		mIsProvingGetbackPhoneCoding = true;
		showProgress("正在验证，请稍候...");
		mUserCallback.verifyBackCode(mUser.getUid(), mPhone, code, 14, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dissmissProgress();
				try {
					if (response.getInt("code") == 100) { // 验证成功
						toGetbackReset(false);
					} else {
						if (!TextUtils.isEmpty(response.getString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, "很抱歉，验证失败，请重试一次...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mIsProvingGetbackPhoneCoding = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "很抱歉，验证失败，请重试一次...");
				mIsProvingGetbackPhoneCoding = false;
			}
		});
	}

	/**
	 * Sets a new password for mUser's uid after both entries match, then returns to login with the
	 * new credentials filled in.
	 */
	private void resetPassword() {
		if (isAniming || mIsResetPasswording)
			return;
		final String p1 = mGetbackReset.getPassword();
		final String p2 = mGetbackReset.getPasswordReset();
		if (TextUtils.isEmpty(p1)) {
			Util.showToast(mContext, "请输入密码...");
			return;
		}
		if (p1.length() < 6) {
			Util.showToast(mContext, "请输入6位以上密码...");
			return;
		}
		// The second entry must be non-empty and equal to the first exactly, including case.
		if (TextUtils.isEmpty(p2) || !p2.equals(p1)) {
			Util.showToast(mContext, "两次输入不一致...");
			return;
		}
		mIsResetPasswording = true;
		showProgress("正在重置，请稍候...");

		mUserCallback.resetPassword(mUser.getUid(), p1, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dissmissProgress();
				try {
					if (response.getInt("code") == 100) { // 重置成功
						Util.showToast(mContext, "重置成功！");
						mLoginView.setUser(mUser.getUserName());
						mLoginView.setPassword(p1);
						mGetbackReset.hideAllKeyboard();
						// The stored copy for this account name is updated too, so quick or saved
						// logins use the new password.
						DatabaseUtil.getInstance(mContext).updateUserPassword(mUser.getUserName(), p1);
						mLoginView.refresh();
						// The back animation is used, sliding the login page in as when returning
						// with the back button.
						toLoginView(true);
					} else {
						if (!TextUtils.isEmpty(response.getString("desc"))) {
							Util.showToast(mContext, response.getString("desc"));
						} else {
							Util.showToast(mContext, "重置失败，请重试一次...");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mIsResetPasswording = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dissmissProgress();
				Util.showToast(mContext, "重置失败，请重试一次...");
				mIsResetPasswording = false;
			}
		});
	}
}
