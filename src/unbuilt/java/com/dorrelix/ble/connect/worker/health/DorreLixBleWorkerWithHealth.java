/*
 * Adds a health-level BLE worker on top of the Ezviz worker; the constructor and
 * characteristic-change handling both pass straight to the parent, so it behaves exactly as the
 * parent does.
 */
package com.dorrelix.ble.connect.worker.health;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrelix.ble.connect.worker.ezviz.DorreLixBleWorkerWithEzviz;
import com.dorrelix.ble.listener.DorreLixReplyListener;

public class DorreLixBleWorkerWithHealth extends DorreLixBleWorkerWithEzviz {


    public DorreLixBleWorkerWithHealth(@NonNull BluetoothDevice device, @NonNull Context context, @NonNull DorreLixReplyListener dorreLixReplyListener) {
        super(device, context, dorreLixReplyListener);
    }

    @Override
    public void onCharacteristicChanged(@Nullable BluetoothGatt gatt, @Nullable BluetoothGattCharacteristic characteristic, @Nullable byte[] value) {
        // Every notification, including null gatt, characteristic or value, reaches the parent's
        // handling unchanged.
        super.onCharacteristicChanged(gatt, characteristic, value);
    }
}
