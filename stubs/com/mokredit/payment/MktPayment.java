/*
 * Stand-in for the mo9 payment plugin's screen: no payment can be made here, so it answers
 * unpaid (RESULT_CANCELED) and finishes.
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;

public class MktPayment extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
