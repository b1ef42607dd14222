/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): told how a sign-in ended.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onFailed(String code, String message);

    void onCancel();
}
