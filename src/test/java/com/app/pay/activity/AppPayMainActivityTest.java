/*
 * Robolectric tests of the payment activity against StubServer, covering opening, amount rules,
 * card checks, paid and unpaid orders on each pay page, the plug-in's answer codes, the order list
 * and leaving. setUp sets the static payCallback, open starts the activity with a PaymentInfo, and
 * page picks a menu entry before a test fills fields and submits. Answers arrive off the main
 * thread, so every wait goes through Ui.until, which runs the looper. code and result hold the
 * last callback, and StubServer.saves shows what the activity sent.
 */
package com.app.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pay.action.PayItem;
import com.app.pay.action.PaymentInfo;
import com.app.pay.action.ResourceUtil;
import com.app.pay.core.ApiCallback;
import com.app.stub.StubServer;
import com.app.stub.Ui;
import com.mokredit.payment.MktPayment;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppPayMainActivityTest {
	/**
	 * This stays null until the activity reports a result, and tests wait for it to become
	 * non-null.
	 */
	private Integer code;
	/**
	 * Holds the callback message parsed as JSON, with fields such as amount, desc and tradeNo.
	 */
	private JSONObject result;
	private AppPayMainActivity activity;
	/**
	 * Unique to each test instance because StubServer.saves is static and outlives a test, so
	 * matching on this account keeps other tests' records out.
	 */
	private String account = "player" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Every test starts with orders answered as unpaid, and paidOn and a few tests switch this
		// on.
		StubServer.paid = false;
		AppPayMainActivity.payCallback = new ApiCallback() {
			@Override
			public void onFinished(int c, String message) {
				code = c;
				try {
					result = new JSONObject(message);
				} catch (Exception e) {
					// A message that is not JSON becomes an assertion error instead of leaving the
					// previous result in place.
					throw new AssertionError(e);
				}
			}
		};
	}

	/** Starts the activity as a game does and waits for the pay list. */
	private void open(String price, String exchangeRate) {
		PaymentInfo info = new PaymentInfo();
		info.payId = "1";
		info.price = price;
		info.ware = "金币";
		info.gameName = "测试游戏";
		info.accounts = account;
		info.exchangeRate = exchangeRate;
		// goldName is set only when an exchange rate is given and stays null otherwise.
		info.goldName = exchangeRate == null ? null : "金币";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPayMainActivity.class).putExtra("payInfo", info);
		activity = Robolectric.buildActivity(AppPayMainActivity.class, intent).setup().get();
		// Opening counts as done only once the menu holds its nine entries, and tests number those
		// entries 1 to 9.
		Ui.until(() -> menu().getCount() == 9);
	}

	private <T extends View> T view(String name) {
		return activity.findViewById(ResourceUtil.getId(activity, name));
	}

	private ListView menu() {
		return view("list_menu");
	}

	/** Picks the menu entry and returns the page it shows. */
	private View page(int menuId) {
		LinearLayout content = view("ly_content");
		// The current page is remembered so the wait can tell when the click has replaced it.
		View before = content.getChildAt(0);
		// menuId counts from 1 while list positions count from 0, so entry 1 is position 0.
		menu().performItemClick(null, menuId - 1, menuId - 1);
		Ui.until(() -> content.getChildAt(0) != before);
		return content.getChildAt(0);
	}

	/** Picks a card denomination and waits until the page has taken it. */
	private void deno(View page, int menuId, int position) {
		((Spinner) in(page, "card_deno")).setSelection(position);
		// payItemList holds one PayItem per menu entry. The looper runs until the entry's card
		// denomination equals the picked spinner value, so a later submit sees the new choice.
		List<PayItem> items = ReflectionHelpers.getField(activity, "payItemList");
		String value = (String) ((Spinner) in(page, "card_deno")).getItemAtPosition(position);
		Ui.until(() -> value.equals(items.get(menuId - 1).getCardDeno()));
	}

	private <T extends View> T in(View page, String name) {
		return page.findViewById(ResourceUtil.getId(activity, name));
	}

	private void submit(View page) {
		in(page, "submit").performClick();
	}

	private void paidOn(int menuId) throws Exception {
		// Set before open so that StubServer answers this order as paid.
		StubServer.paid = true;
		// 2.1f * 100 is 209.99998 in float: the amount must still be 210 fen.
		open("210", null);
		View page = page(menuId);
		// Entries 4 to 7 are card pages, which need a card number, a password and a denomination
		// before submit, so position 1 is picked.
		if (menuId >= 4 && menuId <= 7) {
			((EditText) in(page, "card_no")).setText("123456789");
			((EditText) in(page, "card_psd")).setText("987654321");
			deno(page, menuId, 1);
		}
		submit(page);
		Ui.until(() -> code != null);
		// A paid order ends with code 0, the amount in fen, desc 支付成功 and a finishing activity.
		assertEquals(0, (int) code);
		assertEquals(210, result.getInt("amount"));
		assertEquals("支付成功", result.getString("desc"));
		assertTrue(activity.isFinishing());
		String tradeNo = result.getString("tradeNo");
		// The payResult record can land after the callback, so it is awaited by the tradeNo taken
		// from the result.
		Ui.until(() -> saved(tradeNo, "payResult") != null);
		assertEquals("210", saved(tradeNo, "payResult").get("fen"));
	}

	private Map<String, String> saved(String tradeNo, String type) {
		// Holds the StubServer.class monitor while walking saves, since requests may still be
		// landing in the list.
		synchronized (StubServer.class) {
			for (Map<String, String> save : StubServer.saves) {
				// The first record matching both the trade number and the record type is returned,
				// and null comes back when none matches.
				if (save.get("tradeNo").equals(tradeNo) && save.get("type").equals(type)) {
					return save;
				}
			}
		}
		return null;
	}

	@Test
	public void opensWithOneEntryPerMenuAndTheIndexPage() throws Exception {
		open("600", null);
		// Entry 0 is rendered through the adapter to read its label, and the content area is
		// checked for the index page's tip view.
		assertEquals("支付宝", ((TextView) menu().getAdapter().getView(0, null, menu()).findViewById(ResourceUtil.getId(activity, "tv_menu"))).getText());
		assertTrue(((LinearLayout) view("ly_content")).getChildAt(0).findViewById(ResourceUtil.getId(activity, "tv_index_tip")) != null);
		// The task that loaded the list ends.
		for (Thread task : Thread.getAllStackTraces().keySet()) {
			// Thread subclasses declared inside the activity have class names that start with its
			// name plus $. Each must end within five seconds, which shows the loading task does
			// not linger.
			if (task.getClass().getName().startsWith(AppPayMainActivity.class.getName() + "$")) {
				task.join(5000);
				assertFalse(task.isAlive());
			}
		}
	}

	@Test
	public void withoutNetworkTheIndexOffersARefreshThatLoadsTheList() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The original network info is kept so it can be restored. With none active, the activity
		// shows the no-network tip and an empty menu instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		PaymentInfo info = new PaymentInfo();
		info.price = "600";
		// A price alone is enough for the no-network path.
		activity = Robolectric.buildActivity(AppPayMainActivity.class, new Intent().putExtra("payInfo", info)).setup().get();
		assertEquals("亲,网络不给力啊...", ((TextView) view("tv_index_tip")).getText().toString());
		assertEquals(0, menu().getCount());
		// Restoring the network and pressing refresh has to load all nine entries.
		shadowOf(cm).setActiveNetworkInfo(network);
		view("btn_refresh_network").performClick();
		Ui.until(() -> menu().getCount() == 9);
	}

	@Test
	public void pickingAnEntryShowsItsPageAndHighlightsIt() {
		open("600", null);
		// Entry 3 is position 2. Its rendered label turns white while the others stay black.
		View page = page(3);
		assertTrue(in(page, "pay_model_info").getVisibility() == View.VISIBLE);
		TextView selected = menu().getAdapter().getView(2, null, menu()).findViewById(ResourceUtil.getId(activity, "tv_menu"));
		TextView other = menu().getAdapter().getView(0, null, menu()).findViewById(ResourceUtil.getId(activity, "tv_menu"));
		assertEquals(Color.WHITE, selected.getCurrentTextColor());
		assertEquals(Color.BLACK, other.getCurrentTextColor());
	}

	@Test
	public void aPriceIsShownInYuanWithGameAccountAndWare() {
		open("600", null);
		// Entry 8 with price 600 fen shows 6.0元, the fen divided by 100. With a fixed price the
		// amount input block is GONE.
		View page = page(8);
		assertEquals("6.0元", ((TextView) in(page, "pay_price")).getText().toString());
		assertEquals("测试游戏", ((TextView) in(page, "pay_gameName")).getText().toString());
		assertEquals(account, ((TextView) in(page, "pay_accounts")).getText().toString());
		assertEquals("金币", ((TextView) in(page, "pay_ware")).getText().toString());
		assertEquals(View.GONE, in(page, "pay_model_input_money").getVisibility());
	}

	@Test
	public void withoutAPriceTheAmountIsTypedOrPickedFromTheFeeList() {
		// A price of 0 switches the pages to amount input, and exchange rate 10 shows in the
		// balance line.
		open("0", "10");
		View alipay = page(1);
		assertEquals(View.VISIBLE, in(alipay, "pay_model_input_money").getVisibility());
		// Entry 1's fee list fills only the first row: fee3 reads 50, while fee5 and the second
		// row are GONE.
		assertEquals("50", ((TextView) in(alipay, "pay_fee3")).getText().toString());
		assertEquals(View.GONE, in(alipay, "pay_fee5").getVisibility());
		assertEquals(View.GONE, in(alipay, "pay_model_input_money_ly2").getVisibility());
		assertEquals("10", ((TextView) in(alipay, "tv_balance_1")).getText().toString());
		// Tapping a fee copies it into pay_money, giving 20, and typing in input_money then
		// overrides it with 15.
		in(alipay, "pay_fee2").performClick();
		assertEquals("20", ((TextView) in(alipay, "pay_money")).getText().toString());
		((EditText) in(alipay, "input_money")).setText("15");
		assertEquals("15", ((TextView) in(alipay, "pay_money")).getText().toString());
		// An empty fee list gives the eight default amounts, on two rows.
		View bank = page(2);
		// Entry 2 fills both rows, so the eighth fee reads 500.
		assertEquals("500", ((TextView) in(bank, "pay_fee8")).getText().toString());
		assertEquals(View.VISIBLE, in(bank, "pay_model_input_money_ly2").getVisibility());
	}

	@Test
	public void anEmptyOrZeroAmountIsRefused() {
		open("0", null);
		View page = page(1);
		// An empty amount field and a typed 0 both get the same refusal toast.
		submit(page);
		assertEquals("支付金额不正确。", ShadowToast.getTextOfLatestToast());
		((EditText) in(page, "input_money")).setText("0");
		submit(page);
		assertEquals("支付金额不正确。", ShadowToast.getTextOfLatestToast());
		// No record for this account reached StubServer, so a refused amount never sends a
		// request.
		assertTrue(StubServer.saves.stream().noneMatch(s -> account.equals(s.get("accounts"))));
	}

	@Test
	public void cardPagesRefuseMissingCardDataAndASmallDenomination() {
		open("2500", null);
		// On card page 4 the card data is checked first: with empty fields the card-data toast
		// appears before any denomination check.
		View page = page(4);
		deno(page, 4, 0);
		submit(page);
		assertEquals("充值卡信息不正确,请核对。", ShadowToast.getTextOfLatestToast());
		((EditText) in(page, "card_no")).setText("123456789");
		((EditText) in(page, "card_psd")).setText("987654321");
		// With the card filled in, the denomination at position 0 is below the 2500-fen price and
		// is refused, while position 2 passes and a request reaches StubServer.
		submit(page);
		assertEquals("充值卡面额小于支付金额,无法支付。", ShadowToast.getTextOfLatestToast());
		deno(page, 4, 2);
		submit(page);
		Ui.until(() -> StubServer.saves.stream().anyMatch(s -> account.equals(s.get("accounts"))));
	}

	@Test
	public void anUnpaidOrderIsQueriedOnceAndLeavesTheUserOnThePage() {
		open("600", null);
		// With StubServer.paid false, the order is saved as a payRequest and gets no payResult.
		// Once thisPayHaveResult turns true, nothing has been reported and the activity stays
		// open.
		submit(page(1));
		Ui.until(() -> (Boolean) ReflectionHelpers.getField(activity, "thisPayHaveResult"));
		assertNotNull(saved(ReflectionHelpers.getField(activity, "tradeNo"), "payRequest"));
		assertNull(saved(ReflectionHelpers.getField(activity, "tradeNo"), "payResult"));
		assertNull(code);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void alipayPaid() throws Exception {
		// Entry 1 needs no card data, so paidOn only submits.
		paidOn(1);
	}

	@Test
	public void bankPaid() throws Exception {
		paidOn(2);
	}

	@Test
	public void szfCardPaid() throws Exception {
		paidOn(4);
	}

	@Test
	public void yibaoCardPaid() throws Exception {
		paidOn(7);
	}

	@Test
	public void phoneBillPaidUnderTheShorterCpParam() throws Exception {
		// Entry 8 is the phone-bill page, whose trade number takes the shorter form checked below.
		paidOn(8);
		// channel 1001, the time stamp less its first six digits, three random digits
		assertTrue(result.getString("tradeNo").matches("1001[0-9]{12}"));
		assertEquals(1, result.getInt("billSend"));
	}

	@Test
	public void phoneBillUnpaidStaysOnThePage() {
		open("600", null);
		submit(page(8));
		Ui.until(() -> (Boolean) ReflectionHelpers.getField(activity, "thisPayHaveResult"));
		assertNull(code);
		assertFalse(activity.isFinishing());
		// The unsent SMS does not keep a later payment's unknown result from being queried.
		StubServer.paid = true;
		// Entry 9 starts an external activity, and answering it with result code 10 makes this
		// activity query the order, which is now paid.
		shadowOf(activity).receiveResult(submitMo9(page(9)).intent, 10, null);
		Ui.until(() -> code != null);
		assertEquals(0, (int) code);
	}

	@Test
	public void mo9StartsThePluginAndHandlesItsAnswers() throws Exception {
		StubServer.paid = true;
		open("600", null);
		View page = page(9);
		// Any answer but 10 is a failure: the user stays.
		ShadowActivity.IntentForResult started = submitMo9(page);
		// The plug-in starts with request code 1002 and targets the MktPayment activity class.
		assertEquals(1002, started.requestCode);
		assertEquals(MktPayment.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
		assertNull(code);
		// 10 is unknown: the result is queried, and the paid answer closes the activity.
		shadowOf(activity).receiveResult(submitMo9(page).intent, 10, null);
		Ui.until(() -> code != null);
		assertEquals(0, (int) code);
		assertTrue(activity.isFinishing());
	}

	private ShadowActivity.IntentForResult submitMo9(View page) {
		submit(page);
		// Submit starts the plug-in through the looper, so the wait lasts until a
		// started-for-result intent is queued. Taking it removes it, so each call sees its own
		// start.
		Ui.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void theOrderListShowsTheAccountsOrdersOrTheNoOrderText() {
		open("600", null);
		view("btn_info").performClick();
		// The first press loads the order list, and with no orders pay_no_order shows.
		Ui.until(() -> view("pay_no_order") != null && view("pay_no_order").getVisibility() == View.VISIBLE);
		view("btn_info").performClick();
		// A second press right after the first is turned away with a toast.
		assertEquals("请稍候再查询", ShadowToast.getTextOfLatestToast());
		submit(page(1));
		Ui.until(() -> (Boolean) ReflectionHelpers.getField(activity, "thisPayHaveResult"));
		// Resetting exitTime to 0 lets the next press past the check that produced that toast.
		ReflectionHelpers.setField(activity, "exitTime", 0L);
		view("btn_info").performClick();
		Ui.until(() -> view("lv") != null && ((ListView) view("lv")).getAdapter() != null);
		// The unpaid order just submitted is this account's only order, so the list has one row.
		assertEquals(1, ((ListView) view("lv")).getAdapter().getCount());
	}

	@Test
	public void theBackButtonReportsFailureAndCloses() throws Exception {
		open("600", null);
		// The header back button reports failure and closes at once, without the two-press rule
		// the back key has.
		view("btn_back").performClick();
		assertEquals(1, (int) code);
		assertEquals("支付失败", result.getString("desc"));
		assertEquals(0, result.getInt("amount"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBackKeyClosesOnlyWhenPressedTwice() {
		open("600", null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back key only shows a toast and reports nothing, and the second, pressed right
		// after, reports code 1 and finishes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出支付界面", ShadowToast.getTextOfLatestToast());
		assertNull(code);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, (int) code);
		assertTrue(activity.isFinishing());
	}
}
