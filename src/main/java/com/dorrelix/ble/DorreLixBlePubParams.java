/*
 * Callbacks through which the app gives the SDK session, identity, client and device data and
 * receives its log output. LogUtil forwards every log line to log(), and BleCommonEvent reads
 * clientType, clientVersion, appId and userId each time an event is built.
 */
package com.dorrelix.ble;

import com.dorrelix.ble.http.core.callback.IResultCallback;
import com.dorrelix.ble.model.DorreLixBleTimeZone;

import java.util.HashMap;

/**
 * 应用提供给 SDK 的公共参数
 */
public interface DorreLixBlePubParams {
    String getApiDomain();

    String getSession();

    String getHardwareCode();

    void saveDeviceSerialAndMac(HashMap<String, String> deviceSerialMacMap);

    HashMap<String, String> getDeviceSerialAndMacMap();

    String getClientType();

    String getAppId();

    String getLanguage();

    String getClientVersion();

    String getUserId();

    /** SDK 日志交给应用 */
    void log(String tag, String msg);

    void dclog(String log);

    DorreLixBleTimeZone getDeviceTimeZone(String deviceSerial, String localIndex);

    void setCustomDeviceTimeZone(String deviceSerial, String localIndex, IResultCallback iResultCallback);

    String getDeviceModel(String deviceSerial);
}
