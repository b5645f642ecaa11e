/*
 * Wraps one private SharedPreferences file, et_preferences, with typed get and set helpers. It
 * also declares the keys for the user's name and phone and for news, ringtone and wallpaper JSON.
 * Every setter writes with apply. loadName is built on these helpers: it reads the stored name, or
 * asks for one in a dialog and stores it before calling back.
 */
package com.lorrevel.et_entertainment.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.lorrevel.et_entertainment.R;

/**
 * Values kept in the app's shared preferences.
 */
public class AppPreference {
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_NAME = "key_name";
    public static final String NEWS_JSON = "news_json";
    public static final String RINGTONE_JSON = "ringtone_json";
    public static final String WALLPAPER_JSON = "wallpaper_json";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE makes the file readable only by this app. Each helper reopens the file by
        // name, and Android serves the same in-memory instance every time.
        return context.getSharedPreferences("et_preferences", Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setStringPreference(Context context, String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background. A get
        // straight after a set therefore already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getIntegerPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntegerPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Hands the stored name and phone to the listener. The first time, the name is asked for in a
     * dialog and stored; a blank answer stores nothing and calls nothing.
     */
    public static void loadName(final Context context, final OnNameListener listener) {
        // Any stored name skips the dialog. If a phone was never stored, it is passed to the
        // listener as null.
        String name = getStringPreference(context, KEY_NAME, null);
        if (name != null) {
            listener.onGetName(name, getStringPreference(context, KEY_PHONE, null));
            return;
        }
        final EditText editTextName = new EditText(context);
        editTextName.setHint(R.string.enter_your_name);
        // The dialog runs asynchronously: this method returns as soon as the dialog is shown. The
        // listener runs later from the OK button, or never if the user cancels.
        new AlertDialog.Builder(context)
                .setTitle(R.string.enter_your_name)
                .setView(editTextName)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed first, so an answer of only spaces such as "  " has
                        // length 0. Nothing is then stored and the listener is not called.
                        String name = editTextName.getText().toString().trim();
                        if (name.length() > 0) {
                            setStringPreference(context, KEY_NAME, name);
                            // The phone is read when OK is clicked, not when the dialog opened, so
                            // a phone stored in between is picked up.
                            listener.onGetName(name, getStringPreference(context, KEY_PHONE, null));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public interface OnNameListener {
        void onGetName(String name, String phoneNumber);
    }
}
