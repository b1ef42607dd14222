/*
 * Stand-in for the Egret native runtime (a game engine and renderer, not rebuilt here). It keeps
 * the game URL, the root layout and the JS handlers, and plays the game's JS: jsCall runs a
 * registered handler, and messages to the JS are logged, since no JS runs here. It fetches nothing.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {

    /** Tag of the log lines that stand for messages to the game's JS: "name: message". */
    public static final String JS_TAG = "EgretJS";

    /** The settings the activity gives the runtime; kept, nothing more. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> handlers = new HashMap<>();
    private FrameLayout rootFrameLayout;
    private String url;
    private String state = "created";

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /** True when the device reports OpenGL ES 2.0 or later. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /** Stands for loading the game page: keeps an http(s) URL, refuses anything else. */
    public boolean initialize(String url) {
        // Only checks the scheme and keeps the URL, unlike the Egret runtime, which starts loading
        // the game from it.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        this.url = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootFrameLayout == null) {
            rootFrameLayout = new FrameLayout(context);
        }
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface handler) {
        handlers.put(name, handler);
    }

    /** A message to the game's JS; may come from any thread. */
    public void callExternalInterface(String name, String message) {
        // Only logs the message, unlike the Egret runtime, which passes it to the game's JS.
        Log.i(JS_TAG, name + ": " + message);
    }

    /** Plays the game's JS calling the native handler registered under name. */
    public void jsCall(String name, String message) {
        INativePlayer.INativeInterface handler = handlers.get(name);
        if (handler != null) {
            handler.callback(message);
        }
    }

    public void pause() {
        // Only records the state; the Egret runtime pauses the game.
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void exitGame() {
        state = "exited";
    }

    /** "created", "paused", "resumed" or "exited". */
    public String getState() {
        return state;
    }

    /** The game page's URL, or null when none was loaded. */
    public String getUrl() {
        return url;
    }
}
