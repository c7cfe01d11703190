/*
 * Sends page views, button events and exceptions to Google Analytics; each call gets a tracker for
 * the property ID chosen once in the constructor, sends one report, then closes that tracker.
 */
package jp.co.beldemex.android.utils;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Google Analytics制御クラス
 */
public class GoogleAnalyticsMng {
    public static final boolean USE = true;
    public static final boolean DEBUG_MODE = false;
    public static final String PROPATY_ID = "UA-00000000-1";
    public static final String PROPATY_ID_DEBUG = "UA-00000000-2";

    public static final String GA_ACTION_TYPE_BUTTON = "ボタンタップ";
    public static final String GA_ACTION = "アクション";

    public static final int TRACKING_INTERVAL = 20;

    private final String mPropatyID;

    public GoogleAnalyticsMng() {

        // DEBUG_MODE is a compile-time constant, so while it is false every instance reports to
        // PROPATY_ID.
        if(DEBUG_MODE) mPropatyID = PROPATY_ID_DEBUG;
        else mPropatyID = PROPATY_ID;

    }


    public void doTrackPageView( String pageName, Context context ) {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        Tracker t = ga.getTracker(mPropatyID);

        t.sendView(pageName);
        t.close();
    }

    public void doTrackButtonEvent( String searchName, Context context )
    {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        Tracker t = ga.getTracker(mPropatyID);

        // Sends the event with category GA_ACTION, action GA_ACTION_TYPE_BUTTON, label searchName
        // and value 0, then also records searchName as a page view.
        t.sendEvent(GA_ACTION, GA_ACTION_TYPE_BUTTON, searchName, 0L);

        t.sendView(searchName);
        t.close();
    }

    public void doTrackException( String searchName, boolean isFatal, Context context )
    {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        Tracker t = ga.getTracker(mPropatyID);

        // isFatal is passed through unchanged to flag the exception as fatal or non-fatal.
        t.sendException(searchName, isFatal);
        t.close();
    }
}
