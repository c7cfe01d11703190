/*
 * Stand-in for the Facebook SDK 3 Request. Facebook's Graph server is not part of this project:
 * a post is answered on the main looper with a new post id, and a status update whose message was
 * already posted in this process gets the Graph API's duplicate error, 506.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.HashSet;
import java.util.Set;

public class Request {
	private static final int DUPLICATE_POST = 506;
	private static final Set<String> sPostedMessages = new HashSet<String>();
	private static int sPostCount;

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Bundle mParameters = new Bundle();
	private final Callback mCallback;
	private final boolean mStatusUpdate;

	private Request(Callback callback, boolean statusUpdate) {
		mCallback = callback;
		mStatusUpdate = statusUpdate;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Request request = new Request(callback, true);
		request.mParameters.putString("message", message);
		return request;
	}

	/**
	 * The image is ignored here, while the real SDK uploads it as the photo.
	 */
	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(callback, false);
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String message = mParameters.getString("message");
				Response response;
				if (mStatusUpdate && !sPostedMessages.add(message)) {
					response = new Response(null, new FacebookRequestError(DUPLICATE_POST));
				} else {
					response = new Response(new GraphObject("post_" + ++sPostCount), null);
				}
				mCallback.onCompleted(response);
			}
		});
	}
}
