/*
 * Adds a semi-transparent text overlay to an activity's content and, while the overlay is visible,
 * refills it once a second with Java heap, native heap and system available memory, all in KB. The
 * constructor attaches the view hidden. visibility() shows or hides it and starts or stops the
 * refresh runnable, which keeps re-posting itself on the handler.
 */
package jp.co.beldemex.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Debug;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Memory debug display: a small text overlay on the activity, hidden at first. While shown it tells
 * the app's memory figures, refreshed every second.
 */
public class MemoryStatus {
	public static final String TAG = "MemoryStatus";

	private static final long REFRESH_INTERVAL_MS = 1000;
	private static final long KB = 1024;

	private Activity mActivity;
	private TextView mTextView;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * each refresh runs on that thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable mRefresh = new Runnable() {
		public void run() {
			mTextView.setText(getStatusText());
			// Re-posting itself keeps the text refreshing until visibility() removes the pending
			// callback.
			mHandler.postDelayed(this, REFRESH_INTERVAL_MS);
		}
	};

	public MemoryStatus(Activity activity) {
		mActivity = activity;
		mTextView = new TextView(activity);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setBackgroundColor(Color.argb(0xa0, 0, 0, 0));
		mTextView.setVisibility(View.GONE);
		activity.addContentView(mTextView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param isVisible true：表示して毎秒更新／false：非表示
	 */
	public void visibility(boolean isVisible) {
		// Removing any pending refresh first means repeated visibility(true) calls never run two
		// refresh loops at once, and visibility(false) ends the loop.
		mHandler.removeCallbacks(mRefresh);
		if(isVisible) {
			// One refresh runs at once so the text is filled before the view appears, and it also
			// schedules the next refresh.
			mRefresh.run();
			mTextView.setVisibility(View.VISIBLE);
		} else {
			mTextView.setVisibility(View.GONE);
		}
	}

	private String getStatusText() {
		Runtime runtime = Runtime.getRuntime();
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);

		StringBuilder sb = new StringBuilder();
		sb.append("Java heap: ");
		// Used heap is total minus free. For example, a total of 8388608 bytes with 2097152 free
		// shows as 6144 KB, set against the maximum heap.
		sb.append((runtime.totalMemory() - runtime.freeMemory()) / KB);
		sb.append(" / ");
		sb.append(runtime.maxMemory() / KB);
		sb.append(" KB\nNative heap: ");
		sb.append(Debug.getNativeHeapAllocatedSize() / KB);
		sb.append(" / ");
		sb.append(Debug.getNativeHeapSize() / KB);
		sb.append(" KB\nSystem available: ");
		sb.append(info.availMem / KB);
		sb.append(" KB");
		return sb.toString();
	}
}
