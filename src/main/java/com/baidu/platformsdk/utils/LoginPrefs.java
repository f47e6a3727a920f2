/*
 * Static helpers that write login flags and values to the private "bdp_pref" shared preferences
 * file, and read one value from it. Each call opens the file again and writes with commit, so the
 * caller waits until the value is on disk.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class LoginPrefs {

    public static void setAutoLogin(Context context, Boolean bool) {
        SharedPreferences sp = context.getSharedPreferences(
                "bdp_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The Boolean is auto-unboxed here, so passing null throws a NullPointerException.
        editor.putBoolean("al", bool);
        editor.commit();
    }

    public static void setAlarmTime(Context context, long value){
        SharedPreferences sp = context.getSharedPreferences(
                "bdp_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("larm", value);
        editor.commit();
    }

    public static void setLoginEntranceOpen(Context context, boolean b){
        SharedPreferences sp = context.getSharedPreferences(
                "bdp_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_open_91dk_login_entrance", b);
        editor.commit();
    }

    public static int getAuthenticateVersion(Context context){
        SharedPreferences sp = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        // Returns 0 when no version has been stored yet.
        return sp.getInt("authenticate_version", 0);
    }

    public static void saveAuthenticateState(Context context, String uid, String state){
        SharedPreferences sp = context.getSharedPreferences(
                "bdp_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key ends with the uid, so each user keeps a separate state; a null uid becomes the
        // literal suffix "null".
        editor.putString("authenticate_state" + uid, state);
        editor.commit();
    }

}
