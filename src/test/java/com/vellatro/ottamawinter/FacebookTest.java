/*
 * Drives Facebook login, logout and wall posts through the activity chain OEgg, SnsActivity,
 * FacebookActivity. ShadowOEgg.follow starts each activity in turn, and answer returns the results
 * in reverse order. The outcomes land in nativeSetLoginFB and nativeSnsPostResult, which the tests
 * read from ShadowOEgg.calls. The ShadowScanner config adds scanned files to the stub media store,
 * so a posted picture can be found there.
 */
package com.vellatro.ottamawinter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOEgg.ShadowScanner.class)
public class FacebookTest {
	private static void idle() {
		// Runs the work queued on the main thread, such as posted listeners and callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void login(OEgg oegg) {
		// Starting login opens FacebookActivity, and its result is handed back into OEgg, which
		// reports it to the game.
		OEgg.LoginFacebook(0, 0L);
		ShadowOEgg.answer(oegg, ShadowOEgg.follow(oegg, FacebookActivity.class));
	}

	/** Posts through SnsActivity and FacebookActivity, pressing the post dialog's button. */
	private static View post(OEgg oegg, String text, byte[] picture, int button) {
		OEgg.postSns(OEgg.SNS_FB_WALL, text, picture, 0L);
		SnsActivity sns = ShadowOEgg.follow(oegg, SnsActivity.class);
		FacebookActivity fb = ShadowOEgg.follow(sns, FacebookActivity.class);
		// When not logged in, the post first goes through login, and idling lets that queued work
		// finish before the post dialog is looked up.
		if (!OEgg.checkFacebookLogin()) {
			idle();
		}
		// If an alert is still showing, its positive button is pressed so the flow reaches the
		// post dialog.
		if (ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			ShadowOEgg.click(DialogInterface.BUTTON_POSITIVE);
		}
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The post dialog comes prefilled with the text given to postSns.
		assertEquals(text, ((EditText) dialog.findViewById(R.id.dialog_text)).getText().toString());
		dialog.findViewById(button).performClick();
		idle();
		// Results go back innermost first, FacebookActivity to SnsActivity and then SnsActivity to
		// OEgg, where the native post result is reported.
		ShadowOEgg.answer(sns, fb);
		ShadowOEgg.answer(oegg, sns);
		return dialog;
	}

	@Test
	public void loginHidesSplashAndTellsTheGame() {
		OEgg oegg = ShadowOEgg.start();
		assertFalse(OEgg.checkFacebookLogin());
		login(oegg);
		assertEquals(View.GONE, oegg.findViewById(R.id.splash_layout).getVisibility());
		assertEquals("[nativeSetLoginFB true]", ShadowOEgg.calls.toString());
		assertTrue(OEgg.checkFacebookLogin());
	}

	@Test
	public void logoutAfterConfirmationOnItsNegativeButton() {
		OEgg oegg = ShadowOEgg.start();
		login(oegg);
		OEgg.LogoutFacebook(0, 0L);
		// Logout goes ahead on the confirmation dialog's negative button.
		ShadowOEgg.click(DialogInterface.BUTTON_NEGATIVE);
		ShadowOEgg.answer(oegg, ShadowOEgg.follow(oegg, FacebookActivity.class));
		assertEquals("[nativeSetLoginFB true, nativeSetLoginFB false]", ShadowOEgg.calls.toString());
		assertFalse(OEgg.checkFacebookLogin());
	}

	@Test
	public void postTextLogsInThenPostsAndADuplicateOrCloseIsReported() {
		OEgg oegg = ShadowOEgg.start();
		post(oegg, "boiled", new byte[0], R.id.dialog_btn_post);
		assertEquals("[nativeSnsPostResult 0]", ShadowOEgg.calls.toString());
		// Posting the same text again reports 3 and shows the overlap message.
		post(oegg, "boiled", new byte[0], R.id.dialog_btn_post);
		assertEquals(oegg.getString(R.string.dialog_fail_overlap_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Closing the post dialog without posting reports 1.
		post(oegg, "boiled", new byte[0], R.id.dialog_btn_close);
		assertEquals("[nativeSnsPostResult 0, nativeSnsPostResult 3, nativeSnsPostResult 1]",
				ShadowOEgg.calls.toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postPictureSavesItAndPostsItWithTheText() {
		OEgg oegg = ShadowOEgg.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 8x8 PNG, encoded under native graphics, gives the picture post image bytes that
		// decode.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		View dialog = post(oegg, "photo", png.toByteArray(), R.id.dialog_btn_post);
		String saved = oegg.getFilesDir() + "/" + OEgg.SNS_PICTURE_NAME;
		assertTrue(new java.io.File(saved).length() > 0);
		// ShadowScanner added the saved picture to the stub media store under its file path.
		assertTrue(ShadowOEgg.MediaStoreProvider.images.containsKey(saved));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_egg_image).getVisibility());
		assertEquals("[nativeSnsPostResult 0]", ShadowOEgg.calls.toString());
	}
}
