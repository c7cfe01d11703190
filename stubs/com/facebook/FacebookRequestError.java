/* Stand-in for the Facebook SDK 3 FacebookRequestError: the Graph API's error code; see Request. */
package com.facebook;

public class FacebookRequestError {
	private final int mErrorCode;

	FacebookRequestError(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
