/*
 * Writes one descriptor through the worker and passes the outcome to the caller's listener. No
 * timeout is armed here.
 */
package com.dorrelix.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.dorrelix.ble.connect.worker.IEZIoTBleWorker;
import com.dorrelix.ble.listener.DorreLixWriteDescriptorListener;

import java.util.UUID;

/**
 * Class for Ble communication
 */
public class DorreLixBleWriteDescriptorRequest extends DorreLixBleRequest implements DorreLixWriteDescriptorListener {
    private DorreLixWriteDescriptorListener dorreLixWriteDescriptorListener;

    public DorreLixBleWriteDescriptorRequest(IEZIoTBleWorker iezIoTBleWorker) {
        super(iezIoTBleWorker);
    }

    public void writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] value,
                                DorreLixWriteDescriptorListener dorreLixWriteDescriptorListener) {
        this.dorreLixWriteDescriptorListener = dorreLixWriteDescriptorListener;
        iezIoTBleWorker.writeDescriptor(serviceUuid, characteristicUuid, descriptorUuid, value, this);
    }

    @Override
    public void onError(int state) {
        dorreLixWriteDescriptorListener.onError(state);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor gattDescriptor, int writeStatus) {
        // A non-success write status is turned into onError with that status as the code, so the
        // caller's onDescriptorWrite sees only successful writes.
        if (writeStatus == BluetoothGatt.GATT_SUCCESS) {
            dorreLixWriteDescriptorListener.onDescriptorWrite(bluetoothGatt, gattDescriptor, writeStatus);
        } else {
            dorreLixWriteDescriptorListener.onError(writeStatus);
        }
    }

}
