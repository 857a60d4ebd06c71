/*
 * Stand-in for Google Play billing's in-app purchase helper (IabHelper), which can't be had here.
 * It is not the real service: no store is asked, and every purchase answers unpaid. Only a test's
 * own call to setAnswerPaidForTest(true) makes it answer paid.
 */
package com.belrero.main.utilities;

import android.app.Activity;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static boolean answerPaid = false;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean success, int response, String sku);
	}

	public IabHelper(Activity activity) {
	}

	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** Answers at once, as the store would after its own screen: unpaid unless a test said paid. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(answerPaid, answerPaid ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED, sku);
	}

	/** No store screen is ever started, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
