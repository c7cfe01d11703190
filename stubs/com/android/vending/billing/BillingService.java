/*
 * Stand-in for Google Play's in-app billing service, which is not part of this project. It answers
 * unpaid: a purchase is cancelled by the user and an item is owned only when a test records it.
 */
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public final class BillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, String[]> sOwned = new HashMap<String, String[]>();

	private BillingService() {
	}

	/** Records an owned item with its signed purchase data; only a test calls this. */
	public static synchronized void recordOwned(String sku, String purchaseData, String signature) {
		sOwned.put(sku, new String[] { purchaseData, signature });
	}

	/** The user's answer to the store's purchase screen, which nobody pays here. */
	public static int buy(String sku) {
		return RESULT_USER_CANCELED;
	}

	/** The owned item's purchase data and signature, or null when it is not owned. */
	public static synchronized String[] getPurchase(String sku) {
		return sOwned.get(sku);
	}

	public static synchronized int consume(String sku) {
		return sOwned.remove(sku) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
