/*
 * Stores boolean flags in a private SharedPreferences file and writes each change at once.
 */
package com.jalnomex.iphoneringtone;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference  {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    Preference(Context context) {
        // The file name is CONST.PACKAGE_NAME with "1" appended.
        pref = context.getSharedPreferences(CONST.PACKAGE_NAME+1, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously before it returns.
        editor.commit();
    }

    boolean getBoolean(String key) {
        // Keys that were never stored read as false.
        return pref.getBoolean(key,false);
    }

}
