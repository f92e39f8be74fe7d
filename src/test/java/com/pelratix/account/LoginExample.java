/*
 * Shows the login dialog under Robolectric against StubServer and prints what a user sees. A bare
 * activity hosts an SdkDialog whose content is a LoginLayout, given a callback that prints its
 * outcome, and after show the print method walks the window's view tree.
 */
package com.pelratix.account;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.stub.StubServer;
import com.pelratix.account.widget.base.SdkDialog;
import com.pelratix.account.widget.login.LoginLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login dialog as a game shows it: mvn test -Dtest=LoginExample */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
	@Test
	public void run() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkDialog dialog = new SdkDialog(activity);
		dialog.setContentView(new LoginLayout(activity, dialog, new SdkCallback() {
			@Override
			public void onSuccess(String uid, String token, String userName) {
				System.out.println("onSuccess: " + uid + " " + token + " " + userName);
			}

			@Override
			public void onCancel() {
				System.out.println("onCancel");
			}
		}));
		dialog.show();
		// Starting at the decor view covers everything the dialog window holds.
		print(dialog.getWindow().getDecorView());
	}

	/** Prints the texts, and the hints of empty fields, that the dialog shows. */
	private static void print(View view) {
		// A view that is not VISIBLE is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested before TextView because it extends it, so every field prints its hint
		// in brackets instead of its text.
		if (view instanceof EditText) {
			System.out.println("[" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Only group views recurse, so a TextView's own text ends the walk on that branch.
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
