/*
 * Stand-in for the Facebook SDK 3 Session. Facebook's login server is not part of this project:
 * opening a session logs in at once, and each change of state reaches the callbacks after the
 * call returns, posted to the main looper as the real SDK's do after its login screen.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile");
	private static Session sActiveSession;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		public OpenRequest(Activity activity) {
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** Nothing here saves a session into a bundle, so there is none to restore. */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback,
			Bundle bundle) {
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.addCallback(callback);
		session.openForRead(new OpenRequest(activity));
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		changeState(SessionState.OPENING, null);
		changeState(SessionState.OPENED, READ_PERMISSIONS);
	}

	/**
	 * The requested permissions are granted at once, with no dialog and no way to refuse, whereas
	 * the real SDK asks the user first.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		changeState(SessionState.OPENED_TOKEN_UPDATED, request.mPermissions);
	}

	public void closeAndClearTokenInformation() {
		changeState(SessionState.CLOSED, null);
	}

	/**
	 * Always false here; the real SDK hands a login activity's result to the pending authorization
	 * and returns true when the result was for it.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public SessionState getState() {
		return mState;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	private void changeState(final SessionState state, final List<String> permissions) {
		mHandler.post(new Runnable() {
			public void run() {
				if (state == SessionState.CLOSED) {
					mPermissions.clear();
				} else if (permissions != null) {
					mPermissions.addAll(permissions);
				}
				mState = state;
				for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
					callback.call(Session.this, state, null);
				}
			}
		});
	}
}
