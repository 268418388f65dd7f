/*
 * Runs one BLE connection attempt through the worker. connect() arms a 20-second timeout on the
 * main-thread handler and asks the worker to connect. The worker answers in
 * onConnectionStateChange, and a connected state then starts service discovery, whose result in
 * onServicesDiscovered ends the attempt. Failed GATT statuses and failed discovery are retried 200
 * ms later until mConnectRetryCount reaches 3. The mConnectIsCallback flag is shared by the
 * timeout runnable and the result paths: the timeout, the connection-state failure paths and
 * onSuccessCallback check it before reporting, and each reporting path also cancels the timeout.
 */
package com.dorrelix.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.dorrelix.ble.callback.DorreLixInternalBleConCallback;
import com.dorrelix.ble.connect.worker.IEZIoTBleWorker;
import com.dorrelix.ble.listener.DorreLixDiscoverServiceListener;
import com.dorrelix.ble.listener.DorreLixRequestConnectListener;
import com.dorrelix.ble.utils.LogUtil;

/**
 * Class for Ble communication
 */
public class DorreLixBleConnectRequest extends DorreLixBleRequest implements DorreLixRequestConnectListener, DorreLixDiscoverServiceListener {
    protected static final String TAG = "DorreLix_BLE_ConnectRequest";
    /**
     * Becomes true once a final result has been reported and is never reset here. After that, the
     * timeout runnable and the connection-state failure paths stay silent, even if connect() is
     * called again on the same object.
     */
    protected boolean mConnectIsCallback = false;

    protected DorreLixInternalBleConCallback dorreLixInternalBleConCallback;

    /**
     * Timeout in milliseconds, re-armed on every connect() call, including the retries that go
     * through connect().
     */
    private final Long CONNECT_TIME_OUT_TIME = 20_000L;
    /**
     * Shared by connection failures and discovery failures. With failures in turn, the count goes
     * 1 (retry), 2 (retry), then 3 (report connectFailed). The final count is passed to
     * connectSuccess, so a success after one failed attempt reports 1.
     */
    protected int mConnectRetryCount = 0;

    public DorreLixBleConnectRequest(IEZIoTBleWorker iezIoTBleWorker) {
        super(iezIoTBleWorker);
    }

    public void connect() {
        // Removing before posting keeps at most one pending timeout, so each call restarts the
        // full 20-second window.
        mMainHandler.removeCallbacks(mConnectDelayRunnable);
        mMainHandler.postDelayed(mConnectDelayRunnable, CONNECT_TIME_OUT_TIME);//connect timeout timer started

        iezIoTBleWorker.connect(this);
    }

    public void setConnectCallback(final DorreLixInternalBleConCallback dorreLixInternalBleConCallback) {
        this.dorreLixInternalBleConCallback = dorreLixInternalBleConCallback;
    }

    /**
     * Acts only when a callback is set and no result has been reported yet. It disconnects with
     * GATT_FAILURE, marks the result as reported, then reports connectFailed with code 700011.
     */
    protected final Runnable mConnectDelayRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.i(TAG, "connectTimeoutRunnable  ");
            if (null != dorreLixInternalBleConCallback && !mConnectIsCallback) {
                iezIoTBleWorker.disconnectDevice(BluetoothGatt.GATT_FAILURE);

                mConnectIsCallback = true;
                dorreLixInternalBleConCallback.connectFailed(700011, "");
            }
        }
    };

    /**
     * Connection state changed.
     *
     * @param status   GATT status
     * @param newState 连接后的状态
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        // Cleared only on the retry branch, so the app is not told about the disconnected state
        // while a retry is pending.
        boolean isCallbackState = true;//callback connect status to class user or not
        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Connecting is not reported as success yet; success waits for
                    // onServicesDiscovered, with this object as the listener.
                    iezIoTBleWorker.discoverServices(this);
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // A clean disconnect is closed through the worker without reporting a failure.
                    // The state is still forwarded at the end of this method.
                    iezIoTBleWorker.disconnectDevice(BluetoothGatt.GATT_SUCCESS);
                    break;
                // Transitional states need no action here and are only forwarded.
                case BluetoothProfile.STATE_CONNECTING:
                case BluetoothProfile.STATE_DISCONNECTING:
                    break;
                // Any other state value counts as a failure and reports status, which is
                // GATT_SUCCESS on this branch.
                default:
                    iezIoTBleWorker.disconnectDevice(BluetoothGatt.GATT_SUCCESS);

                    if (null != dorreLixInternalBleConCallback && !mConnectIsCallback) {
                        mConnectIsCallback = true;
                        mMainHandler.removeCallbacks(mConnectDelayRunnable);
                        dorreLixInternalBleConCallback.connectFailed(status, "");
                    }
                    break;
            }
        } else {
            // The connection is torn down for every non-success status, even when no callback is
            // set.
            iezIoTBleWorker.disconnectDevice(status);

            if (null != dorreLixInternalBleConCallback && !mConnectIsCallback) {
                //when connect Retry, It is forbidden to disturb the app.
                mConnectRetryCount++;
                // A retry goes through connect(), which also restarts the 20-second timeout.
                if (mConnectRetryCount < 3) {
                    isCallbackState = false;
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }, 200);
                } else {
                    mConnectIsCallback = true;
                    mMainHandler.removeCallbacks(mConnectDelayRunnable);
                    dorreLixInternalBleConCallback.connectFailed(status, "");
                }
            }
        }
        // Runs on the success branch and after connectFailed has been reported; it is skipped only
        // when a retry was scheduled.
        if (null != dorreLixInternalBleConCallback && isCallbackState) {
            dorreLixInternalBleConCallback.onConnectionStateChange(newState);
        }
    }

    /**
     * Called when service discovery has finished.
     *
     * @param status GATT status
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        // This path sets the flag without checking it and reports the retry count used so far.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mConnectIsCallback = true;
            mMainHandler.removeCallbacks(mConnectDelayRunnable);
            dorreLixInternalBleConCallback.connectSuccess(mConnectRetryCount);
        } else {
            // A failed discovery disconnects and uses the same retry counter as the connection
            // failures.
            iezIoTBleWorker.disconnectDevice(status);
            mConnectRetryCount++;
            if (mConnectRetryCount < 3) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the worker directly rather than connect(), so the timeout armed
                        // earlier is not restarted and keeps counting.
                        iezIoTBleWorker.connect(DorreLixBleConnectRequest.this);
                    }
                }, 200);
            } else {
                mConnectIsCallback = true;
                mMainHandler.removeCallbacks(mConnectDelayRunnable);
                // After the third failure, code 700034 is reported and the timeout is cancelled.
                dorreLixInternalBleConCallback.connectFailed(700034, "");
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        // Reports without checking mConnectIsCallback, then cancels the timeout and marks the
        // result as reported.
        dorreLixInternalBleConCallback.connectFailed(errorCode, "");
        mMainHandler.removeCallbacks(mConnectDelayRunnable);
        mConnectIsCallback = true;
    }

    /**
     * Reports success only if no result has been reported yet, passing the current retry count.
     */
    protected void onSuccessCallback() {
        if (!mConnectIsCallback) {
            dorreLixInternalBleConCallback.connectSuccess(mConnectRetryCount);
            mMainHandler.removeCallbacks(mConnectDelayRunnable);
            mConnectIsCallback = true;
        }
    }

}
