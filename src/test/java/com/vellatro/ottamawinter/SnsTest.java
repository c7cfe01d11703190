/*
 * Tests OEgg's SNS posting under Robolectric. Each test starts the activity with ShadowOEgg.start
 * and calls one of OEgg's static post methods. It then follows the SnsActivity that was started,
 * or the latest alert dialog, and checks the chooser intent, the saved picture or the dialog text.
 * ShadowOEgg.calls records the native result callbacks in order, so each closing assertion checks
 * both how many results there were and in what order.
 */
package com.vellatro.ottamawinter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics makes BitmapFactory decode real pixel data, and the size checks on the composed
 * picture depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOEgg.ShadowScanner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnsTest {
	private static final String WALLPAPER = "image/shop/wp_1.png";

	/**
	 * Registers an activity named pkg + ".Send" for ACTION_SEND with type text/plain, so a
	 * package-manager query for that intent lists pkg as a client that can send.
	 */
	private static void installSender(OEgg oegg, String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Send";
		shadowOf(oegg.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	@Test
	public void tweetOffersOnlyListedClientsAndWithNoneIsCancelled() {
		OEgg oegg = ShadowOEgg.start();
		// No sender is installed yet, so this post can only end as cancelled, which is the first 1
		// in the expected calls.
		OEgg.postSns(OEgg.SNS_TW_TWEET, "tweet", new byte[0], 0L);
		ShadowOEgg.answer(oegg, ShadowOEgg.follow(oegg, SnsActivity.class));
		installSender(oegg, "com.example.mail");
		installSender(oegg, "jp.r246.twicca");
		// With both packages installed, the chooser targets twicca and carries no initial intents,
		// so the mail app is left out and only a listed client is offered.
		OEgg.postSns(OEgg.SNS_TW_TWEET, "tweet", new byte[0], 0L);
		SnsActivity sns = ShadowOEgg.follow(oegg, SnsActivity.class);
		Intent chooser = shadowOf(sns).getNextStartedActivityForResult().intent;
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("jp.r246.twicca", target.getPackage());
		assertEquals("tweet", target.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		// A RESULT_OK from the chooser becomes the second expected result, 0.
		shadowOf(sns).receiveResult(chooser, SnsActivity.RESULT_OK, null);
		ShadowOEgg.answer(oegg, sns);
		assertEquals("[nativeSnsPostResult 1, nativeSnsPostResult 0]", ShadowOEgg.calls.toString());
	}

	@Test
	public void composedPictureIsSavedScannedAndTweetedWithItsContentUri() {
		OEgg oegg = ShadowOEgg.start();
		installSender(oegg, "com.twitter.android");
		// The composed picture is written to the files directory under SNS_PICTURE_NAME, and it
		// must keep the base wallpaper's width and height.
		OEgg.postSnsPictComp(OEgg.SNS_TW_TWEET, "comp", 180, WALLPAPER, WALLPAPER, null, WALLPAPER, 0L);
		String saved = oegg.getFilesDir() + "/" + OEgg.SNS_PICTURE_NAME;
		Bitmap picture = BitmapFactory.decodeFile(saved);
		Bitmap base = BitmapFactory.decodeFile("src/main/assets/" + WALLPAPER);
		assertEquals(base.getWidth(), picture.getWidth());
		assertEquals(base.getHeight(), picture.getHeight());
		SnsActivity sns = ShadowOEgg.follow(oegg, SnsActivity.class);
		Intent target = shadowOf(sns).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = target.getParcelableExtra(Intent.EXTRA_STREAM);
		// EXTRA_STREAM must be the content Uri that fileUri2contentUri gives for the saved file,
		// while a file that was never saved maps to null.
		assertEquals(stream, SnsActivity.fileUri2contentUri(oegg, Uri.fromFile(new File(saved))));
		assertNull(SnsActivity.fileUri2contentUri(oegg, Uri.fromFile(new File("/data/none.jpeg"))));
		// Once scanning fails, the post still reaches the chooser and keeps its text.
		ShadowOEgg.ShadowScanner.fails = true;
		OEgg.postSnsPictComp(OEgg.SNS_TW_TWEET, "failed scan", 0, WALLPAPER, WALLPAPER, null, null, 0L);
		target = shadowOf(ShadowOEgg.follow(oegg, SnsActivity.class)).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("failed scan", target.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void offlinePostShowsNetworkErrorByActionAndAnswersOne() {
		OEgg oegg = ShadowOEgg.start();
		// A null active network makes the device look offline to the post methods.
		shadowOf((ConnectivityManager) oegg.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OEgg.postSnsPictComp(OEgg.SNS_FB_WALL, "comp", 0, WALLPAPER, WALLPAPER, null, null, 0L);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message depends on the SNS action: a wall post gets the FB text and a tweet gets the
		// TW text.
		assertEquals(oegg.getString(R.string.dialog_network_off_msg_FB), shadowOf(dialog).getMessage().toString());
		// The positive button opens the wireless settings, while the negative one only closes the
		// dialog; both answer 1 to the native side.
		ShadowOEgg.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(oegg).getNextStartedActivity().getAction());
		OEgg.postSns(OEgg.SNS_TW_TWEET, "text", new byte[0], 0L);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(oegg.getString(R.string.dialog_network_off_msg_TW), shadowOf(dialog).getMessage().toString());
		ShadowOEgg.click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[nativeSnsPostResult 1, nativeSnsPostResult 1]", ShadowOEgg.calls.toString());
	}
}
