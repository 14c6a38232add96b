// Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt): only the members
// that the SDK's share and init code call.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
