/*
 * Exposes a BLE device API in which every method hands off to one InternalBleClientImpl created in
 * the constructor, so connection state, MTU, auth mode, session key and notify listeners all live
 * in that object. Connection results come back through the callback passed to setConnectCallback,
 * not through connect() itself. Commands go out as a plain packet or as one fragment of a split
 * packet, either waiting for a reply or not. Each overload without an encrypt flag passes false,
 * and setSessionKey supplies the key that encrypted sends and replies depend on.
 */
package com.dorrelix.ble.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dorrelix.ble.callback.DorreLixInternalBleConCallback;
import com.dorrelix.ble.callback.DorreLixInternalBleSendDataCallback;
import com.dorrelix.ble.callback.DorreLixInternalBleSendDataNoRespCallback;
import com.dorrelix.ble.device.impl.InternalBleClientImpl;
import com.dorrelix.ble.operate.feature.DorreLixBleNotifyListener;

public class InternalBleDevice {

    /**
     * The only state this class holds; it is assigned once in the constructor, so every call on
     * one instance reaches the same client.
     */
    private InternalBleClientImpl mImpl;

    public InternalBleDevice(Context context, BluetoothDevice device){
        mImpl = new InternalBleClientImpl(context, device);
    }

    /**
     * 连接蓝牙设备，连接结果通过{@link DorreLixInternalBleConCallback}通知使用方
     */
    public void connect(){
        mImpl.connect();
    }

    /**
     * 关闭蓝牙连接
     */
    public void close(){
        mImpl.close();
    }

    /**
     * 同步获取连接状态
     */
    public boolean isConnect(){
        return mImpl.isConnected();
    }
    /**
     * 设置连接回调
     */
    public void setConnectCallback(DorreLixInternalBleConCallback connectCallback){
        mImpl.setConnectCallback(connectCallback);
    }

    /**
     * 通过蓝牙的特征写通道发送指令，不加密
     * @param cmdType 指令类型
     */
    public void writeSendCmd(byte[] cmdType,
                             byte[] payload,
                             DorreLixInternalBleSendDataCallback dorreLixInternalBleSendDataCallback) throws InterruptedException {
        // Behaves like the overload with the encrypt flag, with encrypt fixed to false.
        writeSendCmd(cmdType, payload, false, dorreLixInternalBleSendDataCallback);
    }

    /**
     * 通过蓝牙的特征写通道发送指令
     * @param cmdType 指令类型
     * @param encrypt 是否加密
     */
    public void writeSendCmd(byte[] cmdType,
                             byte[] payload,
                             boolean encrypt,
                             DorreLixInternalBleSendDataCallback dorreLixInternalBleSendDataCallback) throws InterruptedException {
        // Whether the call blocks, and how the InterruptedException arises, is decided inside the
        // client; this method only forwards the arguments.
        mImpl.writeSendCmd(cmdType, payload, encrypt, dorreLixInternalBleSendDataCallback);
    }

    /**
     * 通过蓝牙的特征写通道发送分包指令
     * @param cmdType 指令类型
     * @param encrypt 是否加密
     */
    public void writeSendCmd(byte[] cmdType, byte[] totalFragment, byte[] currentFragment,
                             byte[] payload, boolean encrypt,
                             DorreLixInternalBleSendDataCallback callback) throws InterruptedException {
        // The fragment arrays go to the client as given; this class does not check that
        // currentFragment lies within totalFragment.
        mImpl.writeSendCmd(cmdType, totalFragment, currentFragment, payload, encrypt, callback);
    }

    /**
     * 通过蓝牙的特征写通道发送分包指令，不等待回复
     * @param cmdType 指令类型
     * @param encrypt 是否加密
     */
    public void writeSendCmdNoResp(byte[] cmdType, byte[] totalFragment,
                                   byte[] currentFragment, byte[] payload, boolean encrypt,
                                   DorreLixInternalBleSendDataNoRespCallback callback){
        // The callback type differs from the waiting overloads, so a caller of this overload does
        // not get a reply for the command.
        mImpl.writeSendCmdNoResp(cmdType, totalFragment, currentFragment, payload, encrypt, callback);
    }

    /**
     * 通过蓝牙的特征写通道发送分包指令，不等待回复，不加密
     * @param cmdType 指令类型
     */
    public void writeSendCmdNoResp(byte[] cmdType, byte[] totalFragment,
                                   byte[] currentFragment, byte[] payload,
                                   DorreLixInternalBleSendDataNoRespCallback callback){
        // Behaves like the overload with the encrypt flag, with encrypt fixed to false.
        writeSendCmdNoResp(cmdType, totalFragment, currentFragment, payload, false, callback);
    }

    /**
     * 设置 session key,用于加解密使用
     */
    public void setSessionKey(String sessionKey){
        // The key is stored in the client and applies to later sends on this instance that pass
        // encrypt=true.
        mImpl.setSessionKey(sessionKey);
    }

    /**
     * 获取当前BLE设备的mtu 值
     */
    public int getMtu(){
        return mImpl.getMtu();
    }

    /**
     * 获取当前设备 发送的分拆包认证模式
     */
    public int getAuthMode(){
        return mImpl.getAuthMode();
    }

    /**
     * 注册异步通知
     */
    public void registerNotifyListener(DorreLixBleNotifyListener dorreLixBleNotifyListener){
        mImpl.registerNotifyListener(dorreLixBleNotifyListener);
    }

    /**
     * 移除异步通知
     */
    public void removeNotifyListener(DorreLixBleNotifyListener dorreLixBleNotifyListener){
        mImpl.removeNotifyListener(dorreLixBleNotifyListener);
    }

}
