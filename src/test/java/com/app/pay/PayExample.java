/*
 * Starts the payment activity under Robolectric against StubServer and prints the pay menu it
 * builds. The callback goes on the static payCallback before the activity is built, and the
 * PaymentInfo travels in the "payInfo" extra. After setup, the main looper runs until the menu has
 * entries, and each entry is then rendered through the adapter to read its label.
 */
package com.app.pay;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pay.action.PaymentInfo;
import com.app.pay.action.ResourceUtil;
import com.app.pay.activity.AppPayMainActivity;
import com.app.pay.core.ApiCallback;
import com.app.stub.StubServer;
import com.app.stub.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment screen as a game starts it: mvn test -Dtest=PayExample */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
	@Test
	public void run() throws Exception {
		StubServer.start();
		AppPayMainActivity.payCallback = new ApiCallback() {
			@Override
			public void onFinished(int code, String message) {
				System.out.println("payCallback: " + code + " " + message);
			}
		};
		PaymentInfo info = new PaymentInfo();
		info.payId = "1";
		info.price = "600";
		info.ware = "100金币";
		info.gameName = "示例游戏";
		info.accounts = "player1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPayMainActivity.class).putExtra("payInfo", info);
		AppPayMainActivity activity = Robolectric.buildActivity(AppPayMainActivity.class, intent).setup().get();
		ListView menu = activity.findViewById(ResourceUtil.getId(activity, "list_menu"));
		// The menu fills only after the server answers, so the looper has to keep running until
		// the list has entries.
		Ui.until(() -> menu.getCount() > 0);
		for (int i = 0; i < menu.getCount(); i++) {
			TextView entry = menu.getAdapter().getView(i, null, menu).findViewById(ResourceUtil.getId(activity, "tv_menu"));
			System.out.println("menu " + (i + 1) + ": " + entry.getText());
		}
	}
}
