/*
 * Drives MainActivity through Robolectric and checks what it shows, logs and sends to the game's
 * JS. Each test builds the activity with start and plays JS calls through the runtime's jsCall. It
 * then reads the results back through shadows: toasts, dialogs, started intents, the clipboard and
 * ShadowLog lines. Messages to JS appear in ShadowLog under EgretNativeAndroid.JS_TAG as "name:
 * message". The SDK singletons and MainActivity._curUrl are static and outlive each test, so setUp
 * fixes the GL version before every test and tearDown puts the changed statics back. Sign-in tests
 * wait in real time with awaitToJs instead of reading at once.
 */
package com.hy.shyxczkb.quick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the app does, started as Android starts it: MainActivity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is read once at class load, so tearDown can restore _curUrl after a test points it
     * elsewhere.
     */
    private static final String BASE_URL = MainActivity._curUrl;
    /**
     * The exact page the activity is expected to load: the base plus the package name and version
     * 1.
     */
    private static final String GAME_URL = BASE_URL + "com.hy.shyxczkb.quick&version=1";
    /**
     * These are the permissions the launch test expects, in this order. The permission-result
     * tests send the same array back.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Holds the controller from the latest start. recreate, pause and resume act on it, and every
     * start replaces it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // ConfigurationInfo.reqGlEsVersion keeps the major version in the high 16 bits and the
        // minor in the low, so 0x20000 is ES 2.0. Every test starts from it unless it sets another
        // version before start.
        setGlEsVersion(0x20000);
    }

    @After
    public void tearDown() {
        // These three statics keep their values across tests, so a test that changes them would
        // leak into the next one.
        MainActivity._curUrl = BASE_URL;
        Extend.getInstance().setRealNameCheck(false, null);
        Payment.getInstance().setAnswersPaid(false);
    }

    // Launch.

    @Test
    public void launchAsksPermissionsAndLoadsGamePageUnderSplash() throws Exception {
        MainActivity activity = start(false);
        // Request code 1 is also the code the permission-result tests pass back to
        // onRequestPermissionsResult.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(GAME_URL, runtime(activity).getUrl());
        FrameLayout root = runtime(activity).getRootFrameLayout();
        // The runtime's root layout must be the content view's first child. The splash image sits
        // at index 0 and the snow at index 1, so the snow is drawn over the image.
        assertSame(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(2, root.getChildCount());
        assertSame(activity._imageView, root.getChildAt(0));
        assertNotNull(activity._imageView.getDrawable());
        assertSame(activity._snow, root.getChildAt(1));
    }

    @Test
    public void grantedPermissionsInitTheSdkWithoutAsking() {
        MainActivity activity = start(true);
        // Both permissions are granted before launch, so nothing is asked and the SDK init log
        // line appears during launch itself.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(logs("MainActivity").contains("sdk初始化成功"));
    }

    @Test
    public void recreatedActivityLoadsTheSameUrl() throws Exception {
        MainActivity first = start(false);
        // recreate destroys the activity and builds a new instance, as a configuration change
        // does. The new one must load the same URL again.
        controller.recreate();
        assertNotSame(first, controller.get());
        assertEquals(GAME_URL, runtime(controller.get()).getUrl());
    }

    @Test
    public void withoutGlEs2NothingIsLoaded() throws Exception {
        // 0x10001 is ES 1.1, below the 2.0 the activity checks for.
        setGlEsVersion(0x10001);
        MainActivity activity = start(false);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // A null URL means no page load was started.
        assertNull(runtime(activity).getUrl());
    }

    @Test
    public void pageTheRuntimeRefusesShowsNoSplash() throws Exception {
        // The activity is expected to reject this page. tearDown restores the URL afterwards.
        MainActivity._curUrl = "file:///android_asset/index.html?g_name=";
        MainActivity activity = start(false);
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        // No children means neither the splash image nor the snow was added.
        assertEquals(0, runtime(activity).getRootFrameLayout().getChildCount());
    }

    // Lifecycle.

    @Test
    public void screenStaysOnOnlyWhileResumed() throws Exception {
        MainActivity activity = start(false);
        // setup runs the activity to resumed, and the runtime's state string follows it.
        assertEquals("resumed", runtime(activity).getState());
        assertTrue(keepsScreenOn(activity));
        controller.pause();
        assertEquals("paused", runtime(activity).getState());
        assertFalse(keepsScreenOn(activity));
        controller.resume();
        assertTrue(keepsScreenOn(activity));
    }

    // The game's JS calls native.

    @Test
    public void sendToNativeIsEchoedToJs() throws Exception {
        MainActivity activity = start(false);
        js(activity, "sendToNative", "hello");
        js(activity, "sendToNative", "world");
        // Each sendToNative must be echoed once, in call order.
        assertEquals(List.of("Get message: hello", "Get message: world"), toJs("sendToJS"));
    }

    @Test
    public void copyPutsPlainTextOnTheClipboard() throws Exception {
        MainActivity activity = start(false);
        js(activity, "Copy", "invite code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("text/plain", clipboard.getPrimaryClipDescription().getMimeType(0));
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void loadingDoneFadesOutSplashThenRemovesIt() throws Exception {
        MainActivity activity = start(false);
        FrameLayout root = runtime(activity).getRootFrameLayout();
        long start = SystemClock.uptimeMillis();
        // Right after the call both children remain, because the fade only advances as the main
        // looper runs.
        js(activity, "HGSDK_DistroyLoading", "");
        assertEquals(2, root.getChildCount());
        shadowOf(Looper.getMainLooper()).idle(); // animation frames move the clock on as they run
        assertEquals(0, root.getChildCount());
        // The clock must have moved at least 500 ms, so the splash is removed only after a fade of
        // that length.
        assertTrue(SystemClock.uptimeMillis() - start >= 500);
    }

    @Test
    public void jsStateAndErrorsAreLogged() throws Exception {
        MainActivity activity = start(false);
        // Each name is logged as "Get <name>: <message>". For example, "@onState" with "m@onState"
        // logs "Get @onState: m@onState". The name is the assertion message, so a failure says
        // which handler broke.
        for (String name : new String[]{"@onState", "@onError", "@onJSError"}) {
            js(activity, name, "m" + name);
            assertTrue(name, logs("MainActivity").contains("Get " + name + ": m" + name));
        }
    }

    // Sign-in, logout, account switch.

    @Test
    public void grantedPermissionSignsInAndTellsJsOnceItIsReady() throws Exception {
        MainActivity activity = start(false);
        // The activity starts without permissions and then gets the grant through the callback,
        // which must start init and sign-in.
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Count 0 still waits the extra 300 ms, so a login sent before HGSDK_JsReady would be
        // caught here.
        assertTrue(awaitToJs("HotGame_Login", 0).isEmpty());
        js(activity, "HGSDK_JsReady", "");
        List<String> logins = awaitToJs("HotGame_Login", 1);
        assertEquals(1, logins.size());
        JSONObject login = new JSONObject(logins.get(0));
        // The uid comes from User.login's guest id, and the token is a fresh UUID.
        assertTrue(login.getString("uid").startsWith("guest-"));
        assertFalse(login.getString("token").isEmpty());
        // channel_code is the channel type as a string; Extend.getChannelType returns 1 here, so
        // it is "1".
        assertEquals(String.valueOf(Extend.getInstance().getChannelType()), login.getString("channel_code"));
    }

    @Test
    public void deniedPermissionStartsNoInit() {
        MainActivity activity = start(false);
        // After a denial the init log line must never appear.
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(logs("MainActivity").contains("sdk初始化成功"));
    }

    @Test
    public void realNameCheckHoldsLoginBackOnlyWhenItPassesNeither() throws Exception {
        // Each row pairs a real-name reply with the number of logins expected. A null reply makes
        // the check fail, and the login still goes through. Only a reply with realName and
        // resumeGame both false holds the login back.
        Object[][] cases = {{reply(true, false), 1}, {reply(false, true), 1}, {null, 1}, {reply(false, false), 0}};
        for (Object[] c : cases) {
            // The log is cleared for each case; otherwise the previous case's activity would add
            // to the login count.
            ShadowLog.reset();
            // Passing true turns on function 105, which then answers with this reply.
            Extend.getInstance().setRealNameCheck(true, (JSONObject) c[0]);
            js(start(true), "HGSDK_JsReady", "");
            // String.valueOf(c[0]) names the failing row, giving "null" for the null case.
            assertEquals(String.valueOf(c[0]), c[1], awaitToJs("HotGame_Login", (Integer) c[1]).size());
        }
    }

    @Test
    public void failedLoginOpensLoginAgain() throws Exception {
        js(start(true), "HGSDK_JsReady", "");
        awaitToJs("HotGame_Login", 1);
        // The login notifier reports a failure; the activity must open login again, giving a
        // second message.
        QuickSDK.getInstance().getLoginNotifier().onFailed("-1", "network");
        assertEquals(2, awaitToJs("HotGame_Login", 2).size());
    }

    @Test
    public void jsLogoutTellsJsAndLogsInAgainAndJsLoginLogsIn() throws Exception {
        MainActivity activity = start(true);
        js(activity, "HGSDK_JsReady", "");
        String first = awaitToJs("HotGame_Login", 1).get(0);
        js(activity, "HGSDK_Logout", "");
        // The logout message to JS is the empty string.
        assertEquals(List.of(""), toJs("HotGame_Logout"));
        // The second login carries a new token, because User.login makes one for every sign-in.
        String second = awaitToJs("HotGame_Login", 2).get(1);
        assertNotEquals(new JSONObject(first).getString("token"), new JSONObject(second).getString("token"));
        // The logout line must come before the new login's full line; toJs(null) returns every
        // line in log order.
        assertTrue(toJs(null).indexOf("HotGame_Logout: ") < toJs(null).lastIndexOf("HotGame_Login: " + second));
        js(activity, "HGSDK_Login", "");
        assertEquals(3, awaitToJs("HotGame_Login", 3).size());
    }

    @Test
    public void accountSwitchLogsOutThenLogsTheNewUserIn() throws Exception {
        js(start(true), "HGSDK_JsReady", "");
        awaitToJs("HotGame_Login", 1);
        UserInfo user = new UserInfo();
        user.setUID("u2");
        user.setToken("t2");
        // This plays the channel reporting an account switch to a new user.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(user);
        String second = awaitToJs("HotGame_Login", 2).get(1);
        assertEquals("u2", new JSONObject(second).getString("uid"));
        assertEquals("t2", new JSONObject(second).getString("token"));
        // The logout must again precede the new user's login.
        assertTrue(toJs(null).indexOf("HotGame_Logout: ") < toJs(null).lastIndexOf("HotGame_Login: " + second));
    }

    // Role reports, payment, share.

    @Test
    public void roleReportsReachTheSdkAndIncompleteOnesAreDropped() throws Exception {
        MainActivity activity = start(false);
        // role fills every field the handlers read; the reports reach User.setGameRoleInfo, which
        // logs under User.TAG.
        js(activity, "HGSDK_LoginLog", role("s1", "r1", "Ann", "10").toString());
        js(activity, "HGSDK_RegisterLog", role("s2", "r2", "Bo", "1").toString());
        js(activity, "HGSDK_LevelUpLog", role("s1", "r1", "Ann", "11").toString());
        JSONObject incomplete = role("s1", "r1", "Ann", "12");
        // A report missing partyId must be dropped, so only three lines are expected. Only the
        // register report gives create=true.
        incomplete.remove("partyId");
        js(activity, "HGSDK_LevelUpLog", incomplete.toString());
        assertEquals(List.of("role server=s1 id=r1 name=Ann level=10 create=false",
                "role server=s2 id=r2 name=Bo level=1 create=true",
                "role server=s1 id=r1 name=Ann level=11 create=false"), logs(User.TAG));
    }

    @Test
    public void paymentAnswerReachesThePayNotifierAndBadCountStartsNone() throws Exception {
        MainActivity activity = start(false);
        // answersPaid is false, so Payment.pay answers failure with order o1, and the activity
        // must log its failure line with that id.
        js(activity, "HGSDK_PaySuf", order("o1", "2").toString());
        assertTrue(logs("MainActivity").contains("支付失败: o1"));
        // From here Payment.pay answers success, so the next order must log the success line.
        Payment.getInstance().setAnswersPaid(true);
        js(activity, "HGSDK_PaySuf", order("o2", "1").toString());
        assertTrue(logs("MainActivity").contains("支付成功"));
        // The log is cleared so the earlier success line cannot satisfy the next checks.
        ShadowLog.reset();
        // "two" is not a number, so no payment may start: neither a success line nor a failure
        // line for o3.
        js(activity, "HGSDK_PaySuf", order("o3", "two").toString());
        assertFalse(logs("MainActivity").contains("支付成功"));
        assertFalse(logs("MainActivity").contains("支付失败: o3"));
    }

    @Test
    public void shareOpensTheChooserAndIncompleteShareNothing() throws Exception {
        MainActivity activity = start(false);
        JSONObject share = new JSONObject().put("title", "Join me").put("content", "A great game")
                .put("imgPath", "").put("imgUrl", "https://img.example/a.png").put("url", "https://game.example")
                .put("type", "1").put("shareTo", "").put("extenal", "");
        // Earlier started activities are dropped, so the next one read is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        js(activity, "HGSDK_Share", share.toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent sits inside the chooser as EXTRA_INTENT. Its text holds the content,
        // with the url after it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("A great game"));
        // Without imgUrl the share must start nothing.
        share.remove("imgUrl");
        js(activity, "HGSDK_Share", share.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Back key and exit.

    @Test
    public void backKeyAsksBeforeExiting() throws Exception {
        MainActivity activity = start(false);
        // The first back press must open the confirm dialog instead of leaving.
        AlertDialog dialog = pressBack(activity);
        assertEquals("确认退出游戏吗？", shadowOf(dialog).getTitle().toString());
        // Cancelling keeps the activity running and the runtime resumed.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals("resumed", runtime(activity).getState());
        // Confirming must exit the runtime, finish the activity and kill its own process;
        // ShadowProcess only records the kill.
        click(pressBack(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals("exited", runtime(activity).getState());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void sdkExitNotifierExits() throws Exception {
        MainActivity activity = start(false);
        // This plays the SDK reporting exit success, which must exit just as the back-key dialog
        // does.
        QuickSDK.getInstance().getExitNotifier().onSuccess();
        assertEquals("exited", runtime(activity).getState());
        assertTrue(activity.isFinishing());
    }

    /**
     * Permissions are granted before setup, so the check during creation sees them. setup runs
     * create, start and resume before returning.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * This replaces the configuration that ActivityManager.getDeviceConfigurationInfo returns,
     * which is where a GL ES check reads the version.
     */
    private static void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * Reads the private field nativeAndroid by reflection; if that field is renamed, every test
     * using this fails with NoSuchFieldException.
     */
    private static EgretNativeAndroid runtime(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        return (EgretNativeAndroid) field.get(activity);
    }

    /** Plays the game's JS calling a native handler. */
    private static void js(MainActivity activity, String name, String message) throws Exception {
        runtime(activity).jsCall(name, message);
    }

    /** The messages sent to the game's JS under name, or every "name: message" line for null. */
    private static List<String> toJs(String name) {
        List<String> messages = new ArrayList<>();
        for (String line : logs(EgretNativeAndroid.JS_TAG)) {
            if (name == null) {
                messages.add(line);
            } else if (line.startsWith(name + ": ")) {
                messages.add(line.substring(name.length() + 2));
            }
        }
        return messages;
    }

    /** Waits for count messages from the login timer, then three more polls for any extra one. */
    private static List<String> awaitToJs(String name, int count) throws InterruptedException {
        // The wait uses wall-clock time and Thread.sleep rather than Robolectric's clock. It polls
        // every 20 ms for up to 5 s, then pauses 300 ms once more, so a message beyond count also
        // shows in the result. If the 5 s run out, it returns fewer messages and leaves the
        // caller's assertion to fail.
        long end = System.currentTimeMillis() + 5000;
        while (toJs(name).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        return toJs(name);
    }

    /**
     * Only the message texts are kept, in logging order, since the last ShadowLog.reset.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static boolean keepsScreenOn(MainActivity activity) {
        // Checks only the FLAG_KEEP_SCREEN_ON bit of the window flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static AlertDialog pressBack(MainActivity activity) {
        // A true return means the activity consumed the back key; the dialog is then the most
        // recently shown one.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling the main looper runs whatever the click posted, such as the dismiss or finish,
        // before the caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject reply(boolean realName, boolean resumeGame) throws Exception {
        // Builds the reply the real-name check answers with.
        return new JSONObject().put("realName", realName).put("resumeGame", resumeGame);
    }

    private static JSONObject role(String serverId, String roleId, String roleName, String roleLevel) throws Exception {
        // Fills every role field, with fixed balance, vip, party, create time and power.
        return new JSONObject().put("serverId", serverId).put("serverName", "S " + serverId)
                .put("roleName", roleName).put("roleId", roleId).put("roleBalance", "100")
                .put("vipLevel", "0").put("roleLevel", roleLevel).put("partyName", "none")
                .put("roleCreateTime", "1700000000").put("partyId", "0").put("gameRolePower", "500");
    }

    private static JSONObject order(String orderId, String count) throws Exception {
        // Builds an order on top of a full role; count is a string, so a test can pass text that
        // does not parse.
        return role("s1", "r1", "Ann", "10").put("orderId", orderId).put("goodsName", "gems")
                .put("count", count).put("amount", "6").put("goodsId", "g1").put("goodsDesc", "60 gems")
                .put("price", "6");
    }
}
