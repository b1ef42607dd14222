/*
 * Stand-in for QuickSDK (a channel sign-in and billing SDK no registry serves): signs a local guest
 * in at once, and logs the role reports that would go to the channel.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    public static final String TAG = "QuickSDK";
    private static final User INSTANCE = new User();
    /** The local guest's id, the same for the whole process. */
    private static final String GUEST_UID = "guest-" + UUID.randomUUID();

    public static User getInstance() {
        return INSTANCE;
    }

    /** Signs the guest in with a new token for each sign-in. */
    public void login(Activity activity) {
        // Signs in at once with no sign-in screen; QuickSDK's login opens the channel's own
        // sign-in.
        UserInfo userInfo = new UserInfo();
        userInfo.setUID(GUEST_UID);
        userInfo.setToken(UUID.randomUUID().toString());
        QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    /** Stands for the role report to the channel; isCreate marks a new role. */
    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.i(TAG, "role server=" + roleInfo.getServerID() + " id=" + roleInfo.getGameRoleID()
                + " name=" + roleInfo.getGameRoleName() + " level=" + roleInfo.getGameUserLevel()
                + " create=" + isCreate);
    }
}
