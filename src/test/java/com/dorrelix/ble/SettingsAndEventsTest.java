package com.dorrelix.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.dorrelix.ble.http.core.callback.IResultCallback;
import com.dorrelix.ble.log.BleCommonOperateEvent;
import com.dorrelix.ble.log.ConnectBleDeviceEvent;
import com.dorrelix.ble.model.DorreLixBleTimeZone;
import com.dorrelix.ble.params.PlaceHolderDorreLixBlePubParams;
import com.dorrelix.ble.utils.AesUtil;
import com.dorrelix.ble.utils.DorreLixBleConfigs;
import com.dorrelix.ble.utils.LogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The SDK settings with the app's log, report events as JSON, and AES. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndEventsTest {

    /** The app's parameters, as an app hands them to the SDK. */
    static class AppParams implements DorreLixBlePubParams {
        final List<String> mLogs = new ArrayList<>();

        @Override public String getApiDomain() { return "api.example"; }
        @Override public String getSession() { return "session"; }
        @Override public String getHardwareCode() { return "hw"; }
        @Override public void saveDeviceSerialAndMac(HashMap<String, String> deviceSerialMacMap) { }
        @Override public HashMap<String, String> getDeviceSerialAndMacMap() { return new HashMap<>(); }
        @Override public String getClientType() { return "6"; }
        @Override public String getAppId() { return "app.id"; }
        @Override public String getLanguage() { return "en"; }
        @Override public String getClientVersion() { return "1.4.0"; }
        @Override public String getUserId() { return "user-7"; }
        @Override public void log(String tag, String msg) { mLogs.add(tag + ": " + msg); }
        @Override public void dclog(String log) { }
        @Override public DorreLixBleTimeZone getDeviceTimeZone(String deviceSerial, String localIndex) { return new DorreLixBleTimeZone(); }
        @Override public void setCustomDeviceTimeZone(String deviceSerial, String localIndex, IResultCallback iResultCallback) { }
        @Override public String getDeviceModel(String deviceSerial) { return "model"; }
    }

    @After
    public void tearDown() {
        DorreLixBleConfig.getInstance().setDorreLixBlePubParams(new PlaceHolderDorreLixBlePubParams());
        DorreLixBleConfig.getInstance().setDebug(false);
    }

    @Test
    public void everyLogLineReachesTheAppsParams() {
        assertTrue(DorreLixBleConfig.getInstance().getDorreLixBlePubParams() instanceof PlaceHolderDorreLixBlePubParams);
        AppParams app = new AppParams();
        DorreLixBleConfig.getInstance().setDorreLixBlePubParams(app);
        LogUtil.d("T", "one");
        LogUtil.e("T", "two", new IllegalStateException("boom"));
        assertEquals("T: one", app.mLogs.get(0));
        assertTrue(app.mLogs.get(1).startsWith("T: two\njava.lang.IllegalStateException: boom"));
    }

    @Test
    public void eventsCarryTheirFieldsAndTheAppsCommonFields() {
        DorreLixBleConfig.getInstance().setDorreLixBlePubParams(new AppParams());
        DorreLixBleConfig.getInstance().setDebug(true);
        ConnectBleDeviceEvent connect = new ConnectBleDeviceEvent();
        connect.setRetryCount(2);
        JsonObject json = JsonParser.parseString(connect.toJson()).getAsJsonObject();
        assertEquals("iot_ble_sdk_connect", json.get("systemName").getAsString());
        assertEquals(2, json.get("rc").getAsInt());
        assertEquals("6", json.get("clientType").getAsString());
        assertEquals("1.4.0", json.get("appVer").getAsString());
        assertEquals("app.id", json.get("appId").getAsString());
        assertEquals("user-7", json.get("uid").getAsString());
        assertEquals(DorreLixBleConfigs.version, json.get("sdkVer").getAsString());
        assertEquals("Android " + Build.VERSION.RELEASE, json.get("osVer").getAsString());
        assertEquals(0, json.get("isDebug").getAsInt());

        // an event made with the common constructor in a production build
        DorreLixBleConfig.getInstance().setDebug(false);
        BleCommonOperateEvent operate = new BleCommonOperateEvent();
        operate.cmd = "8002";
        json = JsonParser.parseString(operate.toJson()).getAsJsonObject();
        assertEquals("8002", json.get("cmd").getAsString());
        assertEquals("user-7", json.get("uid").getAsString());
        assertEquals(1, json.get("isDebug").getAsInt());
    }

    @Test
    public void aesRoundTripsAndAWrongKeyGivesNull() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = com.dorrelix.ble.params.BleParams.Companion.getIv();
        byte[] plain = "payload of twenty bytes".getBytes();
        byte[] cipher = AesUtil.encrypt(key, iv, plain);
        assertTrue(!Arrays.equals(plain, cipher) && cipher.length % 16 == 0);
        assertTrue(Arrays.equals(plain, AesUtil.decrypt(key, iv, cipher)));

        String base64 = AesUtil.encrypt(key, "hello device");
        assertEquals("hello device", AesUtil.decrypt(key, base64));
        assertNull(AesUtil.decrypt("fedcba9876543210".getBytes(), base64));
    }
}
