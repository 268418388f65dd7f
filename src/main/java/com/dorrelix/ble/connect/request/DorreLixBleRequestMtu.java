/*
 * Passes an MTU request to the worker and relays the worker's onMtuChanged or onError unchanged to
 * the caller's listener. No timeout is armed, so the request ends only through the worker's
 * callbacks.
 */
package com.dorrelix.ble.connect.request;

import com.dorrelix.ble.connect.worker.IEZIoTBleWorker;
import com.dorrelix.ble.listener.DorreLixRequestMtuListener;

/**
 * Class for Ble communication
 */
public class DorreLixBleRequestMtu extends DorreLixBleRequest implements DorreLixRequestMtuListener {
    private DorreLixRequestMtuListener dorreLixMtuListener;

    public DorreLixBleRequestMtu(IEZIoTBleWorker iezIoTBleWorker) {
        super(iezIoTBleWorker);
    }

    public void requestMtu(int mtuSize, DorreLixRequestMtuListener dorreLixMtuListener) {
        this.dorreLixMtuListener = dorreLixMtuListener;
        // The caller's listener must be set before this call, because the worker reports back
        // through this object.
        iezIoTBleWorker.requestMtu(mtuSize, this);
    }

    @Override
    public void onMtuChanged(int mtuSize, int state) {
        dorreLixMtuListener.onMtuChanged(mtuSize, state);
    }

    @Override
    public void onError(int errorCode) {
        dorreLixMtuListener.onError(errorCode);
    }
}
