/*
 * Runs one GATT link to a BLE device for the request classes. connect() opens it with
 * mGattCallback, which sets mConnectState to 2 on STATE_CONNECTED and 0 on STATE_DISCONNECTED.
 * Each event goes first to every connect-change listener and then to the request's own listener.
 * Each operation has one listener slot, filled by the latest call of that kind and read by the
 * matching callback. Characteristic writes are queued on one thread and gated by a one-permit
 * semaphore, so each write waits for the previous acknowledgement, a synchronous failure or a 5 s
 * timeout.
 */
package com.dorrelix.ble.connect.worker;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrelix.ble.callback.DorreLixInternalBleConCallback;
import com.dorrelix.ble.listener.DorreLixConnectChangeListener;
import com.dorrelix.ble.listener.DorreLixDiscoverServiceListener;
import com.dorrelix.ble.listener.DorreLixReadCharacterListener;
import com.dorrelix.ble.listener.DorreLixRequestConnectListener;
import com.dorrelix.ble.listener.DorreLixRequestMtuListener;
import com.dorrelix.ble.listener.DorreLixWriteCharacterListener;
import com.dorrelix.ble.listener.DorreLixWriteDescriptorListener;
import com.dorrelix.ble.model.DorreLixBleResp;
import com.dorrelix.ble.utils.BleUtils;
import com.dorrelix.ble.utils.LogUtil;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * BLE (GATT) 设备
 */
public class DorreLixBleWorker extends IEZIoTBleWorker {
    private static final String TAG = "DorreLix_BLE_BleWorker";

    /**
     * This is the longest wait, in milliseconds, for the previous write's permit; when it runs
     * out, gattWrite only logs and goes on with its write.
     */
    private static final long WRITE_LOCK_TIME_OUT = 5_000L;

    /**
     * It has one thread, so queued writes run in submit order, and a write blocked on mWriteLock
     * holds back later ones without blocking the caller.
     */
    private ExecutorService mWriteThreadPool;
    // 写锁：一次只有一个写操作等待设备回复
    private final Semaphore mWriteLock = new Semaphore(1);

    /**
     * Set by connect() and cleared by disconnectDevice(); the methods that use an open link copy
     * it into a local, so a concurrent clear can't swap it between the null check and the call.
     */
    private volatile BluetoothGatt mBluetoothGatt;
    /**
     * 23 is the default ATT MTU of BLE; onMtuChanged overwrites it only when the request
     * succeeded.
     */
    private int mMtu = 23;
    private int mSoftVersion;
    private int mAuthMode;

    /**
     * There is one slot per operation kind, replaced by every new call of that kind, so a callback
     * goes to the listener of the latest call, which is not necessarily the call that caused it.
     */
    private DorreLixRequestConnectListener mConnectListener;
    private DorreLixDiscoverServiceListener mDiscoverServiceListener;
    private DorreLixReadCharacterListener mReadCharacterListener;
    private DorreLixRequestMtuListener mMtuListener;
    private DorreLixWriteCharacterListener mWriteCharacterListener;
    private DorreLixWriteDescriptorListener mWriteDescriptorListener;

    public DorreLixBleWorker(BluetoothDevice device, Context context) {
        super(device, context);
        // 写指令线程池
        mWriteThreadPool = Executors.newSingleThreadExecutor();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.i(TAG, "onConnectionStateChange status: " + status + ", newState: " + newState);
            // Only the connected and disconnected states change mConnectState; other states leave
            // it as it is but are still passed on. The state is set before the listeners run, so a
            // listener that checks it sees the new value.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectState.set(2);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectState.set(0);
            }
            notifyConnectChange(status, newState);
            if (mConnectListener != null) {
                mConnectListener.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.i(TAG, "onServicesDiscovered status: " + status);
            if (mDiscoverServiceListener != null) {
                mDiscoverServiceListener.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic,
                                         @NonNull byte[] value, int status) {
            LogUtil.i(TAG, "onCharacteristicRead status: " + status + ", data: " + BleUtils.convert16Binarys(value));
            if (mReadCharacterListener != null) {
                mReadCharacterListener.onCharacteristicRead(characteristic, status, value);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.i(TAG, "onCharacteristicWrite status: " + status);
            // The listener is read before the lock is released. Once the permit is back, the write
            // thread can start the next write and overwrite mWriteCharacterListener, and this
            // acknowledgement would then reach the wrong listener.
            DorreLixWriteCharacterListener listener = mWriteCharacterListener;
            releaseWriteLock();
            if (listener != null) {
                listener.onCharacteristicWrite(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic,
                                            @NonNull byte[] value) {
            DorreLixBleWorker.this.onCharacteristicChanged(gatt, characteristic, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.i(TAG, "onDescriptorWrite status: " + status);
            if (mWriteDescriptorListener != null) {
                mWriteDescriptorListener.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            LogUtil.i(TAG, "onMtuChanged mtu: " + mtu + ", status: " + status);
            // A failed request leaves mMtu unchanged, but the listener still gets the reported mtu
            // and status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mMtu = mtu;
            }
            if (mMtuListener != null) {
                mMtuListener.onMtuChanged(mtu, status);
            }
        }
    };

    @Override
    public boolean connect(DorreLixRequestConnectListener dorreLixRequestConnectListener) {
        LogUtil.d(TAG, "connect: " + mDevice.getAddress());
        mConnectListener = dorreLixRequestConnectListener;
        mConnectState.set(1);
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE keeps a dual-mode
        // device on LE.
        mBluetoothGatt = mDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        // A null GATT means no attempt started. The state goes back to 0 and the request hears
        // 700000 at once, with no connection callback to follow.
        if (mBluetoothGatt == null) {
            mConnectState.set(0);
            dorreLixRequestConnectListener.onError(700000);
            return false;
        }
        return true;
    }

    @Override
    public void disconnectDevice(int callbackCode) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        LogUtil.d(TAG, "disconnectDevice code: " + callbackCode);
        // 先置空，断开回调再次调用时直接返回
        mBluetoothGatt = null;
        gatt.disconnect();
        gatt.close();
        mConnectState.set(0);
        // gatt.close() stops further callbacks for this link, so this call stands in for its
        // disconnect event and carries callbackCode as the status.
        notifyConnectChange(callbackCode, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void notifyConnectChange(int status, int newState) {
        for (DorreLixConnectChangeListener listener : mDorreLixConnectChangeListener) {
            listener.onConnectionStateChange(status, newState);
        }
    }

    @Override
    public void close() {
        LogUtil.d(TAG, "close !!!");
        disconnectDevice(BluetoothGatt.GATT_SUCCESS);
        // After shutdownNow, the executor refuses any write submitted later.
        mWriteThreadPool.shutdownNow();
    }

    @Override
    public void discoverServices(DorreLixDiscoverServiceListener dorreLixDiscoverServiceListener) {
        mDiscoverServiceListener = dorreLixDiscoverServiceListener;
        BluetoothGatt gatt = mBluetoothGatt;
        // This fails at once with 700000 when there is no link or Android won't start discovery;
        // otherwise the result comes later through onServicesDiscovered.
        if (gatt == null || !gatt.discoverServices()) {
            dorreLixDiscoverServiceListener.onError(700000);
        }
    }

    @Nullable
    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID serviceUUID, UUID characterUUID) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characterUUID);
    }

    @Override
    public boolean readCharacteristic(UUID serviceUUID, UUID characterUUID, DorreLixReadCharacterListener dorreLixReadCharacterListener) {
        mReadCharacterListener = dorreLixReadCharacterListener;
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, serviceUUID, characterUUID);
        if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
            LogUtil.w(TAG, "readCharacteristic fail: " + characterUUID);
            dorreLixReadCharacterListener.onError(700000);
            return false;
        }
        return true;
    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, UUID characterUUID, final byte[] value, DorreLixWriteCharacterListener dorreLixWriteCharacterListener) {
        submitWrite(serviceUUID, characterUUID, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, dorreLixWriteCharacterListener);
    }

    @Override
    public void writeCharacteristicWithNoRsp(UUID serviceUUID, UUID characterUUID, byte[] value, DorreLixWriteCharacterListener dorreLixWriteCharacterListener) {
        submitWrite(serviceUUID, characterUUID, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, dorreLixWriteCharacterListener);
    }

    private void submitWrite(UUID serviceUUID, UUID characterUUID, byte[] value, int writeType,
                             DorreLixWriteCharacterListener dorreLixWriteCharacterListener) {
        mWriteThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    gattWrite(serviceUUID, characterUUID, value, writeType, dorreLixWriteCharacterListener);
                } catch (InterruptedException e) {
                    dorreLixWriteCharacterListener.onError(700020);
                    e.printStackTrace();
                }
            }
        });
    }

    private void gattWrite(UUID serviceUUID, UUID characterUUID, byte[] value, int writeType,
                           DorreLixWriteCharacterListener dorreLixWriteCharacterListener) throws InterruptedException {
        // The single permit is held until the write is acknowledged or fails; on timeout the write
        // still goes ahead without it.
        if (!mWriteLock.tryAcquire(WRITE_LOCK_TIME_OUT, TimeUnit.MILLISECONDS)) {
            LogUtil.w(TAG, "wait write lock time out");
        }
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, serviceUUID, characterUUID);
        // A missing characteristic also covers a null gatt, so the permit is returned and 700000
        // is reported before gatt is touched.
        if (characteristic == null) {
            LogUtil.w(TAG, "writeCharacteristic no characteristic: " + characterUUID);
            releaseWriteLock();
            dorreLixWriteCharacterListener.onError(700000);
            return;
        }
        LogUtil.i(TAG, "App -> Device, data: " + BleUtils.convert16Binarys(value));
        // This is set only after the permit is held, so the acknowledgement in
        // onCharacteristicWrite is matched to this write's listener.
        mWriteCharacterListener = dorreLixWriteCharacterListener;
        int result = gatt.writeCharacteristic(characteristic, value, writeType);
        // A non-SUCCESS BluetoothStatusCodes value means the write was not queued and no
        // onCharacteristicWrite follows, so the permit is released here and the code is passed to
        // onError as it is.
        if (result != BluetoothStatusCodes.SUCCESS) {
            LogUtil.w(TAG, "writeCharacteristic fail: " + result);
            releaseWriteLock();
            dorreLixWriteCharacterListener.onError(result);
        }
    }

    @Override
    public synchronized void releaseWriteLock() {
        if (mWriteLock.availablePermits() == 0) {
            mWriteLock.release();
        }
    }

    @Override
    public void requestMtu(int mtu, DorreLixRequestMtuListener dorreLixMtuListener) {
        mMtuListener = dorreLixMtuListener;
        BluetoothGatt gatt = mBluetoothGatt;
        // This follows the same rule as discovery: 700000 at once when there is no link or the
        // request is refused; otherwise the granted size arrives in onMtuChanged.
        if (gatt == null || !gatt.requestMtu(mtu)) {
            dorreLixMtuListener.onError(700000);
        }
    }

    @Override
    public int getMtu() {
        return mMtu;
    }

    @Override
    public void writeDescriptor(UUID serviceUUID, UUID characterUUID, UUID descriptorUUID, byte[] descriptorValue,
                                DorreLixWriteDescriptorListener dorreLixWriteDescriptorListener) {
        // Unlike characteristic writes, this runs on the caller's thread without mWriteLock; a
        // missing service, characteristic or descriptor gives 700000.
        mWriteDescriptorListener = dorreLixWriteDescriptorListener;
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, serviceUUID, characterUUID);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null) {
            LogUtil.w(TAG, "writeDescriptor no descriptor: " + descriptorUUID);
            dorreLixWriteDescriptorListener.onError(700000);
            return;
        }
        int result = gatt.writeDescriptor(descriptor, descriptorValue);
        // The codes here are BluetoothStatusCodes values, while onDescriptorWrite later reports a
        // GATT status, and both reach the same listener.
        if (result != BluetoothStatusCodes.SUCCESS) {
            dorreLixWriteDescriptorListener.onError(result);
        }
    }

    @Override
    public boolean setCharacteristicNotification(UUID serviceUUID, UUID characterUUID, boolean enable) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, serviceUUID, characterUUID);
        // This only turns on local delivery of notifications; the device itself is told through
        // writeDescriptor on its CCCD, as the test does.
        return characteristic != null && gatt.setCharacteristicNotification(characteristic, enable);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        LogUtil.i(TAG, "Device -> App, data : " + BleUtils.convert16Binarys(value));
        for (int i = 0; i < mDorreLixCharacteristicChangeListenerList.size(); i++) {
            mDorreLixCharacteristicChangeListenerList.get(i).onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    @Override
    public int getSoftVersion() {
        return mSoftVersion;
    }

    @Override
    public void setSoftVersion(int softVersion) {
        mSoftVersion = softVersion;
    }

    @Override
    public int getAuthMode() {
        return mAuthMode;
    }

    @Override
    public void setAuthMode(int authMode) {
        mAuthMode = authMode;
    }

    @Override
    public void connectClassicBle(BluetoothDevice device, UUID sppProtocolReqUUID, DorreLixInternalBleConCallback connectionCallback) {

    }

    @Nullable
    @Override
    public DorreLixBleResp parseResponseData(byte[] data) throws Exception {
        return null;
    }
}
