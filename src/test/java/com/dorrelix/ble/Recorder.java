package com.dorrelix.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dorrelix.ble.callback.DorreLixInternalBleConCallback;
import com.dorrelix.ble.http.core.callback.IResultCallback;
import com.dorrelix.ble.listener.DorreLixCharacteristicChangedListener;
import com.dorrelix.ble.listener.DorreLixConnectChangeListener;
import com.dorrelix.ble.listener.DorreLixReadCharacterListener;
import com.dorrelix.ble.listener.DorreLixRequestMtuListener;
import com.dorrelix.ble.listener.DorreLixWriteCharacterListener;
import com.dorrelix.ble.listener.DorreLixWriteDescriptorListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's side of every callback: each answer it gets becomes one line, in order, from any thread. */
public class Recorder implements DorreLixInternalBleConCallback, DorreLixConnectChangeListener, DorreLixReadCharacterListener,
        DorreLixRequestMtuListener, DorreLixWriteDescriptorListener, DorreLixWriteCharacterListener,
        DorreLixCharacteristicChangedListener, IResultCallback {
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

    /** The next answer, waiting up to 5 s for it; null if none came. */
    public String next() throws InterruptedException {
        return mEvents.poll(5, TimeUnit.SECONDS);
    }

    /** Any answer that is already there, or null. */
    public String pending() {
        return mEvents.poll();
    }

    @Override public void connectSuccess(int retryCount) { mEvents.add("connectSuccess " + retryCount); }
    @Override public void connectFailed(int errorCode, String errorDesc) { mEvents.add("connectFailed " + errorCode + " " + errorDesc); }
    @Override public void onConnectionStateChange(int newState) { mEvents.add("state " + newState); }
    @Override public void onConnectionStateChange(int status, int newState) { mEvents.add("connectChange " + status + " " + newState); }
    @Override public void onCharacteristicRead(BluetoothGattCharacteristic c, int status, byte[] value) { mEvents.add("read " + status + " " + new String(value)); }
    @Override public void onMtuChanged(int mtuSize, int state) { mEvents.add("mtu " + mtuSize + " " + state); }
    @Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int writeStatus) { mEvents.add("descriptorWrite " + writeStatus); }
    @Override public void onCharacteristicWrite(BluetoothGattCharacteristic c, int errorCode) { mEvents.add("write " + errorCode); }
    @Override public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) { mEvents.add("changed " + new String(value)); }
    @Override public void onSuccess() { mEvents.add("success"); }
    @Override public void onError(int errorCode, String errorDesc) { mEvents.add("error " + errorCode + " " + errorDesc); }
    @Override public void onError(int errorCode) { mEvents.add("error " + errorCode); }
}
