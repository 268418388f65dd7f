/*
 * Writes to a characteristic and reports through an IResultCallback. The four-argument write
 * stores the callback and the service and characteristic UUIDs, which the byte[] overload reuses.
 * That means the four-argument call must come first, or the later writes run with null UUIDs and a
 * null callback. While a request is active, this object is registered as a characteristic-change
 * listener, and release both cancels the timer and unregisters it.
 */
package com.dorrelix.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dorrelix.ble.connect.worker.IEZIoTBleWorker;
import com.dorrelix.ble.http.core.callback.IResultCallback;
import com.dorrelix.ble.listener.DorreLixWriteCharacterListener;

import java.util.UUID;

/**
 * Class for Ble communication
 */
public class DorreLixWriteRequestWithUUID extends DorreLixBleRequest implements DorreLixWriteCharacterListener {
    private IResultCallback iezIoTResultCallback;

    private UUID service;
    private UUID character;

    public DorreLixWriteRequestWithUUID(IEZIoTBleWorker iezIoTBleWorker) {
        super(iezIoTBleWorker);
    }

    public void writeCharacteristic(UUID service, UUID characteristic, byte[] value, IResultCallback iezIoTResultCallback) {
        this.iezIoTResultCallback = iezIoTResultCallback;
        this.service = service;
        this.character = characteristic;
        // Registered before the write. This first write arms no timeout, unlike the byte[] path.
        iezIoTBleWorker.registerCharacterChangeListener(this);
        iezIoTBleWorker.writeCharacteristic(service, characteristic, value, this);
    }

    @Override
    public void onError(int errorCode) {
        // release cancels the timer and unregisters the listener before the error is reported.
        release();
        iezIoTResultCallback.onError(errorCode, "");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int errorCode) {
        release();
        // GATT_SUCCESS becomes onSuccess; any other status is passed on as the error code.
        if (BluetoothGatt.GATT_SUCCESS == errorCode) {
            iezIoTResultCallback.onSuccess();
        } else {
            iezIoTResultCallback.onError(errorCode, "");
        }
    }

    /**
     * @param packets write data. Any exception while writing calls onError.
     */
    public void writeCharacteristic(byte[] packets) {
        // Any exception from the write is reported as onError(700000), which also runs release.
        try {
            internalWriteCharacteristic(packets);
        } catch (Exception e) {
            onError(700000);
            e.printStackTrace();
        }

    }

    /**
     * @param packets write data.
     */
    private void internalWriteCharacteristic(byte[] packets) {
        // Arms the base 20-second timer before each write.
        startTimeOut();//20 seconds
        iezIoTBleWorker.writeCharacteristic(service, character, packets, this);
    }

    @Override
    public void onTimeOut() {
        // The base call runs release, which cancels the timer and removes the listener before code
        // 700011 is reported.
        super.onTimeOut();
        release();
        iezIoTResultCallback.onError(700011, "");
    }

    @Override
    public void release() {
        // Adds unregistering the change listener to the base timer cancel.
        super.release();
        iezIoTBleWorker.removeCharacterChangeListener(this);
    }
}
