/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): told how SDK init ended.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
