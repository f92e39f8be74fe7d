/*
 * Robolectric tests of the login dialog against StubServer, covering input checks, good and
 * refused logins, phone binding and skipping, quick login, registration, password recovery, auto
 * login and cancelling. show builds a fresh SdkDialog and LoginLayout on the activity from setUp.
 * Tests reach private views through field, wait for page switches with shows, and create server
 * accounts with account, which drives UserCallback through call. Outcomes land in success and
 * cancelled through the shared SdkCallback.
 */
package com.pelratix.account.widget.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.stub.StubServer;
import com.app.stub.Ui;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.pelratix.account.SdkCallback;
import com.pelratix.account.db.DatabaseUtil;
import com.pelratix.account.http.UserCallback;
import com.pelratix.account.model.UserTO;
import com.pelratix.account.widget.base.SdkDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginLayoutTest {
	private Activity activity;
	private SdkDialog dialog;
	private LoginLayout layout;
	/**
	 * This stays null until onSuccess, and a test that logs in twice resets it in between.
	 */
	private String success;// uid|token|userName
	private boolean cancelled;
	/**
	 * Built from nanoTime so each test gets a name not already registered on StubServer by an
	 * earlier one.
	 */
	private final String name = "user" + System.nanoTime() % 100000000;
	/**
	 * An 11-digit number made of 138 followed by the nanoTime remainder padded to eight digits, so
	 * a remainder of 42 gives 13800000042.
	 */
	private final String phone = String.format("138%08d", System.nanoTime() % 100000000);
	private final SdkCallback callback = new SdkCallback() {
		@Override
		public void onSuccess(String uid, String token, String userName) {
			success = uid + "|" + token + "|" + userName;
		}

		@Override
		public void onCancel() {
			cancelled = true;
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void show() {
		dialog = new SdkDialog(activity);
		layout = new LoginLayout(activity, dialog, callback);
		dialog.setContentView(layout);
		dialog.show();
	}

	private <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	/** Waits until the view of that class is the one shown. */
	@SuppressWarnings("unchecked")
	private <T extends View> T shows(Class<T> view) {
		// Both must hold: LoginLayout.isAniming is false and mShowingView is of the wanted class,
		// so a test only acts on a settled view.
		Ui.until(() -> !LoginLayout.isAniming && view.isInstance(field(layout, "mShowingView")));
		return (T) field(layout, "mShowingView");
	}

	private LoginView login(String user, String password) {
		LoginView lv = field(layout, "mLoginView");
		lv.setUser(user);
		lv.setPassword(password);
		lv.mButton.performClick();
		return lv;
	}

	/** An account of this test's name on the stand-in server, its phone bound when mobile is true. */
	private void account(boolean mobile) throws Exception {
		UserCallback uc = new UserCallback(activity);
		// regist creates the account with password secret1. With mobile set, the test then logs in
		// for uid and token, requests a code, reads it from StubServer.codes and verifies it,
		// which binds the phone.
		call(h -> uc.regist(name, "secret1", h));
		if (mobile) {
			JSONObject user = call(h -> uc.login(name, "secret1", h)).getJSONObject("msg");
			call(h -> uc.getCode(user.optString("uid"), phone, 12, h));
			call(h -> uc.verifyCode(user.optString("token"), phone, StubServer.codes.get(phone), 2, h));
		}
	}

	/** Saves the account on this device as a login at that time would. */
	private void saveAccount(String userName, long lastLoginTime) {
		UserTO user = new UserTO();
		user.setUserName(userName);
		user.setPassword("secret1");
		user.setLastLoginTime(lastLoginTime);
		// Saved accounts are what autoLogin and the forget-password page read, and lastLoginTime
		// decides which one is newest.
		DatabaseUtil.getInstance(activity).saveUser(user);
	}

	private JSONObject call(Consumer<JsonHttpResponseHandler> request) {
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		// Only the JSONObject onSuccess is overridden, so any other answer leaves the reference
		// empty and the wait fails after 20 seconds.
		request.accept(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				answer.set(response);
			}
		});
		Ui.until(() -> answer.get() != null);
		return answer.get();
	}

	@Test
	public void loginRefusesAnEmptyNameOrPasswordAndABadLength() {
		show();
		// The checks run in order: empty name, then empty password, then length. Passwords of 5
		// and 21 characters are both refused locally, so onCancel never fires.
		login("", "secret1");
		assertEquals("请输入用户名...", ShadowToast.getTextOfLatestToast());
		login(name, "");
		assertEquals("请输入密码...", ShadowToast.getTextOfLatestToast());
		login(name, "12345");
		assertEquals("请输入6位以上，16位以下的密码...", ShadowToast.getTextOfLatestToast());
		login(name, "123456789012345678901");
		assertEquals("请输入6位以上，16位以下的密码...", ShadowToast.getTextOfLatestToast());
		assertFalse(cancelled);
	}

	@Test
	public void aRefusedLoginShowsTheReasonAndCancels() throws Exception {
		account(true);
		show();
		login(name, "wrongpass");
		// A refused login cancels through the callback but keeps the dialog open.
		Ui.until(() -> cancelled);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aGoodLoginSavesTheAccountAndCallsOnSuccess() throws Exception {
		account(true);
		show();
		login(name, "secret1");
		Ui.until(() -> success != null);
		// The success string holds a numeric uid, then a token of hex digits and dashes, then the
		// name.
		assertTrue(success.matches("[0-9]+\\|[-0-9a-f]+\\|" + name));
		// A good login closes the dialog, shows a LoginedView toast, and stores the name in the
		// database and in the sdk_user preferences.
		assertFalse(dialog.isShowing());
		assertTrue(ShadowToast.getLatestToast().getView() instanceof LoginedView);
		assertEquals(name, DatabaseUtil.getInstance(activity).getAllUser()[0].getUserName());
		assertEquals(name, activity.getSharedPreferences("sdk_user", Context.MODE_PRIVATE).getString("userName", null));
	}

	@Test
	public void anAccountWithoutAPhoneBindsOneAfterLogin() throws Exception {
		account(false);
		show();
		login(name, "secret1");
		RegisterPhone bind = shows(RegisterPhone.class);
		View proving = field(bind, "mProving");
		// The code button starts disabled and turns on once a phone is typed, and an 11-digit
		// number that is not a valid phone is refused with a toast.
		assertFalse(proving.isEnabled());
		bind.setPhone("12345678901");
		assertTrue(proving.isEnabled());
		proving.performClick();
		assertEquals("请输入正确的手机号码...", ShadowToast.getTextOfLatestToast());
		bind.setPhone(phone);
		proving.performClick();
		Ui.until(() -> "验证码已经发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()));
		// The code StubServer issued for this phone completes the bind, which ends in onSuccess
		// and a success toast.
		bind.setCode(StubServer.codes.get(phone));
		bind.mButton.performClick();
		Ui.until(() -> success != null);
		assertTrue(success.endsWith("|" + name));
		assertTrue(ShadowToast.showedToast("绑定手机成功！"));
	}

	@Test
	public void theBindCanBeSkipped() throws Exception {
		account(false);
		show();
		login(name, "secret1");
		// Skipping the bind reports success synchronously, so no wait is needed before the check.
		shows(RegisterPhone.class).getLeftButton().performClick();
		assertTrue(success.endsWith("|" + name));
	}

	@Test
	public void quickLoginRegistersOnceThenLogsInWithTheSavedAccount() {
		show();
		LoginView lv = field(layout, "mLoginView");
		// Quick login registers a generated account whose name starts with a8 and whose password
		// equals the name, and without a phone it lands on the bind page, which is skipped here.
		lv.getFastLoginButton().performClick();
		shows(RegisterPhone.class).getLeftButton().performClick();
		String quick = lv.getUser();
		assertTrue(quick.startsWith("a8"));
		assertEquals(quick, lv.getPassword());
		assertTrue(success.endsWith("|" + quick));
		UserTO saved = DatabaseUtil.getInstance(activity).getAllUser()[0];
		assertTrue(saved.isFast());
		// Next time the saved quick account logs in.
		success = null;
		// A new dialog reuses the saved quick account instead of registering another one.
		show();
		((LoginView) field(layout, "mLoginView")).getFastLoginButton().performClick();
		shows(RegisterPhone.class).getLeftButton().performClick();
		assertTrue(success.endsWith("|" + quick));
		// The database still holds just the one quick account.
		assertEquals(1, DatabaseUtil.getInstance(activity).getAllUser().length);
	}

	@Test
	public void registerChecksNameAndPasswordThenLogsIn() {
		show();
		((View) field(field(layout, "mTitle"), "mRight")).performClick();
		// The title's mRight control switches to the registration page.
		RegisterView rv = shows(RegisterView.class);
		// Names are checked before passwords. Five characters is too short and a space is not
		// allowed, then a 5-character password or one of Chinese characters is refused.
		fill(rv, "abc12", "secret1");
		rv.mButton.performClick();
		assertEquals("请输入6位以上用户名...", ShadowToast.getTextOfLatestToast());
		fill(rv, "abc def", "secret1");
		rv.mButton.performClick();
		assertEquals("用户名只能包含数字、字母和“_”、“@”、“.”", ShadowToast.getTextOfLatestToast());
		fill(rv, name, "12345");
		rv.mButton.performClick();
		assertEquals("密码应为6-20个字符,区分大小写,不能为中文", ShadowToast.getTextOfLatestToast());
		fill(rv, name, "密码密码密码");
		rv.mButton.performClick();
		assertEquals("密码应为6-20个字符,区分大小写,不能为中文", ShadowToast.getTextOfLatestToast());
		((CheckBox) field(rv, "mBindPhone")).setChecked(false);
		// With bind-phone unticked, registration goes straight to login and onSuccess.
		fill(rv, name, "secret1");
		rv.mButton.performClick();
		Ui.until(() -> success != null);
		assertTrue(success.endsWith("|" + name));
		// The name is taken now.
		show();
		((View) field(field(layout, "mTitle"), "mRight")).performClick();
		rv = shows(RegisterView.class);
		fill(rv, name, "secret1");
		rv.mButton.performClick();
		// Registering the same name again is refused by the server, and the refusal shows as a
		// toast.
		Ui.until(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aForgottenPasswordIsResetThroughTheBoundPhone() throws Exception {
		account(true);
		// The saved account pre-fills the name on the recovery page.
		saveAccount(name, System.currentTimeMillis());
		show();
		((LoginView) field(layout, "mLoginView")).getForgetTextView().performClick();
		GetbackProving proving = shows(GetbackProving.class);
		assertEquals(name, proving.getUser());
		proving.setUser("nosuchuser");
		proving.mButton.performClick();
		// An unknown name shows the mError view together with a toast.
		Ui.until(() -> ((View) field(proving, "mError")).getVisibility() == View.VISIBLE);
		assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
		proving.setUser(name);
		proving.mButton.performClick();
		GetbackPhone getback = shows(GetbackPhone.class);
		// The phone bound by account(true) is shown on the next page.
		assertEquals(phone, getback.getPhone());
		((View) field(getback, "mProving")).performClick();
		Ui.until(() -> "验证码已经发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()));
		String code = StubServer.codes.get(phone);
		// Choosing between 111111 and 222222 guarantees a code different from the one issued.
		getback.setCode(code.equals("111111") ? "222222" : "111111");
		getback.mButton.performClick();
		Ui.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		getback.setCode(code);
		getback.mButton.performClick();
		GetbackReset reset = shows(GetbackReset.class);
		fill(reset, "newpass1", "newpass2");
		reset.mButton.performClick();
		// Two different new passwords are refused locally.
		assertEquals("两次输入不一致...", ShadowToast.getTextOfLatestToast());
		fill(reset, "newpass1", "newpass1");
		reset.mButton.performClick();
		// After the reset the login page shows pre-filled with the new password, the database copy
		// is updated, and logging in with it succeeds.
		LoginView lv = shows(LoginView.class);
		assertEquals("newpass1", lv.getPassword());
		assertEquals("newpass1", DatabaseUtil.getInstance(activity).getAllUser()[0].getPassword());
		login(name, "newpass1");
		Ui.until(() -> success != null);
	}

	@Test
	public void autoLoginLogsInWithTheNewestSavedAccount() throws Exception {
		account(true);
		UserCallback uc = new UserCallback(activity);
		call(h -> uc.regist(name + "o", "secret1", h));
		long now = System.currentTimeMillis();
		saveAccount(name + "o", now - 60000);
		// The account for name is saved a minute later than the other, so autoLogin has to pick it
		// as the newest.
		saveAccount(name, now);
		show();
		layout.autoLogin(callback);
		Ui.until(() -> success != null);
		assertTrue(success.endsWith("|" + name));
	}

	@Test
	public void changingAccountCancelsAutoLogin() throws Exception {
		account(true);
		saveAccount(name, System.currentTimeMillis());
		show();
		layout.autoLogin(callback);
		((View) field(field(layout, "mAutoLoginProgress"), "mChangeAccount")).performClick();
		// The change-account control on the auto-login progress reports onCancel at once.
		assertTrue(cancelled);
		// Real time passes and the looper is drained, so any delayed login still pending would
		// already have run.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		// The cancelled timer never started the login and its progress dialog.
		assertNull(field(layout, "mProgress"));
		assertNull(success);
	}

	@Test
	public void cancellingTheDialogBeforeLoginCallsOnCancel() {
		show();
		// Cancelling the dialog before any login reports onCancel.
		dialog.cancel();
		Ui.until(() -> cancelled);
	}

	@Test
	public void theTitleSwitchesBetweenLoginAndRegister() {
		show();
		LoginTitle title = field(layout, "mTitle");
		((View) field(title, "mRight")).performClick();
		shows(RegisterView.class);
		assertFalse(title.isLeft());
		((View) field(title, "mLeft")).performClick();
		// isLeft follows the shown tab: false on the register page and true again back on login.
		shows(LoginView.class);
		assertTrue(title.isLeft());
	}

	/** Fills the first two text fields of a view. */
	private static void fill(FormView view, String first, String second) {
		// Only direct children are scanned, stopping after two text fields: the first gets first
		// and the second gets second, and fields nested in a row are never reached.
		int n = 0;
		for (int i = 0; i < view.getChildCount() && n < 2; i++) {
			if (view.getChildAt(i) instanceof EditText) {
				((EditText) view.getChildAt(i)).setText(n++ == 0 ? first : second);
			}
		}
	}
}
