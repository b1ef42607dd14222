/*
 * Hosts a native game runtime that loads a web game page and bridges its JavaScript calls to the
 * QuickSDK channel SDK for login, logout, payment, sharing and role reporting. Start-up runs as a
 * chain: notifiers are registered, the SDK is initialised once phone-state and storage permissions
 * are granted, init success opens channel login, and realLogin waits for the page to signal
 * readiness before sending the login JSON to it. The page URL carries the package name, version
 * code and, on notched screens, the safe-inset top and screen height measured after layout. A
 * background image and a SnowView cover the runtime until the page calls HGSDK_DistroyLoading.
 * Static flags (_jsReady, _loginSuf, _inLogin, _initSuf) are reset in onCreate and shared between
 * UI callbacks, SDK notifiers and Timer threads.
 */
package com.hy.shyxczkb.quick;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.ShareInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Set only by realLogin from the channel UserInfo, then embedded in the login JSON sent to the
     * page.
     */
    private String _token;
    private String _uid;
    /**
     * Set true once a login is about to be forwarded to the page; cleared again by logout and
     * account switch.
     */
    public static boolean _loginSuf = false;
    public static boolean _initSuf = false;
    /**
     * True from the moment Login opens channel login until realLogin's branches or the login
     * failure notifier clear it.
     */
    public static boolean _inLogin = false;
    /**
     * Channel type read from Extend in realLogin and sent as a quoted string under "channel_code".
     */
    private int _channelType;

    /**
     * Passed to Sdk init on both init paths: directly in onCreate and after a permission grant.
     */
    private static String ProductCode = "YOUR_PRODUCT_CODE";
    private static String ProductKey = "YOUR_PRODUCT_KEY";

    /**
     * Set in onCreate before initQkNotifiers, which dereferences it to register every notifier.
     */
    public static QuickSDK mInstance;

    private EgretNativeAndroid nativeAndroid;
    /**
     * Points at the most recently created activity; assigned first in onCreate because notifier
     * and bridge callbacks reach Login, Logout and the SDK's Activity argument through it.
     */
    public static MainActivity _mainActivity;
    /**
     * The base URL ends with "g_name=", so loadGame supplies that value with the package name and
     * then adds version and optional inset parameters, e.g.
     * "...g_name=com.hy.shyxczkb.quick&version=12&safe_inset_top=80&safe_inset_height=2340".
     * loadGame builds each instance's URL from this base and leaves the field itself unchanged.
     */
    public static String _curUrl = "https://dlcdn2.example/dldl/quick/index_app_38_67001.html?g_name=";

    /**
     * Last role JSON received from HGSDK_LoginLog; cleared by InitParams.
     */
    private JSONObject _userInfo = null;
    /**
     * Full-screen "bg" image shown over the runtime until HideInitLoading fades and removes it;
     * stays null until loadGame has run.
     */
    public ImageView _imageView;
    /**
     * Drawn above _imageView because it is added to the root layout afterwards; removed together
     * with it.
     */
    public SnowView _snow;

    /**
     * Flipped to true by the HGSDK_JsReady bridge call and polled by the Timer threads in
     * realLogin.
     */
    public boolean _jsReady = false;
    private final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the static reference and flag reset come first, and notifiers are
        // registered before any Sdk init call so the init result has a listener.
        super.onCreate(savedInstanceState);
        _mainActivity = this;
        InitParams();
        mInstance = QuickSDK.getInstance();
        mInstance.setIsLandScape(false);
        initQkNotifiers();

        // With both permissions already granted the SDK initialises immediately; otherwise request
        // code 1 is issued and init waits for onRequestPermissionsResult. A thrown check falls
        // back to requesting.
        try{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "有 则执行初始化");
                Sdk.getInstance().init(_mainActivity,ProductCode,ProductKey);
            }
            else{
                Log.i(TAG, "没有，申请权限");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception e) {
            Log.i(TAG, "异常 继续申请");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        nativeAndroid = new EgretNativeAndroid(this);
        // Without GL ES 2.0 the method returns here, which skips bridge registration, page loading
        // and Sdk.onCreate.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        // 设置是否开启显示FPS
        nativeAndroid.config.showFPS = false;
        // 设置FPS日志时间
        nativeAndroid.config.fpsLogTime = 30;
        // 设置是否禁用原生渲染
        nativeAndroid.config.disableNativeRender = false;
        // 设置是否每次都清除缓存
        nativeAndroid.config.clearCache = false;
        // 设置加载超时时间，若为0则不做超时判断
        nativeAndroid.config.loadingTimeout = 0;
        // 设置是否支持沉浸式
        nativeAndroid.config.immersiveMode = true;
        // 设置是否支持刘海屏
        nativeAndroid.config.useCutout = true;

        // Bridge handlers are registered before the page is loaded so JavaScript calls made during
        // start-up find a receiver.
        setExternalInterfaces();

        // On API 28 and later the page load happens later, in a posted Runnable, so the runtime is
        // not yet initialised when onCreate returns.
        checkLoadWeb();

        // 加在最后面
        Sdk.getInstance().onCreate(this);
    }

    /**
     * 刘海屏单独处理
     */
    protected void checkLoadWeb() {
        // Insets are read inside decorview.post so they are taken after the decor view is attached
        // and measured; below API 28 the page loads at once with no inset data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorview = getWindow().getDecorView();
            decorview.post(new Runnable() {
                @Override
                public void run() {
                    // Both values stay 0 unless a cutout is found, which sends loadGame(0,0).
                    int height = 0;
                    int statusBarHeight = 0;
                    /**
                     * rootWindowInsets 此类表示应用窗口内容与屏幕之间的关系
                     * insets 是被系统UI部分（如状态栏）占据的区间，导致部分内容不可见
                     */
                    final DisplayCutout displayCutout = decorview.getRootWindowInsets().getDisplayCutout();
                    // When root insets report no cutout, API 29 and later fall back to the
                    // display's own cutout and its real (full-screen) height.
                    if (displayCutout == null) {
                        /**检测是否是刘海屏*/
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            //1.获取 displayCutout 对象
                            Display display = getWindowManager().getDefaultDisplay();
                            DisplayCutout displayCutout1 = display.getCutout();
                            if (displayCutout1 != null) {
                                //2.获取刘海屏数据（方式2：必须在decorview加载完之后运行）
                                DisplayMetrics dm = new DisplayMetrics();
                                //必须使用 getRealMetrics 不可用 getMetrics 方式来获取屏幕高度，不然拿到的是除去statubar 和 navigationbar 的高度的矩形
                                display.getRealMetrics(dm);
                                //安全区域距离屏幕顶部的距离（这里可以用来判断是否是刘海屏）
                                statusBarHeight = displayCutout1.getSafeInsetTop();
                                //屏幕的高度（这里必须使用 getRealMetrics 不可用 getMetrics 方式来获取屏幕高度，不然拿到的是除去statubar 和 navigationbar 的高度的矩形）
                                height = dm.heightPixels;
                            }
                        }
                    } else {
                        /**1.获取安全区域距离屏幕顶部的距离(这里可以用来判断是否是刘海屏)*/
                        statusBarHeight = displayCutout.getSafeInsetTop();
                        //可以这样获取也行，这种方式必须在decorview加载完之后运行
                        height = decorview.getMeasuredHeight();
                    }

                    // Both must be positive, e.g. inset 80 and height 2340 give loadGame(80,2340);
                    // any zero yields loadGame(0,0) and no inset parameters.
                    if (statusBarHeight > 0 && height > 0) {
                        Log.e("TAG", "安全区域距离屏幕顶部的距离 SafeInsetTop:" + statusBarHeight);
                        loadGame(statusBarHeight,height);
                        return;
                    } else {
                        Log.e("TAG", "不是刘海屏");
                        loadGame(0,0);
                        return;
                    }
                }
            });

        }
        else{
            loadGame(0,0);
        }

    }

    /**
     * Builds the page URL, initialises the runtime with it and installs the loading overlay; if
     * initialisation fails, a toast is shown and no content view is set.
     */
    protected void loadGame(int statusBarHeight,int height){
        String url = _curUrl + getPackageName();
        url = url + "&version=" +getVersionCode();

        // The threshold is above 1, so an inset of 0 or 1 pixel adds no inset parameters to the
        // URL.
        if(statusBarHeight > 1){
            url = url + "&safe_inset_top=" +statusBarHeight+"&safe_inset_height="+height;
        }
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        FrameLayout rootFrameLayout = nativeAndroid.getRootFrameLayout();
        _imageView = new ImageView(this);
        _imageView.setVisibility(View.VISIBLE);
        _imageView.setAlpha(1f);
        // Common.getDrawable maps the name "bg" to an int resource id, which getDrawable then
        // loads.
        _imageView.setImageDrawable(getResources().getDrawable(Common.getDrawable(this, "bg")));
        ViewGroup.LayoutParams lpi = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The image goes in first and the snow view second, so the snow draws on top of the image
        // and both cover the runtime view.
        rootFrameLayout.addView(_imageView, lpi);
        _snow = new SnowView(this);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootFrameLayout.addView(_snow, lp2);
        // The runtime's root frame, now holding both overlays, becomes the whole activity content.
        setContentView(rootFrameLayout);
    }

    /**
     * Resets the static flags and cached role JSON; static fields persist across activity
     * instances in one process, so each onCreate starts from a known state.
     */
    public void InitParams(){
        _jsReady = false;
        _loginSuf =false;
        _inLogin =false;
        _initSuf = false;
        _userInfo = null;
    }

    /**
     * 仅为掉用渠道开启登陆界面的接口
     */
    public void Login(){
        Log.i(TAG,"Login");
        _inLogin = true;
        User.getInstance().login(this);
    }

    /**
     * 供JS端调用的注销接口
     */
    public void Logout(){
        Log.i(TAG,"Logout");
        User.getInstance().logout(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i(TAG, "onStart");
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(this);
        // Runtime pause and resume mirror each other, and the screen is kept on only while the
        // activity is resumed.
        nativeAndroid.pause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        Sdk.getInstance().onResume(this);
        nativeAndroid.resume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Only grantResults[0], the READ_PHONE_STATE entry from the request array, is checked; on
     * denial the SDK is never initialised, so no login starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "权限申请成功");
            Sdk.getInstance().init(_mainActivity,ProductCode,ProductKey);
        } else {
            Log.i(TAG, "权限申请失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press never reaches here because dispatchKeyEvent consumes it first.
        Log.i(TAG, "sssssssss"+keyCode);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers every JavaScript-callable name on the runtime; each handler receives the single
     * string the page sends.
     */
    private void setExternalInterfaces() {
        // Only raises the flag; the Timer threads started by realLogin are what act on it.
        nativeAndroid.setExternalInterface("HGSDK_JsReady", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                _jsReady = true;
            }
        });
        // Echoes the received string back to the page's sendToJS handler with a "Get message: "
        // prefix.
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        // The runtime state and error channels are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }

        });
        // The page calls this once it has drawn, which triggers the overlay fade-out.
        nativeAndroid.setExternalInterface("HGSDK_DistroyLoading", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "HGSDK_DistroyLoading:  " + message);
                HideInitLoading();
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }

        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }

        });

        // Login and logout requests from the page go through the static activity reference to the
        // channel SDK.
        nativeAndroid.setExternalInterface("HGSDK_Login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                _mainActivity.Login();
            }
        });

        nativeAndroid.setExternalInterface("HGSDK_Logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                _mainActivity.Logout();
            }
        });

        // The page's string becomes a plain-text clip; any exception is swallowed, so a failed
        // copy is silent to both the user and the page.
        nativeAndroid.setExternalInterface("Copy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String obj) {
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", obj);
                    cm.setPrimaryClip(mClipData);
                } catch (Exception e) {
                }
            }
        });
        // The role-report, payment and share bridges are each registered in their own helper
        // below.
        LoginLog();
        RegisterLog();
        LevelUpLog();
        PaySuf();
        Share();
    }
    /**
     * 分享接口
     *
     */
    private void Share() {
        // Every key is read with getString, so one missing key, e.g. "imgUrl" when only "imgPath"
        // is sent, throws and nothing is shared.
        nativeAndroid.setExternalInterface("HGSDK_Share", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String obj) {
                Log.e(TAG, "HGSDK_Share:" + obj);
                try {
                    JSONObject json = new JSONObject(obj);
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setTitle(json.getString("title"));// 分享标题
                    shareInfo.setContent(json.getString("content"));// 分享内容
                    shareInfo.setImgPath(json.getString("imgPath"));// 分享本地图片地址（imgPath 和
                    // imgUrl二选一即可，都填只取imgPath）
                    shareInfo.setImgUrl(json.getString("imgUrl"));// 分享网络图片地址
                    shareInfo.setUrl(json.getString("url"));// 分享链接
                    shareInfo.setType(json.getString("type"));// 分享类型
                    shareInfo.setShareTo(json.getString("shareTo"));// 分享渠道
                    shareInfo.setExtenal(json.getString("extenal"));// 预留字段，用于扩展
                    // Hands the filled ShareInfo to Extend under function id 108.
                    Extend.getInstance().callFunctionWithParams(MainActivity.this, 108,
                            shareInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 登录log接口
     *
     */
    private void LoginLog() {
        // Keeps the parsed role JSON in _userInfo, then reports it with the creation flag false.
        nativeAndroid.setExternalInterface("HGSDK_LoginLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String obj) {
                Log.e(TAG, "HGSDK_LoginLog:" + obj);
                try {
                    _userInfo = new JSONObject(obj);
                    setSyncInfo(_userInfo, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 注册log接口
     *
     */
    private void RegisterLog() {
        // Same report as LoginLog but with the creation flag true, and the JSON is not cached.
        nativeAndroid.setExternalInterface("HGSDK_RegisterLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String obj) {
                Log.e(TAG, "HGSDK_RegisterLog:" + obj);
                try {
                    JSONObject json = new JSONObject(obj);
                    setSyncInfo(json, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 升级Log接口
     *
     */
    private void LevelUpLog() {
        // Level-up reuses the role report with the creation flag false.
        nativeAndroid.setExternalInterface("HGSDK_LevelUpLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String obj) {
                Log.e(TAG, "HGSDK_LevelUpLog:" + obj);
                try {
                    JSONObject json = new JSONObject(obj);
                    setSyncInfo(json, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 设置上传角色信息
     *
     */
    private void setSyncInfo(JSONObject json, boolean type) {
        try {
            GameRoleInfo roleInfo = new GameRoleInfo();
            roleInfo.setServerID(json.getString("serverId"));// 游戏服务器ID
            roleInfo.setServerName(json.getString("serverName"));// 游戏服务器名称
            roleInfo.setGameRoleName(json.getString("roleName"));// 游戏角色的名字
            roleInfo.setGameRoleID(json.getString("roleId"));// 游戏角色ID
            roleInfo.setGameBalance(json.getString("roleBalance"));// 游戏角色当前余额(玩家自身游戏中所拥有的金币数，以实际为准)
            roleInfo.setVipLevel(json.getString("vipLevel"));// 角色VIP等级
            roleInfo.setGameUserLevel(json.getString("roleLevel"));// 角色等级
            roleInfo.setPartyName(json.getString("partyName"));// 角色所属帮派
            roleInfo.setRoleCreateTime(json.getString("roleCreateTime"));// 角色创建时间
            roleInfo.setPartyId(json.getString("partyId"));// 帮派id
            // Gender, party role, profession and friend list are fixed constants rather than
            // values taken from the page.
            roleInfo.setGameRoleGender("男");// 角色性别
            roleInfo.setGameRolePower(json.getString("gameRolePower"));// 游戏角色战力
            roleInfo.setPartyRoleId("-1");// 角色在帮派中的id
            roleInfo.setPartyRoleName("帮主");// 角色在帮派中的名称
            roleInfo.setProfessionId("-1");// 角色职业id
            roleInfo.setProfession("法师");// 角色职业名称
            roleInfo.setFriendlist("无");// 游戏好友关系列表
            Log.i(TAG, "GameRoleInfo roleInfo type: " + type);
            User.getInstance().setGameRoleInfo(_mainActivity, roleInfo,
                    type); // type 为 true 表示角色创建
        } catch (JSONException e) {
        }
    }

    /**
     * 支付接口
     *
     */
    private void PaySuf() {
        // Builds role and order objects from one JSON message and starts channel payment; the
        // outcome arrives through PayNotifier, which only logs it.
        nativeAndroid.setExternalInterface("HGSDK_PaySuf", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String obj) {
                Log.e(TAG, "HGSDK_PaySuf:" + obj);
                try {
                    JSONObject json = new JSONObject(obj);
                    GameRoleInfo gameRoleInfo = new GameRoleInfo();
                    gameRoleInfo.setServerID(json.getString("serverId"));// 游戏服务器ID
                    gameRoleInfo.setServerName(json.getString("serverName"));// 游戏服务器名称
                    gameRoleInfo.setGameRoleName(json.getString("roleName"));// 游戏角色的名字
                    gameRoleInfo.setGameRoleID(json.getString("roleId"));// 游戏角色ID
                    gameRoleInfo.setGameUserLevel(json.getString("roleLevel"));// 角色等级
                    gameRoleInfo.setVipLevel(json.getString("vipLevel"));// vip等级
                    gameRoleInfo.setGameBalance(json.getString("roleBalance"));// 角色所拥有的总货币
                    gameRoleInfo.setPartyName(json.getString("partyName"));// 角色所属帮派
                    gameRoleInfo.setRoleCreateTime(json.getString("roleCreateTime"));// 角色创建时间


                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderID(json.getString("orderId"));// 游戏订单号
                    orderInfo.setGoodsName(json.getString("goodsName")); // 游戏内的货物名字
                    // count is read as an int while amount and price are read as doubles; a
                    // malformed value throws and no payment starts.
                    orderInfo.setCount(json.getInt("count"));// 货物购买的数量
                    orderInfo.setAmount(json.getDouble("amount"));// 货币
                    orderInfo.setGoodsID(json.getString("goodsId"));// 商品Id
                    orderInfo.setGoodsDesc(json.getString("goodsDesc"));// 商品描述
                    orderInfo.setPrice(json.getDouble("price")); // 单价
                    // The same "orderId" string is sent as both the game order id and the external
                    // parameters.
                    orderInfo.setExternalParams(json.getString("orderId")); // 透传參數
                    Log.i(TAG, "HGSDK_PaySuf orderInfo: " + orderInfo.getCpOrderID());
                    Payment.getInstance().pay(_mainActivity, orderInfo, gameRoleInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first back-key down event (repeat count 0) is handled here; all other keys and
        // repeats pass to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // When the channel supplies its own exit dialog, the SDK exit runs and ExitNotifier
            // closes the game; otherwise a local confirm dialog is shown.
            if(QuickSDK.getInstance().isShowExitDialog()) {
                Sdk.getInstance().exit(this);
            } else {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("确认退出游戏吗？").setIcon(
                        android.R.drawable.ic_dialog_info).setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming stops the runtime, finishes the activity and kills
                                // the process; the negative button just dismisses the dialog.
                                nativeAndroid.exitGame();
                                MainActivity.this.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
            // Returning true consumes the press, so the activity is not finished by the default
            // back handling.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the package's versionCode, or 0 if the lookup fails, in which case the URL carries
     * "version=0".
     */
    private int getVersionCode(){
        int localVersion = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Fades the background image from alpha 1 to 0.1 over 500 ms; both overlays are removed from
     * the root layout only when the fade ends.
     */
    private void HideInitLoading(){
        Animation animation = new AlphaAnimation(1, 0.1f);
        animation.setDuration(500);
        _imageView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FrameLayout rootFrameLayout = nativeAndroid.getRootFrameLayout();
                rootFrameLayout.removeView(_imageView);
                rootFrameLayout.removeView(_snow);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Wires the SDK lifecycle: init success opens login, and the login, logout, switch-account,
     * pay and exit results are routed back to the page or the activity.
     */
    private void initQkNotifiers() {
        //设置初始化回调，初始化成功后开始登录
        mInstance.setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG,"sdk初始化成功");
                // Login starts only after a successful init, so a failed init leaves the game
                // without a channel login.
                _mainActivity.Login();
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.i(TAG,"sdk初始化失败");
            }
        });

        //设置登录状态回调，游戏可根据登录回调处理登录后的逻辑
        mInstance.setLoginNotifier(new LoginNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.i(TAG,"sdk登录成功");
                realLogin(userInfo);
            }

            @Override
            public void onFailed(String code, String msg) {
                Log.i(TAG,"登录失败");
                // A failed login clears the in-progress flag and immediately reopens the channel
                // login; a cancelled login does nothing.
                _inLogin = false;
                _mainActivity.Login();
            }

            @Override
            public void onCancel() {
            }
        });

        //设置注销状态回调，注销后通知JS并重新登录
        mInstance.setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG,"注销成功");
                // Logout clears _loginSuf, tells the page with an empty "HotGame_Logout" message,
                // then reopens the channel login.
                _loginSuf = false;
                nativeAndroid.callExternalInterface("HotGame_Logout","");
                _mainActivity.Login();
            }

            @Override
            public void onFailed(String error, String message) {
                Log.i(TAG,"注销失败");
            }
        });

        //设置切换账号回调
        mInstance.setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // An account switch first logs the page out the same way, then runs the full
                // realLogin flow with the new user.
                _loginSuf = false;
                nativeAndroid.callExternalInterface("HotGame_Logout","");
                Log.i(TAG,"切换账号成功");
                realLogin(userInfo);
            }

            @Override
            public void onCancel() {
                Log.i(TAG,"切换账号取消");
            }

            @Override
            public void onFailed(String error, String message) {
                Log.i(TAG,"切换账号失败");
            }
        });

        //设置支付回调
        mInstance.setPayNotifier(new PayNotifier() {

            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                Log.i(TAG,"支付成功");
            }

            @Override
            public void onCancel(String cpOrderID) {
                Log.i(TAG,"支付取消");
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                Log.i(TAG,"支付失败: " + cpOrderID);
            }
        });


        mInstance.setExitNotifier(new ExitNotifier() {

            @Override
            public void onSuccess() {
                Log.i(TAG,"退出成功");
                // Same shutdown as the local exit dialog: stop the runtime, finish and kill the
                // process.
                nativeAndroid.exitGame();
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onFailed(String code, String message) {
                Log.i(TAG,"退出失败");
            }

        });

    }

    /**
     * Stores the channel identity, builds the login JSON and, on the UI thread, decides whether
     * and when to send it to the page as "HotGame_Login".
     */
    private void realLogin(UserInfo userInfo){

        _uid = userInfo.getUID();
        _token = userInfo.getToken();
        _channelType = Extend.getInstance().getChannelType();

        Log.i(TAG,"登录成功 userInfo: " + userInfo.getUID() +  " "+_channelType);

        // Built by string concatenation, e.g. uid 123, token abc and channel 9 give
        // {"uid":"123","token":"abc" ,"channel_code":"9"}; channel_code is sent as a string.
        final String loginJson = "{\"uid\":\""+_uid+"\",\"token\":\""+_token+"\" ,\"channel_code\":\""+_channelType+"\"}";

        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the channel supports extension function 105, the login is forwarded only
                // after that function's callback; otherwise it is forwarded at once.
                if(Extend.getInstance().isFunctionSupported(105)) {

                    Extend.getInstance().callFunctionWithParamsCallBack(_mainActivity,105,new BaseCallBack(){
                        @Override
                        public void onSuccess(Object... objects) {
                            // A null or empty result sends nothing to the page and leaves the
                            // login flags as they were.
                            if (null != objects && objects.length > 0) {
                                JSONObject msg = (JSONObject) objects[0];
                                Log.d(TAG, "实名认证msg " + msg.toString());

                                try {
                                    // Both keys must exist; if either is missing, the
                                    // JSONException is swallowed and no login reaches the page.
                                    boolean realName = msg.getBoolean("realName");
                                    boolean resumeGame = msg.getBoolean("resumeGame");
                                    Log.i(TAG, "realName: "+ realName + " resumeGame: " + resumeGame);
                                    // For example, realName false and resumeGame false start no
                                    // timer, so the page never receives HotGame_Login for this
                                    // user.
                                    if(realName || resumeGame) {                 //已实名或允许继续游戏时，等JS就绪后通知登录
                                        _loginSuf = true;
                                        _inLogin = false;

                                        // Polls every 100 ms, starting after 1 ms, until
                                        // HGSDK_JsReady has set _jsReady. It then sends
                                        // HotGame_Login once and cancels itself; it also cancels
                                        // itself once this activity is destroyed. The call into
                                        // the runtime runs on the Timer thread.
                                        final Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                if (_jsReady) {
                                                    Log.i(TAG, "onJSLogin");
                                                    nativeAndroid.callExternalInterface("HotGame_Login", loginJson);
                                                    timer.cancel();
                                                    Log.i(TAG, "onJSLoginEnd");
                                                } else if (isDestroyed()) {
                                                    timer.cancel();
                                                }
                                            }
                                        }, 1, 100);
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object... objects) {
                            Log.d(TAG, "实名认证 fail"+ objects.toString());
                            _loginSuf = true;
                            _inLogin = false;
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (_jsReady) {
                                        Log.i(TAG, "onJSLogin");
                                        nativeAndroid.callExternalInterface("HotGame_Login", loginJson);
                                        timer.cancel();
                                        Log.i(TAG, "onJSLoginEnd");
                                    } else if (isDestroyed()) {
                                        timer.cancel();
                                    }
                                }
                            }, 1, 100);
                        }
                    });
                }else{
                    // Without function 105, login is forwarded at once through the same flag
                    // update and readiness poll as the other two branches.
                    Log.i(TAG, "渠道没有实名认证功能");
                    _loginSuf = true;
                    _inLogin = false;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (_jsReady) {
                                Log.i(TAG, "onJSLogin");
                                nativeAndroid.callExternalInterface("HotGame_Login", loginJson);
                                timer.cancel();
                                Log.i(TAG, "onJSLoginEnd");
                            } else if (isDestroyed()) {
                                timer.cancel();
                            }
                        }
                    }, 1, 100);
                }
            }
        });
    }
}
