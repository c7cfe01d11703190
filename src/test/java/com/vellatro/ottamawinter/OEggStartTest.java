/*
 * Checks OEgg's start-up on a 360x640 dp xxhdpi screen. It covers the splash size and bar heights,
 * the hidden ad banner, the GL surface view and the app version. It also covers the splash
 * fade-out, the memory overlay toggled by debugDisp, and the home-button broadcast, which reaches
 * the game while paused but not once stopped.
 */
package com.vellatro.ottamawinter;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OEggStartTest {
	@Test
	public void startShowsLayoutWithSplashScaledAndBannerLoadedButHidden() {
		OEgg oegg = ShadowOEgg.start();
		// 1080x1920: RateW 1.6875 is the smaller, so the splash is 1080x1620 and each bar 150 high.
		View splash = oegg.findViewById(R.id.splash);
		assertEquals(1080, splash.getLayoutParams().width);
		assertEquals(1620, splash.getLayoutParams().height);
		assertEquals(150, oegg.findViewById(R.id.bar_top).getLayoutParams().height);
		assertEquals(150, oegg.findViewById(R.id.bar_bottom).getLayoutParams().height);
		TextView ad = oegg.findViewById(R.id.adView);
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals("広告", ad.getText().toString());
		assertNotNull(oegg.findViewById(R.id.game_gl_surfaceview));
		assertEquals("1.0.0", OEgg.getAppVersion());
	}

	@Test
	public void finishSplashFadesOutAndStaysHidden() {
		OEgg oegg = ShadowOEgg.start();
		OEgg.finishSplash();
		Animation anim = oegg.findViewById(R.id.splash_layout).getAnimation();
		// Fill-after keeps the faded-out state once the animation ends, so the splash stays
		// hidden.
		assertTrue(anim.getFillAfter());
		// An animation must be initialized before getTransformation. The call at time 0 starts it,
		// and the call at its full duration yields the final alpha.
		anim.initialize(1, 1, 1, 1);
		Transformation t = new Transformation();
		anim.getTransformation(0, t);
		anim.getTransformation(anim.getDuration(), t);
		assertEquals(0f, t.getAlpha(), 0f);
	}

	@Test
	public void debugDispShowsThenHidesMemoryFigures() {
		OEgg oegg = ShadowOEgg.start();
		OEgg.debugDisp(true);
		// The overlay has no id, so it is found by its text prefix, searching from the decor view.
		TextView overlay = findText(oegg.getWindow().getDecorView(), "Java heap");
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(overlay.getText().toString().contains("System available"));
		OEgg.debugDisp(false);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void homeButtonActsWhileResumedOrPausedAndNotOnceStopped() {
		ActivityController<OEgg> c = ShadowOEgg.launch();
		OEgg oegg = c.get();
		OEgg.mSavePath = new String[] { "/data/shared.jpeg" };
		ShadowOEgg.MediaStoreProvider.images.put("/data/shared.jpeg", 1L);
		c.pause();
		// A system-dialog close broadcast while paused reports nativeHomeButtonActive and removes
		// the shared image's media store row.
		oegg.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		shadowOf(oegg.getMainLooper()).idle();
		assertEquals("[nativeHomeButtonActive]", ShadowOEgg.calls.toString());
		assertTrue(ShadowOEgg.MediaStoreProvider.images.isEmpty());
		c.stop();
		oegg.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		shadowOf(oegg.getMainLooper()).idle();
		// After stop, the same broadcast adds no call, so the count stays at the one from the
		// paused step.
		assertEquals(1, ShadowOEgg.calls.size());
	}

	/**
	 * Searches depth-first, checking each view before its children, and returns the first TextView
	 * whose text starts with the prefix, or null.
	 */
	static TextView findText(View v, String start) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) return (TextView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), start);
				if (t != null) return t;
			}
		}
		return null;
	}
}
