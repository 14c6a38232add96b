// Stand-in for the Facebook SDK (a sign-in and share service, not rebuilt): only the members
// that the SDK's share and init code call.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
