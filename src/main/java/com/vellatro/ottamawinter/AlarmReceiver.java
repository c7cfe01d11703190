/*
 * Turns an alarm broadcast into a status-bar notification. onReceive accepts only the
 * INTENT_ACTION action and reads the text, sound URI and id from the intent extras. It passes them
 * to notifyBoil, which builds a notification that vibrates, plays the given sound, clears itself
 * when tapped and opens OEgg.
 */
package com.vellatro.ottamawinter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
		private static final String TAG = "AlarmReceiver";
		public static final String INTENT_ACTION = "ACTION_ALARM"; //--- アクションに使う文字列, パッケージ名も込みの方がよい
		public static final String INTENT_URI = "INTENT_URI"; //--- 通知音のURIに使う文字列
		public static final String INTENT_TEXT = "INTENT_TEXT"; //--- 通知文字列に使う文字列
		public static final String INTENT_ID = "INTENT_ID"; //--- 通知IDに使う文字列
		public static final String INTENT_DUMMY = "INTENT_DUMMY_"; //--- ダミーデータを入れるための文字列
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(INTENT_ACTION))
			{
				String uri = intent.getStringExtra(INTENT_URI);
				String text = intent.getStringExtra(INTENT_TEXT);
				// A missing id defaults to 0. Posting with an id already on screen replaces that
				// notification, so alarms sent without INTENT_ID overwrite each other.
				int id = intent.getIntExtra(INTENT_ID, 0);
				notifyBoil(context, text, uri,id);
			}
		}
		public void notifyBoil(Context context, String text, String uri, int id) {
			// No notification is posted when context, text or uri is null. For example, an alarm
			// intent that lacks INTENT_URI is dropped silently.
			if(context != null && text != null && uri!=null) {
				NotificationManager mNotificationManager = (NotificationManager)
				        context.getSystemService(Context.NOTIFICATION_SERVICE);
		    	Intent notificationIntent = new Intent(context, OEgg.class);
		    	// Request code 0 and flags 0 with an equal intent give every notification the same
		    	// PendingIntent to OEgg.
		    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				NotificationCompat.Builder mBuilder =
				        new NotificationCompat.Builder(context)
				        .setWhen(System.currentTimeMillis())
				        .setTicker(text)
				        .setContentIntent(contentIntent)
				        .setSmallIcon(R.drawable.icon) //TODO: 専用のアイコンを用意する
				        .setContentTitle(context.getString(R.string.app_name))
				        .setContentText(text)
				        .setDefaults(Notification.DEFAULT_VIBRATE)
				        .setAutoCancel(true)
				        .setSound(Uri.parse(uri))
				        ;//指定した音をNotification発行時になるよう設定
				// Notification 発行
				mNotificationManager.notify(id, mBuilder.build());
			}
		}
}
