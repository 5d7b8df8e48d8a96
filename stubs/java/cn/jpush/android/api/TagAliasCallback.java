package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's alias callback: told the result of setAlias (0 is success).
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
