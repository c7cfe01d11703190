/* Stand-in for the Facebook SDK 3 exception of a failed login; see Session. */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
