/*
 * Holds online and bind status plus a separate error code for each, all ints read and written
 * through plain accessors with no validation or side effects.
 */
package com.dorrelix.ble.model;

/**
 * 注册到ipms的信息
 */
public class DorreLixRegisterInfo {
    /**在线状态*/
    private int online;
    /**绑定状态*/
    private int bind;
    /**在线失败原因*/
    private int onlineErrorCode;
    /**绑定失败原因*/
    private int bindErrorCode;
    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    /**
     * Kept apart from bindErrorCode, so an online failure and a bind failure are recorded
     * independently.
     */
    public int getOnlineErrorCode() {
        return onlineErrorCode;
    }

    public void setOnlineErrorCode(int onlineErrorCode) {
        this.onlineErrorCode = onlineErrorCode;
    }

    public int getBindErrorCode() {
        return bindErrorCode;
    }

    public void setBindErrorCode(int bindErrorCode) {
        this.bindErrorCode = bindErrorCode;
    }
}
