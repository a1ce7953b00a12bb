package com.galleto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences of one name. Writes go through edit(), putString() and apply() on one
 * Editor.
 */
public class SharedPrefsHelper {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPrefsHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void edit() {
        editor = preferences.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void apply() {
        editor.apply();
    }
}
