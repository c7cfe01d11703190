/*
 * Static helpers that send Google Analytics hits through the single Tracker held by
 * OEggAppliction. Each method gets that tracker from the activity's Application. It then sends a
 * screen view, a button event under a fixed category and action, or an exception report.
 */
package com.vellatro.ottamawinter;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Googleアナリティクスへのトラッキングを行うラッパークラス
 * 定数としてこのクラスで運用上使うものを保持。
 *
 */
public class GoogleAnalytics {
		
	/** アナリティクスに送るデータの「カテゴリ」 */
	public static final String GA_ACTION = "\ufffdA\ufffdN\ufffdV\ufffd\ufffd\ufffd\ufffd";
    /** アナリティクスに送るデータの「アクション」 */
    public static final String GA_ACTION_TYPE_BUTTON = "\ufffd{\ufffd^\ufffd\ufffd\ufffd^\ufffdb\ufffdv";
    
    /** アナリティクスを使用するかいなか。true->使う */
    public static final boolean USE = true;
    
	
	
    /**
     * 以下はファンクション。
     * 計測ページのトラッキング・タグ単位のトラッキングの時は
     * このメソッドをコールバックの中に記述すればOK
     */
	/**
	 * クラス名でトラッキング, 遷移し続ける場合のクラス名はチェックしておきましょう
	 * @param activity 
	 * @param clsname 
	 */
	public static void trackPageView(Activity activity, String clsname){
		// The cast requires the app's Application class to be OEggAppliction; otherwise it throws
		// ClassCastException.
		OEggAppliction application = (OEggAppliction)activity.getApplication();
        Tracker mTracker = application.getTraker();
		// The screen name stays set on the shared tracker, so later hits sent through it carry
		// this name too.
		mTracker.setScreenName(clsname);
		mTracker.send(new HitBuilders.AppViewBuilder().build());

	}
	/**
	 * ボタンイベントのトラッキング
	 * @param activity
	 * @param label タグの名前
	 */
	public static void trackButtonEvent(Activity activity, String label){
		OEggAppliction application = (OEggAppliction)activity.getApplication();
        Tracker mTracker = application.getTraker();
        // Only the label changes between button events; the category and action are the same
        // constants for every call.
        mTracker.send(new HitBuilders.EventBuilder()
        .setCategory(GA_ACTION)
        .setAction(GA_ACTION_TYPE_BUTTON)
        .setLabel(label) // 押されたボタンの名前
        .build());

    }

	/**
	 * Exception発生のトラッキング
	 * @param activity 
	 * @param description Exceptionの詳細
	 * @param isfatal true->致命的
	 */
	public static void doTrackException(Activity activity, String description, boolean isfatal){
		OEggAppliction application = (OEggAppliction)activity.getApplication();
        Tracker mTracker = application.getTraker();
        HitBuilders.ExceptionBuilder eb = new HitBuilders.ExceptionBuilder();
        // Passing isfatal as true reports the exception as fatal.
        mTracker.send(eb.setDescription(description)
        .setFatal(isfatal).build());

		
	}

}
