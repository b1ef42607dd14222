/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): the answer to an
 * extension function.
 */
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
