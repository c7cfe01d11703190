package jp.co.beldemex.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Buys (INTENT_REQUEST_KIND 1) or consumes (2) the item INTENT_ITEM_NAME through the billing
 * service and finishes with RESULT_OK or RESULT_CANCELED. The kind and the item name are echoed,
 * and INTENT_ERROR_KIND holds 0 on success, else the billing service's response code. A purchase
 * counts only when its signed data verifies against INTENT_LICENSE_KEY.
 */
public class PurchaseActivity extends Activity {
	public static final String TAG = "PurchaseActivity";

	public static final String INTENT_REQUEST_KIND = "INTENT_REQUEST_KIND";
	public static final String INTENT_ITEM_NAME = "INTENT_ITEM_NAME";
	public static final String INTENT_LICENSE_KEY = "INTENT_LICENSE_KEY";
	public static final String INTENT_ERROR_KIND = "INTENT_ERROR_KIND";

	public static final int REQUEST_KIND_BUY = 1;
	public static final int REQUEST_KIND_CONSUME = 2;

	// 課金サービスの応答コード
	public static final int ERROR_KIND_NONE = 0;
	public static final int ERROR_KIND_USER_CANCELED = 1;
	public static final int ERROR_KIND_ERROR = 6;

	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing kind reads as 0 and takes the default branch, which keeps the error kind at 1
		// and so finishes with RESULT_CANCELED.
		int requestKind = intent.getIntExtra(INTENT_REQUEST_KIND, 0);
		String itemName = intent.getStringExtra(INTENT_ITEM_NAME);
		String licenseKey = intent.getStringExtra(INTENT_LICENSE_KEY);

		// Any kind other than buy or consume is answered as a user cancel.
		int errorKind = ERROR_KIND_USER_CANCELED;
		switch(requestKind) {
			case REQUEST_KIND_BUY:
				// Verification comes after the buy, because the signed purchase data only exists
				// once the buy has succeeded.
				errorKind = BillingService.buy(itemName);
				if(errorKind == ERROR_KIND_NONE) {
					errorKind = checkPurchase(itemName, licenseKey);
				}
				break;
			case REQUEST_KIND_CONSUME:
				// A consume verifies first, so an owned item whose signature fails is never
				// consumed.
				errorKind = checkPurchase(itemName, licenseKey);
				if(errorKind == ERROR_KIND_NONE) {
					errorKind = BillingService.consume(itemName);
				}
				break;
			default:
				break;
		}

		Intent result = new Intent();
		result.putExtra(INTENT_REQUEST_KIND, requestKind);
		result.putExtra(INTENT_ITEM_NAME, itemName);
		result.putExtra(INTENT_ERROR_KIND, errorKind);
		// RESULT_OK is returned only for error kind 0. The extras are sent on either result.
		setResult(errorKind == ERROR_KIND_NONE ? RESULT_OK : RESULT_CANCELED, result);
		finish();
	}

	/**
	 * @return 0：所有し署名も正しい／8：未所有／6：署名を検証できない
	 */
	private int checkPurchase(String itemName, String licenseKey) {
		String[] purchase = BillingService.getPurchase(itemName);
		if(purchase == null) {
			// Not owned: nothing is verified, and the billing service's not-owned code is passed
			// back.
			return BillingService.RESULT_ITEM_NOT_OWNED;
		}
		// purchase[0] is the signed data and purchase[1] is its base64 signature.
		return verifyPurchase(licenseKey, purchase[0], purchase[1]) ? ERROR_KIND_NONE : ERROR_KIND_ERROR;
	}

	/**
	 * Checks the purchase data's signature against the base64 X.509 public key; a key or signature
	 * that can't be read fails.
	 */
	private boolean verifyPurchase(String licenseKey, String purchaseData, String signature) {
		// Stays false unless verify itself returns true. A null or unreadable key, bad base64 or
		// any other exception gives false.
		boolean ret = false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(licenseKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the purchase data string.
			sig.update(purchaseData.getBytes("UTF-8"));
			ret = sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "verifyPurchase: " + e);
		}
		return ret;
	}
}
