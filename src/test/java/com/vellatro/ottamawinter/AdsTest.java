/*
 * Robolectric tests of OEgg's ad and game-feat calls, driven through ShadowOEgg. They cover the ad
 * view's show and hide, and the wall dialog. They also cover the popup flow: initGameFeatPopup
 * shows a progress dialog, showGameFeatPopup dismisses it, and the native result is recorded only
 * once the popup is closed.
 */
package com.vellatro.ottamawinter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Test
	public void showAndHideAdView() {
		OEgg oegg = ShadowOEgg.start();
		OEgg.showAdView();
		assertEquals(View.VISIBLE, oegg.findViewById(R.id.adView).getVisibility());
		OEgg.hideAdView();
		assertEquals(View.GONE, oegg.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void gameFeatWallShows() {
		ShadowOEgg.start();
		OEgg.startGameFeatActivity();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void gameFeatPopupShownThenClosedPlaysSesAndAnswersFalse() {
		ShadowOEgg.start();
		ShadowOEgg.playableSe();
		OEgg.initGameFeatPopup();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		OEgg.showGameFeatPopup(true);
		assertFalse(spinner.isShowing());
		assertTrue(ShadowOEgg.sePlayed("se_05"));
		// While the popup is open nothing has been reported to the game yet.
		assertTrue(ShadowOEgg.calls.isEmpty());
		// Closing with the negative button plays se_04 and reports false.
		ShadowOEgg.click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowOEgg.sePlayed("se_04"));
		assertEquals("[nativeGameFeatPopupResult false]", ShadowOEgg.calls.toString());
		assertFalse(OEgg.viewGameFeatPopup());
	}

	@Test
	public void gameFeatPopupErrorRemovesSpinnerAndAnswersFalse() {
		OEgg oegg = ShadowOEgg.start();
		// With no active network, showGameFeatPopup(false) must still dismiss the spinner and
		// report false.
		shadowOf((ConnectivityManager) oegg.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OEgg.initGameFeatPopup();
		Dialog spinner = ShadowDialog.getLatestDialog();
		OEgg.showGameFeatPopup(false);
		assertFalse(spinner.isShowing());
		assertEquals("[nativeGameFeatPopupResult false]", ShadowOEgg.calls.toString());
	}
}
