/*
 * Tests OEgg's platform helpers under Robolectric: banner links, network and app checks, launches
 * of settings, the review page and the browser, wallpaper saving, boil alarms with their
 * notification, and the running-service check. Each test starts the activity with ShadowOEgg.start
 * and reads back what the code handed to Android through Robolectric shadows, such as the next
 * started activity, the installed packages, scheduled alarms, posted notifications and scanned
 * paths.
 */
package com.vellatro.ottamawinter;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
	/**
	 * Registers pkg with the shadow package manager so that lookups by package name find it.
	 * Before this runs, the package does not exist for the code under test.
	 */
	private static void install(Context context, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * Removes and returns the oldest activity intent the activity started, or null when there is
	 * none, so each call consumes exactly one launch.
	 */
	private static Intent next(OEgg oegg) {
		return shadowOf(oegg).getNextStartedActivity();
	}

	@Test
	public void bannersOpenTwitterAndFacebookInTheAppOrTheBrowser() {
		OEgg oegg = ShadowOEgg.start();
		OEgg.clickBunner(769);
		assertEquals("https://twitter.com/example_game", next(oegg).getDataString());
		OEgg.clickBunner(1025);
		Intent web = next(oegg);
		assertEquals("https://www.facebook.com/example_game", web.getDataString());
		assertEquals("com.android.browser", web.getPackage());
		install(oegg, "com.facebook.katana");
		OEgg.clickBunner(1025);
		assertEquals("fb://profile/000000000000000", next(oegg).getDataString());
	}

	@Test
	public void checksFollowNetworkAndInstalledPackages() {
		OEgg oegg = ShadowOEgg.start();
		assertTrue(OEgg.checkNetwork());
		assertFalse(OEgg.checkApplication(OEgg.SNS_TW_TWEET));
		assertFalse(OEgg.checkApplication(OEgg.SNS_FB_WALL));
		// com.seesmic counts as a Twitter client and com.facebook.katana as the Facebook app, so
		// both checks turn true only after these installs.
		install(oegg, "com.seesmic");
		install(oegg, "com.facebook.katana");
		assertTrue(OEgg.checkApplication(OEgg.SNS_TW_TWEET));
		assertTrue(OEgg.checkApplication(OEgg.SNS_FB_WALL));
		assertTrue(OEgg.isIntentActivity(oegg, "com.seesmic"));
		shadowOf((ConnectivityManager) oegg.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(OEgg.checkNetwork());
	}

	@Test
	public void settingsReviewAndBrowserOpen() {
		OEgg oegg = ShadowOEgg.start();
		OEgg.startSettingActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next(oegg).getAction());
		OEgg.startReviewPage();
		assertTrue(next(oegg).getDataString().endsWith("?id=com.vellatro.ottamawinter"));
		OEgg.actBrowser("https://example.com/news");
		assertEquals("https://example.com/news", next(oegg).getDataString());
		// An empty address starts no activity, so the queue stays empty.
		OEgg.actBrowser("");
		assertNull(next(oegg));
	}

	@Test
	public void wallpaperIsSavedAndScannedOrTheSdErrorIsShown() {
		OEgg oegg = ShadowOEgg.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(OEgg.saveWallPaper("wp_1.png"));
		// The file is saved as wallpaper_002.jpg under OssanTamagoWinter, not under the asset's
		// own name.
		File saved = new File(Environment.getExternalStorageDirectory(), "OssanTamagoWinter/wallpaper_002.jpg");
		assertTrue(saved.length() > 0);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		// A missing asset fails and shows the not-available message even while storage is mounted.
		assertFalse(OEgg.saveWallPaper("wp_9.png"));
		assertEquals(oegg.getString(R.string.sd_faild_dialog_msg_not_available),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Read-only storage fails with its own message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(OEgg.saveWallPaper("wp_1.png"));
		assertEquals(oegg.getString(R.string.sd_faild_dialog_msg_read_only),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void boilAlarmsCycleTheirSlotsNotifyWhenFiredAndClear() {
		// AlarmId is seeded with 9 before start, so the first alarm takes slot 9 (its intent
		// carries 9). After the second alarm the stored id reads 1, which shows the counter wraps
		// around instead of growing past 9.
		RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesData", Context.MODE_PRIVATE)
				.edit().putInt("AlarmId", 9).commit();
		OEgg oegg = ShadowOEgg.start();
		AlarmManager am = (AlarmManager) oegg.getSystemService(Context.ALARM_SERVICE);
		OEgg.addNotifyBoil(new int[] { 2027, 1, 2, 3, 4, 5 }, "first");
		OEgg.addNotifyBoil(new int[] { 2027, 1, 2, 3, 9, 0 }, "second");
		assertEquals(1, oegg.getSharedPreferences("PreferencesData", Context.MODE_PRIVATE).getInt("AlarmId", -1));
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(2, alarms.size());
		Calendar at = Calendar.getInstance();
		at.set(2027, 0, 2, 3, 4, 5);
		// The order of scheduled alarms is not relied on, so the earlier trigger time is picked.
		ScheduledAlarm first = alarms.get(0).triggerAtTime < alarms.get(1).triggerAtTime ? alarms.get(0) : alarms.get(1);
		// Both sides are compared in whole seconds, because Calendar.getInstance keeps the current
		// milliseconds.
		assertEquals(at.getTimeInMillis() / 1000, first.triggerAtTime / 1000);
		Intent fired = shadowOf(first.operation).getSavedIntent();
		assertEquals(9, fired.getIntExtra(AlarmReceiver.INTENT_ID, -1));

		// Android's part: the alarm fires and delivers its intent to the receiver.
		new AlarmReceiver().onReceive(oegg, fired);
		// A second delivery under another action but with the same extras must not leave a second
		// notification.
		new AlarmReceiver().onReceive(oegg, new Intent("OTHER").putExtras(fired));
		NotificationManager nm = (NotificationManager) oegg.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(9);
		assertEquals("first", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(oegg.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		// The sound is the raw boil resource, vibration is among the defaults, and tapping the
		// notification opens OEgg.
		assertEquals("android.resource://com.vellatro.ottamawinter/" + R.raw.boil, n.sound.toString());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals(OEgg.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clearing cancels every scheduled boil alarm.
		OEgg.clrNotifyBoil();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void serviceCheckFindsRunningServiceByClass() {
		OEgg oegg = ShadowOEgg.start();
		// The service is matched by its class, so a RunningServiceInfo for Service makes the check
		// true, while any other class gives false.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(oegg, Service.class);
		shadowOf((ActivityManager) oegg.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
		assertTrue(oegg.isServiceRunning(oegg, Service.class));
		assertFalse(oegg.isServiceRunning(oegg, SystemTest.class));
	}
}
