/*
 * Holds a device's capability flags as nine boolean fields, each read by an is-getter and written
 * by a setter with no checks or side effects. Seven flags start false by Java's default for
 * boolean fields, and the day-light and property-basic flags are set to false explicitly, so a new
 * instance reports no capabilities until its setters are called.
 */
package com.dorrelix.ble.model;

/**
 * 蓝牙设备的能力集合
 */
public class DorreLixBleDeviceAbility {

    /** 是否支持认证能力 **/
    private boolean supportAuth;

    /** 是否支持设备升级能力 **/
    private boolean supportDeviceOta;

    /** 是否支持子设备升级能力 **/
    private boolean supportSubDeviceOta;

    /** 是否支持OTAP升级能力 **/
    private boolean supportOtap;

    /** 是否支持下发Wi-Fi STA 配网能力 **/
    private boolean supportWifiSta;

    /** 是否支持Wi-Fi AP/SAP 配网能力 **/
    private boolean supportWifiApSap;

    /** 是否支持模型协议接口 **/
    private boolean supportProfile;
    /** 是否支持日光能力 **/
    private boolean supportDayLight = false;
    /** 属性是否包含基础信息 **/
    private boolean supportPropContainBasic = false;

    /**
     * Returns false until setSupportAuth(true) is called, because the field is never initialised
     * otherwise.
     */
    public boolean isSupportAuth() {
        return supportAuth;
    }

    public void setSupportAuth(boolean supportAuth) {
        this.supportAuth = supportAuth;
    }

    public boolean isSupportDeviceOta() {
        return supportDeviceOta;
    }

    public void setSupportDeviceOta(boolean supportDeviceOta) {
        this.supportDeviceOta = supportDeviceOta;
    }

    public boolean isSupportSubDeviceOta() {
        return supportSubDeviceOta;
    }

    public void setSupportSubDeviceOta(boolean supportSubDeviceOta) {
        this.supportSubDeviceOta = supportSubDeviceOta;
    }

    public boolean isSupportOtap() {
        return supportOtap;
    }

    /**
     * Stored apart from the device and sub-device OTA flags, so each upgrade path can be enabled
     * on its own.
     */
    public void setSupportOtap(boolean supportOtap) {
        this.supportOtap = supportOtap;
    }

    public boolean isSupportWifiSta() {
        return supportWifiSta;
    }

    public void setSupportWifiSta(boolean supportWifiSta) {
        this.supportWifiSta = supportWifiSta;
    }

    public boolean isSupportWifiApSap() {
        return supportWifiApSap;
    }

    /**
     * Covers both AP and SAP provisioning with one flag, separate from the STA flag.
     */
    public void setSupportWifiApSap(boolean supportWifiApSap) {
        this.supportWifiApSap = supportWifiApSap;
    }

    public boolean isSupportProfile() {
        return supportProfile;
    }

    public void setSupportProfile(boolean supportProfile) {
        this.supportProfile = supportProfile;
    }

    public boolean isSupportDayLight() {
        return supportDayLight;
    }

    /**
     * Overwrites the explicit false default, and a later call with false turns it back off.
     */
    public void setSupportDayLight(boolean supportDayLight) {
        this.supportDayLight = supportDayLight;
    }

    public boolean isSupportPropContainBasic() {
        return supportPropContainBasic;
    }

    public void setSupportPropContainBasic(boolean supportPropContainBasic) {
        this.supportPropContainBasic = supportPropContainBasic;
    }

}
