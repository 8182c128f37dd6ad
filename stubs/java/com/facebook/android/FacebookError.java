/* Stand-in for the Facebook SDK's service error (see Facebook.java). */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
