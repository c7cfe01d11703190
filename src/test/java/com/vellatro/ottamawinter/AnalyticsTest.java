/*
 * Checks that page, button and exception hits from OEgg appear as log lines under the tag
 * "Tracker". Each line carries the tracker id and the screen set by trackPageView.
 */
package com.vellatro.ottamawinter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void pageButtonAndExceptionHitsAreSentOnTheAppTracker() {
		ShadowOEgg.start();
		ShadowLog.clear();
		OEgg.trackPageView("Shop");
		OEgg.trackButtonEvent("Buy");
		OEgg.trackException("broken", true);
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
		assertEquals(3, hits.size());
		for (ShadowLog.LogItem hit : hits) {
			// Every hit, including the later button and exception hits, carries cd=Shop, so the
			// screen name set by trackPageView stays in force for later hits.
			assertTrue(hit.msg.startsWith("tid=UA-00000000-0 cd=Shop "));
		}
		assertTrue(hits.get(0).msg.contains("t=screenview"));
		assertTrue(hits.get(1).msg.contains("el=Buy"));
		assertTrue(hits.get(1).msg.contains("ec=" + GoogleAnalytics.GA_ACTION));
		assertTrue(hits.get(1).msg.contains("ea=" + GoogleAnalytics.GA_ACTION_TYPE_BUTTON));
		// Where the report was raised; the host's instrumentation of OEgg adds a frame of its own.
		assertTrue(hits.get(2).msg.matches(".*exd=File:\\S+ Class:\\S+ Line:-?\\d+ Method:\\S+ Exception:broken.*"));
		// The fatal flag true is sent as exf=1.
		assertTrue(hits.get(2).msg.contains("exf=1"));
	}
}
