/*
 * Base for the request objects. It holds the worker and a Handler on the main looper, so timers
 * and posted retries run on the main thread. A single mTimeDelayRunnable per request calls
 * onTimeOut: startTimeOut arms or re-arms it, and release cancels it. Subclasses override
 * onTimeOut and release to add their own reporting and cleanup, and the characteristic-change
 * hooks default to doing nothing.
 */
package com.dorrelix.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.dorrelix.ble.connect.worker.IEZIoTBleWorker;
import com.dorrelix.ble.listener.DorreLixCharacteristicChangedListener;
import com.dorrelix.ble.model.DorreLixBleResp;

/**
 * Base Class for Ble communication
 */
public abstract class DorreLixBleRequest implements DorreLixCharacteristicChangedListener {
    private static final String TAG = "DorreLix_BLE_BleRequest";
    public IEZIoTBleWorker iezIoTBleWorker;

    protected Handler mMainHandler;

    public DorreLixBleRequest(IEZIoTBleWorker iezIoTBleWorker) {
        this.iezIoTBleWorker = iezIoTBleWorker;
        // Bound to the main looper whatever thread builds the request.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    protected Runnable mTimeDelayRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeOut();
        }
    };

    /**
     * start timer for request
     */
    public void startTimeOut() {
        // Removing first means calling again restarts the full 20-second delay rather than adding
        // a second timer.
        mMainHandler.removeCallbacks(mTimeDelayRunnable);
        mMainHandler.postDelayed(mTimeDelayRunnable, 20_000L);//20 seconds
    }

    /**
     * start timer for request
     */
    public void startTimeOut(Long timeOutDelay) {
        mMainHandler.removeCallbacks(mTimeDelayRunnable);
        mMainHandler.postDelayed(mTimeDelayRunnable, timeOutDelay);
    }

    /**
     * Returns false by default; subclasses may override it.
     */
    public boolean onCharacterChangeIntercept(DorreLixBleResp dorreLixBleResp) {
        return false;
    }

    //Compatible with Ezviz
    public void onCharacterChangeEzviz(DorreLixBleResp dorreLixBleResp) {
    }

    @Override
    public void onCharacteristicChanged(@Nullable BluetoothGatt gatt, @Nullable BluetoothGattCharacteristic characteristic, @Nullable byte[] value) {
    }

    /**
     * default time out handling only releases the request.
     */
    public void onTimeOut() {
        // Subclasses call this first, then report their own timeout error.
        release();
    }

    public void release() {
        mMainHandler.removeCallbacks(mTimeDelayRunnable);
    }
}
