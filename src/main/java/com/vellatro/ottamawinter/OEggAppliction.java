/*
 * Application subclass that owns one analytics Tracker, created on the first getTraker call. The
 * method is synchronized so that concurrent first calls cannot create two trackers.
 */
package com.vellatro.ottamawinter;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class OEggAppliction extends Application {

    private Tracker mTracker;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    synchronized Tracker getTraker() {
        if (mTracker == null) {
          mTracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}
