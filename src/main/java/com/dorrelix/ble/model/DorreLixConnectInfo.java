/*
 * Holds a connection's state and error code as ints, read and written through plain accessors with
 * no validation.
 */
package com.dorrelix.ble.model;

/**
 * 蓝牙连接信息
 */
public class DorreLixConnectInfo {
    /**连接类型*/
    private int connectType;
    /**连接状态*/
    private int connectState;
    /**连接错误码*/
    private int connectErrorCode;

    /**
     * Returns 0 until setConnectState is called.
     */
    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public int getConnectErrorCode() {
        return connectErrorCode;
    }

    public void setConnectErrorCode(int connectErrorCode) {
        this.connectErrorCode = connectErrorCode;
    }
}
