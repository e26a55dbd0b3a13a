/*
 * Names the preferences file and its keys, including the saved device's display and unique names,
 * plus EMPTY, the default for a missing string.
 */
package com.velsarel.finderforfitbit;

public class UniversalConstants {

    public static final String PREF_FILE_NAME = "FITBIT_PREF";
    public static final String FITBIT_SAVED_NAME = "FITBIT_SAVED_NAME";
    public static final String FITBIT_SAVED_UNAME = "FITBIT_SAVED_UNAME";
    public static final String FITBIT_PRO_UPGRADE = "FITBIT_PRO_UPGRADE";

    public static final String EMPTY = "";
}
