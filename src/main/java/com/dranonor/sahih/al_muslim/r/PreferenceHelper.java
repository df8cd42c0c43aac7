/*
 * Reads and writes single boolean, int and string values in a named SharedPreferences file, opened
 * in private mode through AppController's application context on every call. Getters give back the
 * caller's default when the key is absent. Setters use apply(), which updates the in-memory values
 * at once and writes to disk in the background without reporting failure. The caller chooses the
 * file name, so different names keep separate stores.
 */
package com.dranonor.sahih.al_muslim.r;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranonor.sahih.al_muslim.AppController;

public class PreferenceHelper {
    public static boolean getBooleanPref(String prefsName, String key, boolean defaultValue) {
        SharedPreferences sp = AppController.getInstance().getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static int getIntPref(String prefsName, String key, int defaultValue) {
        SharedPreferences sp = AppController.getInstance().getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // getInt throws ClassCastException if the key already holds a value of another type; the
        // boolean and string getters behave the same way.
        return sp.getInt(key, defaultValue);
    }

    public static String getStringPref(String prefsName, String key, String defaultValue) {
        SharedPreferences sp = AppController.getInstance().getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void setBooleanPref(String prefsName, String key, boolean value) {
        SharedPreferences sp = AppController.getInstance().getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // Unlike commit(), apply() returns no success flag, so a failed disk write goes unnoticed
        // here.
        editor.apply();
    }

    public static void setStringPref(String prefsName, String key, String value) {
        SharedPreferences sp = AppController.getInstance().getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setIntPref(String prefsName, String key, int value) {
        SharedPreferences sp = AppController.getInstance().getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
