/*
 * Holds one selectable device entry: a display name shown in the list and used to pick an image,
 * and a shorter unique name saved beside it.
 */
package com.velsarel.finderforfitbit;

public class FitbitData {

    private String mDeviceName;
    private String mDeviceUniqueName;

    public FitbitData(String deviceName, String deviceUnique) {
        mDeviceName = deviceName;
        mDeviceUniqueName = deviceUnique;
    }

    public String getmDeviceName() {
        return mDeviceName;
    }

    public void setmDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public String getmDeviceUniqueName() {
        return mDeviceUniqueName;
    }

    public void setmDeviceUniqueName(String mDeviceUniqueName) {
        this.mDeviceUniqueName = mDeviceUniqueName;
    }
}
