package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's push SDK, which can't be had here (native libraries and its own servers).
 * It only keeps what the app tells it, so that the alias can be read back.
 */
public class JPushInterface {
    private static boolean debugMode;
    private static boolean initialized;
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            // Here setAlias calls back at once with 0, while JPush replies later, once its servers
            // answer.
            callback.gotResult(0, newAlias, null);
        }
    }

    public static String getAlias() {
        return alias;
    }
}
