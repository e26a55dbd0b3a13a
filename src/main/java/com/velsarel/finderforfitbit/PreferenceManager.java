/*
 * Wraps one private SharedPreferences file named by PREF_FILE_NAME, with string and boolean reads
 * that fall back to fixed defaults and setters that write immediately. A single editor is created
 * in the constructor and reused by every setter.
 */
package com.velsarel.finderforfitbit;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private static int PREF_PRIVATE = Context.MODE_PRIVATE;
    private Context mContext;
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor mSharedPrefEditor;

    public PreferenceManager(Context context) {
        mContext = context;
        mSharedPref = mContext.getSharedPreferences(UniversalConstants.PREF_FILE_NAME, PREF_PRIVATE);
        mSharedPrefEditor = mSharedPref.edit();
    }

    public SharedPreferences getSharedPref() {
        return mSharedPref;
    }

    public String getGeneralString(String constant) {
        // A missing key yields EMPTY rather than null.
        return mSharedPref.getString(constant, UniversalConstants.EMPTY);
    }

    public void setGeneralString(String constant, String value) {
        mSharedPrefEditor.putString(constant, value);
        // commit writes to storage before returning, unlike the apply calls used in
        // OpeningActivity.
        mSharedPrefEditor.commit();
    }

    public boolean getGeneralBool(String constant) {
        return mSharedPref.getBoolean(constant, false);
    }

    public void setGeneralBool(String constant, boolean value) {
        mSharedPrefEditor.putBoolean(constant, value);
        mSharedPrefEditor.commit();
    }

}
