/* Stand-in for the Facebook SDK 3 exception of a cancelled login; see Session. */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
