/*
 * Tests OEgg's buy and consume requests, which pass through PurchaseActivity. The test hands that
 * activity's result back to OEgg and reads the outcome from the native purchase callbacks, which
 * carry the item name and the error kind.
 */
package com.vellatro.ottamawinter;

import com.android.vending.billing.BillingService;

import jp.co.beldemex.android.utils.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static void purchase(OEgg oegg) {
		ShadowOEgg.answer(oegg, ShadowOEgg.follow(oegg, PurchaseActivity.class));
	}

	@Test
	public void buyIsUnpaidAndFails() {
		OEgg oegg = ShadowOEgg.start();
		OEgg.buyItem("egg_pack", 0L);
		purchase(oegg);
		// Error kind 1 is PurchaseActivity's user-canceled code, here the outcome of an unpaid
		// buy.
		assertEquals("[nativePurchaseBuyFailed egg_pack 1]", ShadowOEgg.calls.toString());
	}

	@Test
	public void consumeOfAnItemNotOwnedFails() {
		OEgg oegg = ShadowOEgg.start();
		OEgg.checkBuyItem("egg_pack");
		purchase(oegg);
		// 8 is the not-owned code that checkPurchase returns when the billing service has no
		// purchase for the item.
		assertEquals("[nativePurchaseConsumeResult egg_pack false 8]", ShadowOEgg.calls.toString());
	}

	@Test
	public void ownedItemWhoseSignatureDoesNotVerifyIsRefused() {
		OEgg oegg = ShadowOEgg.start();
		// The recorded signature does not verify against the license key, so checkPurchase returns
		// 6 and the consume never runs, leaving the purchase recorded.
		BillingService.recordOwned("forged", "{\"productId\":\"forged\"}", "c2lnbmF0dXJl");
		OEgg.checkBuyItem("forged");
		purchase(oegg);
		assertEquals("[nativePurchaseConsumeResult forged false 6]", ShadowOEgg.calls.toString());
		assertNotNull(BillingService.getPurchase("forged"));
	}

	@Test
	public void emptyNamesFailAtOnce() {
		ShadowOEgg.start();
		OEgg.buyItem("", 0L);
		OEgg.checkBuyItem("");
		// Empty names are reported with error 1 without starting PurchaseActivity. The empty name
		// leaves two spaces in each call string.
		assertEquals("[nativePurchaseBuyFailed  1, nativePurchaseConsumeResult  false 1]", ShadowOEgg.calls.toString());
	}
}
