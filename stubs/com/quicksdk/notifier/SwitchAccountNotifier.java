/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): told when the player switched to another account.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String code, String message);
}
