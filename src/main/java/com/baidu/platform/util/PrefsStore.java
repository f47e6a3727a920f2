/*
 * Wraps one private SharedPreferences file as a lazily created singleton. Its string and boolean
 * getters return "" or false for missing keys, and its writes use commit and return the result.
 * Two static helpers work on a separate preferences file that holds authentication state and
 * version.
 */
package com.baidu.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore
{
    private static PrefsStore instance;
    private final int mode;
    public final SharedPreferences prefs;
    
    private PrefsStore(final Context context, final String name) {
        this.mode = Context.MODE_PRIVATE;
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    
    /**
     * The first context passed creates the instance. Later calls ignore their context and return
     * the same store.
     */
    public static PrefsStore getInstance(final Context context) {
        if (PrefsStore.instance == null) {
            PrefsStore.instance = new PrefsStore(context, "com_baidu_shared_preferences");
        }
        return PrefsStore.instance;
    }
    
    public final boolean putString(final String key, final String value) {
        final SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(key, value);
        // commit writes synchronously and returns false if the write fails.
        return edit.commit();
    }
    
    public final String getString(final String key) {
        return this.prefs.getString(key, "");
    }
    
    public final boolean putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(key, value);
        return edit.commit();
    }
    
    public final boolean getBoolean(final String key) {
        return this.prefs.getBoolean(key, false);
    }
    
    public final boolean remove(final String key) {
        final SharedPreferences.Editor edit = this.prefs.edit();
        edit.remove(key);
        return edit.commit();
    }
    
    public static void saveAuthenticateState(final Context context, final String username, final String state) {
        final SharedPreferences.Editor edit = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        // The key is this prefix with the username appended, so each user has its own entry.
        edit.putString("authenticate_state" + username, state);
        edit.commit();
    }
    
    public static int getAuthenticateVersion(final Context context) {
        // Returns 0 when no version has been saved.
        return context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).getInt("authenticate_version", 0);
    }
}
