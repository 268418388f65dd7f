/*
 * Plain data holder for a device's identity, bind state and capability set; every field is public
 * and mutable.
 */
package com.dorrelix.ble.model;

/**
 * 蓝牙设备的信息
 */
public class DorreLixBleDeviceInfo {

    public String deviceSerial;
    public String verifyCode;
    public String deviceName;
    public String deviceVersion;
    public boolean isBind;

    public String license;

    public String pid;

    /**
     * Starts at 1, not Java's default 0.
     */
    public int authGrade = 1;

    public DorreLixBleDeviceAbility dorreLixBleDeviceAbility;

}
