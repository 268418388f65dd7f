/*
 * Talks to a Bluetooth Classic device over an RFCOMM socket while offering the same worker
 * interface used for GATT devices. connectClassicBle hands the work to a single-thread common
 * executor. On it, realConnect creates or reuses the socket, connects it, opens both streams and
 * then queues loopReadTask on that same executor. The loop pushes each received chunk to the
 * registered characteristic-change listeners, while writes go through a separate single-thread
 * executor to the socket's output stream. The shared mConnectState moves 0 → 1 → 2 during connect
 * and back to 0 in close(), which also tears down streams, socket and both executors; the next
 * connect recreates the common executor and the next write recreates the write executor.
 */
package com.dorrelix.ble.connect.worker;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrelix.ble.callback.DorreLixInternalBleConCallback;
import com.dorrelix.ble.listener.DorreLixDiscoverServiceListener;
import com.dorrelix.ble.listener.DorreLixReadCharacterListener;
import com.dorrelix.ble.listener.DorreLixRequestConnectListener;
import com.dorrelix.ble.listener.DorreLixRequestMtuListener;
import com.dorrelix.ble.listener.DorreLixWriteCharacterListener;
import com.dorrelix.ble.listener.DorreLixWriteDescriptorListener;
import com.dorrelix.ble.model.DorreLixBleResp;
import com.dorrelix.ble.utils.BleUtils;
import com.dorrelix.ble.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BT classic/SPP 设备
 */
public class DorreLixClassicBleWorker extends IEZIoTBleWorker {
    private static final String TAG = "DorreLix_BLE_ClassicBleWorker";

    /**
     * Single thread, so queued writes reach the socket one at a time in the order they were
     * submitted.
     */
    private ExecutorService mWriteThreadPool;
    /**
     * Runs the connect task and then the read loop; because the loop holds this one thread until
     * the connection ends, a later connect request queued here waits behind it.
     */
    private ExecutorService mCommonThreadPool;

    /**
     * Kept between connect attempts: realConnect reuses a non-null socket and only close() clears
     * it.
     */
    private BluetoothSocket mBluetoothSocket;

    private InputStream mReadStream;
    private OutputStream mWriteStream;

    /**
     * Assigned inside the queued connect task rather than in connectClassicBle, so it changes only
     * when that task starts running.
     */
    private DorreLixInternalBleConCallback mConnectCallback;


    /**
     * Both executors are built up front; close() may null them later, and the connect and write
     * paths recreate them when needed.
     */
    public DorreLixClassicBleWorker(BluetoothDevice device, Context context) {
        super(device, context);
        mContext = context;
        mDevice = device;

        // 写指令线程池
        mWriteThreadPool = Executors.newSingleThreadExecutor();
        // 通用线程池
        mCommonThreadPool = Executors.newSingleThreadExecutor();
    }

    @Override
    public void connectClassicBle(@NonNull BluetoothDevice device, @NonNull UUID reqUUID, DorreLixInternalBleConCallback dorreLixInternalBleConCallback) {
        // close() 会释放线程池，重新连接时再创建
        if (mCommonThreadPool == null) {
            mCommonThreadPool = Executors.newSingleThreadExecutor();
        }
        // Connecting blocks inside BluetoothSocket.connect(), so it runs on the common executor
        // instead of the caller's thread.
        mCommonThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                mConnectCallback = dorreLixInternalBleConCallback;
                realConnect(reqUUID);
            }
        });
    }

    /**
     * The failure code follows the step that failed: 1 when the socket cannot be created, 2 when
     * connect() throws, 3 when either stream is missing; each failure also calls close().
     */
    private void realConnect(UUID reqUUID) {
        LogUtil.d(TAG,"[spp conn] realConnect: " + mDevice.getAddress());

        // step 1: create socket
        if(mBluetoothSocket == null) {
            try {
                LogUtil.d(TAG,"[spp conn] createRfcommSocket START");
                mBluetoothSocket = mDevice.createRfcommSocketToServiceRecord(reqUUID);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG,"[spp conn] createRfcomm error: " + e.toString());
                callbackConnectFail(1,"createRfcommSocket fail");
                close();
                return;
            }
        }

        // A socket still connected from an earlier call reports success straight away, without
        // opening streams or queuing another read loop.
        boolean isConnected = mBluetoothSocket.isConnected();
        LogUtil.d(TAG,"[spp conn] before is connected: " + isConnected);
        if(isConnected) {
            LogUtil.w(TAG,"[spp conn] is already Connected !!!");
            callbackConnectSuccess();
            return;
        }

        // step2: connect socket
        try {
            LogUtil.d(TAG,"[spp conn] real connect START");
            // Marks the connecting state before the blocking connect, so isConnected() stays false
            // while it waits.
            mConnectState.set(1);
            mBluetoothSocket.connect();
            LogUtil.d(TAG,"[spp conn] real connect END");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG,"[spp conn] real connect error: " + e.toString());
            callbackConnectFail(2,"socket connect fail");
            close();
            return;
        }

        isConnected = mBluetoothSocket.isConnected();
        LogUtil.d(TAG,"[spp conn] after is isConnected: " + isConnected);

        // step3: 读写IO
        try {
            mReadStream = mBluetoothSocket.getInputStream();
            mWriteStream = mBluetoothSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG,"[spp conn] getStream error: " + e.toString());
        }

        // State becomes 2 before the read loop is queued, because the loop's while condition
        // checks isConnected() and would exit at once on any other state.
        if(mReadStream != null && mWriteStream != null) {
            // connect now
            mConnectState.set(2);

            // start read loop
            mCommonThreadPool.submit(loopReadTask);
            LogUtil.d(TAG,"[spp conn] connectDevice success");
            callbackConnectSuccess();
        } else {
            LogUtil.w(TAG,"[spp conn] connectDevice fail");
            callbackConnectFail(3,"IO stream is null");
            close();
        }
    }

    private void callbackConnectFail(int errCode, String errMsg) {
        if(mConnectCallback != null) {
            mConnectCallback.connectFailed(errCode, errMsg);
        }
    }

    private void callbackConnectSuccess() {
        if(mConnectCallback != null) {
            mConnectCallback.connectSuccess(0);
        }
    }

    /**
     * Reads at most 1024 bytes per call, so a longer burst from the device reaches listeners as
     * several calls; for example, a read returning 20 copies bytes 0–19 into a new 20-byte array
     * before dispatch. Any read exception closes the whole connection and ends the loop.
     */
    private final Runnable loopReadTask = new Runnable() {
        @Override
        public void run() {
            byte[] readBuffer = new byte[1024];

            while (isConnected()) {
                int dataLength = 0;
                try {
                    LogUtil.d(TAG,"-- read loop start --");
                    dataLength = mReadStream.read(readBuffer);
                } catch (Exception e) {
                    LogUtil.e(TAG,"read loop error: " + e.toString());
                    close();
                    return;
                }

                LogUtil.i(TAG,"Device -> App, data length: " + dataLength);
                if (dataLength > 0) {
                    byte[] readData = new byte[dataLength];
                    System.arraycopy(readBuffer,0, readData,0, dataLength);
                    LogUtil.i(TAG,"Device -> App, data : " + BleUtils.convert16Binarys(readData));

                    // Listeners receive null for both the GATT and characteristic arguments; only
                    // the byte array carries data.
                    for (int i = 0; i < mDorreLixCharacteristicChangeListenerList.size(); i++) {
                        mDorreLixCharacteristicChangeListenerList.get(i).onCharacteristicChanged(null, null, readData);
                    }
                }
            }

        }
    };

    /**
     * State is set to 0 first, which stops the read loop at its next check; closing the input
     * stream also makes a blocked read throw, so the loop calls close() again, and fields already
     * nulled are skipped. shutdownNow() interrupts tasks running on both executors.
     */
    @Override
    public void close() {
        LogUtil.d(TAG,"close !!!");
        mConnectState.set(0);

        if(mReadStream != null) {
            try {
                mReadStream.close();
                mReadStream = null;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if(mWriteStream != null) {
            try {
                mWriteStream.close();
                mWriteStream = null;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if(mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (mCommonThreadPool != null) {
            mCommonThreadPool.shutdownNow();
            mCommonThreadPool = null;
        }
        if (mWriteThreadPool != null) {
            mWriteThreadPool.shutdownNow();
            mWriteThreadPool = null;
        }
    }


    /**
     * These getters return 0 and the setters store nothing for this socket transport.
     */
    @Override
    public int getSoftVersion() {
        return 0;
    }

    @Override
    public void setSoftVersion(int softVersion) {

    }

    @Override
    public int getAuthMode() {
        return 0;
    }

    @Override
    public void setAuthMode(int authMode) {

    }

    @Override
    public int getMtu() {
        return 0;
    }

    @Override
    public void releaseWriteLock() {

    }

    @Override
    public boolean readCharacteristic(UUID serviceUUID, UUID characterUUID, DorreLixReadCharacterListener dorreLixReadCharacterListener) {
        return false;
    }

    /**
     * Service and characteristic UUIDs are ignored; the raw bytes go straight to the socket output
     * stream on the write executor, and an InterruptedException from socketWrite reaches the
     * listener as onError(700020).
     */
    @Override
    public void writeCharacteristic(UUID serviceUUID, UUID characterUUID, final byte[] value, DorreLixWriteCharacterListener dorreLixWriteCharacterListener) {
        if (mWriteThreadPool == null) {
            mWriteThreadPool = Executors.newSingleThreadExecutor();
        }
        mWriteThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    socketWrite(value, dorreLixWriteCharacterListener);
                } catch (InterruptedException e) {
                    dorreLixWriteCharacterListener.onError(700020);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void writeCharacteristicWithNoRsp(UUID serviceUUID, UUID characterUUID, byte[] value, DorreLixWriteCharacterListener dorreLixWriteCharacterListener) {
        // 与 writeCharacteristic 一样
        writeCharacteristic(serviceUUID, characterUUID, value, dorreLixWriteCharacterListener);
    }

    /**
     * A missing stream and a failed write both report onError(700000); on success the listener
     * gets the GATT-style callback with a null characteristic and BluetoothGatt.GATT_SUCCESS as
     * status.
     */
    private void socketWrite(byte[] data, DorreLixWriteCharacterListener dorreLixWriteCharacterListener) throws InterruptedException {
        LogUtil.d(TAG,"write start " + (mWriteStream != null));
        if (mWriteStream != null) {
            try {
                LogUtil.i(TAG,"App -> Device, data length " + data.length);
                mWriteStream.write(data);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG,"write error: " + e.toString());
                dorreLixWriteCharacterListener.onError(700000);
                return;
            }
            dorreLixWriteCharacterListener.onCharacteristicWrite(null, BluetoothGatt.GATT_SUCCESS);
        } else {
            dorreLixWriteCharacterListener.onError(700000);
        }
    }


    /**
     * The GATT-only operations below do nothing, and those with a return value give false or null.
     */
    @Override
    public void requestMtu(int mtu, DorreLixRequestMtuListener dorreLixMtuListener) {

    }

    @Override
    public boolean connect(DorreLixRequestConnectListener dorreLixRequestConnectListener) {
        return false;
    }

    @Override
    public void disconnectDevice(int code) {

    }

    @Override
    public void discoverServices(DorreLixDiscoverServiceListener dorreLixDiscoverServiceListener) {

    }

    @Override
    public void writeDescriptor(UUID serviceUUID, UUID characterUUID, UUID descriptorUUID, byte[] descriptorValue, DorreLixWriteDescriptorListener dorreLixWriteDescriptorListener) {

    }

    @Override
    public boolean setCharacteristicNotification(UUID serviceUUID, UUID characteristicUUID, boolean enable) {
        return false;
    }

    @Nullable
    @Override
    public DorreLixBleResp parseResponseData(byte[] data) throws Exception {
        return null;
    }
}
