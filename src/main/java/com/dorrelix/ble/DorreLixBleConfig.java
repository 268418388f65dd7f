/*
 * Holds one process-wide instance with the app's public parameters and a debug switch. LogUtil and
 * BleCommonEvent read both through getInstance(), and the volatile fields let a value set on one
 * thread be seen by readers on others.
 */
package com.dorrelix.ble;

import com.dorrelix.ble.params.PlaceHolderDorreLixBlePubParams;

/**
 * SDK 配置：应用的公共参数与调试开关
 */
public class DorreLixBleConfig {
    private static final DorreLixBleConfig INSTANCE = new DorreLixBleConfig();

    /**
     * Starts as a placeholder, so getDorreLixBlePubParams() returns an object before the app calls
     * the setter.
     */
    private volatile DorreLixBlePubParams mDorreLixBlePubParams = new PlaceHolderDorreLixBlePubParams();
    private volatile boolean mIsDebug = false;

    public static DorreLixBleConfig getInstance() {
        return INSTANCE;
    }

    public DorreLixBlePubParams getDorreLixBlePubParams() {
        return mDorreLixBlePubParams;
    }

    public void setDorreLixBlePubParams(DorreLixBlePubParams dorreLixBlePubParams) {
        mDorreLixBlePubParams = dorreLixBlePubParams;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }
}
