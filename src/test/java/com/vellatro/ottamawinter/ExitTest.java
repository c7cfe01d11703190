/*
 * Tests the ways OEgg ends. The back key shows a single finish dialog, and its positive button
 * deletes the shared image's media store row and calls nativeFinishApp. finishApp shows a popup
 * online and a yes/no dialog offline, and each reports the choice through nativeFinishAppResult.
 * The tests also check that DialogActivity results reach OEgg and that killProcess finishes it.
 */
package com.vellatro.ottamawinter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Test
	public void backKeyShowsOneFinishDialogAndYesRemovesSharedImageAndFinishes() {
		OEgg oegg = ShadowOEgg.start();
		assertTrue(oegg.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		oegg.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// A second back press while the dialog shows reuses that dialog instead of opening
		// another.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		ShadowOEgg.click(DialogInterface.BUTTON_NEGATIVE);
		oegg.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Once the negative button has dismissed the dialog, the next back press builds a new one.
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		// The shared image path and its media store row let the test see that confirming the exit
		// removes the row.
		OEgg.mSavePath = new String[] { "/data/shared.jpeg" };
		ShadowOEgg.MediaStoreProvider.images.put("/data/shared.jpeg", 1L);
		ShadowOEgg.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowOEgg.MediaStoreProvider.images.isEmpty());
		assertEquals("[nativeFinishApp]", ShadowOEgg.calls.toString());
	}

	@Test
	public void finishAppOnlineUsesExitPopupWithItsSes() {
		ShadowOEgg.start();
		ShadowOEgg.playableSe();
		// The online popup plays se_05 on opening. se_04 plays only when the popup is closed with
		// the negative button.
		OEgg.finishApp(true);
		assertTrue(ShadowOEgg.sePlayed("se_05"));
		assertFalse(ShadowOEgg.sePlayed("se_04"));
		ShadowOEgg.click(DialogInterface.BUTTON_POSITIVE);
		OEgg.finishApp(true);
		ShadowOEgg.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowOEgg.sePlayed("se_04"));
		// Positive answers true and negative answers false, in the order pressed.
		assertEquals("[nativeFinishAppResult true, nativeFinishAppResult false]", ShadowOEgg.calls.toString());
	}

	@Test
	public void finishAppOfflineAsksYesOrNo() {
		OEgg oegg = ShadowOEgg.start();
		ConnectivityManager cm = (ConnectivityManager) oegg.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		OEgg.finishApp(false);
		ShadowOEgg.click(DialogInterface.BUTTON_NEGATIVE);
		OEgg.finishApp(false);
		ShadowOEgg.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[nativeFinishAppResult false, nativeFinishAppResult true]", ShadowOEgg.calls.toString());
	}

	@Test
	public void dialogActivityAnswersReachOEggAndNoKindCancelsAtOnce() {
		OEgg oegg = ShadowOEgg.start();
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			oegg.startActivityForResult(new Intent(oegg, DialogActivity.class)
					.putExtra(DialogActivity.INTENT_DIALOG_KIND, DialogActivity.DIALOG_KIND_FINISH_APP), 40000);
			DialogActivity dialog = ShadowOEgg.follow(oegg, DialogActivity.class);
			ShadowOEgg.click(button);
			ShadowOEgg.answer(oegg, dialog);
		}
		assertEquals("[nativeFinishAppResult true, nativeFinishAppResult false]", ShadowOEgg.calls.toString());
		// A DialogActivity started with no dialog kind finishes during onCreate with
		// RESULT_CANCELED.
		DialogActivity none = Robolectric.buildActivity(DialogActivity.class, new Intent()).create().get();
		assertTrue(none.isFinishing());
		assertEquals(DialogActivity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}

	@Test
	public void killProcessFinishesOEgg() {
		OEgg oegg = ShadowOEgg.start();
		OEgg.killProcess();
		assertTrue(oegg.isFinishing());
	}
}
