/*
 * Wraps a single characteristic read. It arms a 5-second timeout, keeps the caller's listener and
 * hands the read to the worker with itself as the listener. A result, an error or the timeout each
 * cancel the timer and pass the outcome on to the caller's listener.
 */
package com.dorrelix.ble.connect.request;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dorrelix.ble.connect.worker.IEZIoTBleWorker;
import com.dorrelix.ble.listener.DorreLixReadCharacterListener;

import java.util.UUID;

/**
 * Class for Ble communication
 */
public class DorreLixBleReadRequest extends DorreLixBleRequest implements DorreLixReadCharacterListener {
    private DorreLixReadCharacterListener dorreLixReadCharacterListener;

    public DorreLixBleReadRequest(IEZIoTBleWorker iezIoTBleWorker) {
        super(iezIoTBleWorker);
    }

    public boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid, DorreLixReadCharacterListener dorreLixReadCharacterListener) {
        // The timer is armed before the hand-off, so a read the worker never answers ends in
        // onError(700011) after 5 seconds.
        startTimeOut(5_000L);//5 seconds
        this.dorreLixReadCharacterListener = dorreLixReadCharacterListener;
        return iezIoTBleWorker.readCharacteristic(serviceUuid, characteristicUuid, this);
    }

    @Override
    public void onError(int errorCode) {
        // The timer is cancelled before forwarding, so a late timeout cannot report a second time.
        release();
        dorreLixReadCharacterListener.onError(errorCode);
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        release();
        dorreLixReadCharacterListener.onCharacteristicRead(characteristic, status, value);
    }

    @Override
    public void onTimeOut() {
        // The base onTimeOut calls release, which cancels the timer before the error is reported.
        super.onTimeOut();
        dorreLixReadCharacterListener.onError(700011);
    }

    @Override
    public void release() {
        mMainHandler.removeCallbacks(mTimeDelayRunnable);
    }
}
