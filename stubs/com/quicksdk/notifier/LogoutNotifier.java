/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): told how a sign-out ended.
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
