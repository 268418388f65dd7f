package com.dorrelix.ble.log;

import com.google.gson.annotations.SerializedName;

/**
 * 蓝牙的通用操作事件
 */
public class BleCommonOperateEvent extends BleCommonEvent {
    /**
     * 操作对应的Cmd消息ID
     */
    @SerializedName("cmd")
    public String cmd;

    /**
     * 操作的耗时时间
     */
    @SerializedName("costTime")
    public long costTime;

    /**
     * 操作的错误码
     */
    @SerializedName("code")
    public int code;

    /**
     * 附加信息
     */
    @SerializedName("addition")
    public String addition;

}
