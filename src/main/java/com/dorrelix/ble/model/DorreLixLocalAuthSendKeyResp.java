package com.dorrelix.ble.model;

/**
 * 本地认证加密密钥协商响应数据对象
 */
public class DorreLixLocalAuthSendKeyResp {

    /**
     * 设备公钥
     */
    public byte[] devicePubKey;

    /**
     * 随机秘密
     */
    public byte[] randomSecret;

    /** 后续是否还需要UserID的发送认证 **/
    public int isNeedUserId = 0;

    /** 应用服务器公钥是否需要下发,bit0为 1 需要下发，为0 不需要下发 **/
    public int value;

}
