/*
 * Abstract base for a per-device connection worker. It keeps the device, context, a three-value
 * connection state, listener lists, an auth session string and a sequence counter, and declares
 * the transport operations that subclasses implement. Subclasses drive mConnectState, and
 * isConnected() treats the worker as connected only when that state equals 2.
 * Characteristic-change listeners sit in a copy-on-write list, so a subclass thread can dispatch
 * to them while other threads register or remove listeners.
 */
package com.dorrelix.ble.connect.worker;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import androidx.annotation.Nullable;

import com.dorrelix.ble.callback.DorreLixInternalBleConCallback;
import com.dorrelix.ble.listener.DorreLixCharacteristicChangedListener;
import com.dorrelix.ble.listener.DorreLixConnectChangeListener;
import com.dorrelix.ble.listener.DorreLixDiscoverServiceListener;
import com.dorrelix.ble.listener.DorreLixReadCharacterListener;
import com.dorrelix.ble.listener.DorreLixRequestConnectListener;
import com.dorrelix.ble.listener.DorreLixRequestMtuListener;
import com.dorrelix.ble.listener.DorreLixWriteCharacterListener;
import com.dorrelix.ble.listener.DorreLixWriteDescriptorListener;
import com.dorrelix.ble.model.DorreLixBleResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 连接工作类，处理协议相关，周边通道连接
 */
public abstract class IEZIoTBleWorker {
    /**
     * Starts at 0 for each worker and changes only through sequenceNumberAddOne(); callers read it
     * with getSequenceNumber().
     */
    protected int mSequenceNumber = 0;
    protected Context mContext;
    protected BluetoothDevice mDevice;

    /*
    * 蓝牙连接状态：  0 初始化、1 连接中、2 连接成功
    */
    protected final AtomicInteger mConnectState = new AtomicInteger(0);

    /**
     * Copy-on-write: each add or remove copies the backing array, and an iteration running on
     * another thread does not throw ConcurrentModificationException.
     */
    protected List<DorreLixCharacteristicChangedListener> mDorreLixCharacteristicChangeListenerList;
    /**
     * Holds connection-change listeners in registration order; the same listener can be added
     * twice, and remove() drops only the first match.
     */
    protected List<DorreLixConnectChangeListener> mDorreLixConnectChangeListener;

    /**
     * Holds whatever session string a caller sets, and stays null until setAuthSession is called.
     */
    private String mAuthSession;

    /**
     * Both listener lists are created here, so subclasses can register or dispatch to listeners
     * right after calling super(...).
     */
    public IEZIoTBleWorker(BluetoothDevice bluetoothDevice, Context context) {
        mContext = context;
        mDevice = bluetoothDevice;
        mDorreLixCharacteristicChangeListenerList = new CopyOnWriteArrayList<>();
        mDorreLixConnectChangeListener = new ArrayList<>();
    }

    /**
     * Implementations release the connection's resources; the classic worker also calls it itself
     * after connect failures and read errors.
     */
    public abstract void close();

    public abstract int getSoftVersion();
    public abstract void setSoftVersion(int softVersion);

    public abstract int getAuthMode();
    public abstract void setAuthMode(int authMode);
    public abstract int getMtu();
    public abstract void releaseWriteLock();

    // 读特征
    public abstract boolean readCharacteristic(UUID serviceUUID, UUID characterUUID, DorreLixReadCharacterListener dorreLixReadCharacterListener);

    // 写特征(带响应)
    public abstract void writeCharacteristic(UUID serviceUUID, UUID characterUUID, final byte[] value,
                                             DorreLixWriteCharacterListener dorreLixWriteCharacterListener);

    // 写特征(无响应)
    public abstract void writeCharacteristicWithNoRsp(UUID serviceUUID, UUID characterUUID, final byte[] value,
                                                      DorreLixWriteCharacterListener dorreLixWriteCharacterListener);

    // 请求 MTU
    public abstract void requestMtu(int mtu, DorreLixRequestMtuListener dorreLixMtuListener);

    // 连接设备
    public abstract boolean connect(DorreLixRequestConnectListener dorreLixRequestConnectListener);

    // 断开连接
    public abstract void disconnectDevice(int callbackCode);

    // 发现服务
    public abstract void discoverServices(DorreLixDiscoverServiceListener dorreLixDiscoverServiceListener);

    // 写描述
    public abstract void writeDescriptor(UUID serviceUUID, UUID characterUUID, UUID descriptorUUID,
                                         byte[] descriptorValue, DorreLixWriteDescriptorListener dorreLixWriteDescriptorListener);

    // 设置通知
    public abstract boolean setCharacteristicNotification(UUID serviceUUID, UUID characterUUID, boolean enable);

    // 解析数据
    @Nullable
    public abstract DorreLixBleResp parseResponseData(byte[] data) throws Exception;

    public String getAuthSession() {
        return mAuthSession;
    }

    public void setAuthSession(String authSession) {
        this.mAuthSession = authSession;
    }

    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    /**
     * Pre-increments a plain int, so after three calls on a fresh worker getSequenceNumber()
     * returns 3.
     */
    public void sequenceNumberAddOne() {
        ++mSequenceNumber;
    }

    /**
     * Only state 2 counts as connected; 0 (initial) and 1 (connecting) both return false.
     */
    public boolean isConnected() {
        return mConnectState.get() == 2;
    }


    /**
     * Duplicates are allowed, so registering one listener twice makes it receive each notification
     * twice.
     */
    public void registerCharacterChangeListener(DorreLixCharacteristicChangedListener listener) {
        mDorreLixCharacteristicChangeListenerList.add(listener);
    }

    /**
     * Removes a single occurrence of the listener; a listener that was never registered leaves the
     * list unchanged.
     */
    public void removeCharacterChangeListener(DorreLixCharacteristicChangedListener listener) {
        mDorreLixCharacteristicChangeListenerList.remove(listener);
    }


    public void registerConnectChange(DorreLixConnectChangeListener listener) {
        mDorreLixConnectChangeListener.add(listener);
    }

    public void unregisterConnectChange(DorreLixConnectChangeListener listener) {
        mDorreLixConnectChangeListener.remove(listener);
    }


    /**
     * 特征通知监听
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {}

    /**
     * 连接经典蓝牙设备
     */
    public abstract void connectClassicBle(BluetoothDevice device, UUID sppProtocolReqUUID,
                                           DorreLixInternalBleConCallback connectionCallback);
}
