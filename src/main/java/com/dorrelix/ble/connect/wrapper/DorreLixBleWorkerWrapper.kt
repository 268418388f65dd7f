/*
 * Wraps two Bluetooth workers behind one IEZIoTBleWorker: a BLE worker that connect() creates anew
 * each time, and a classic Bluetooth worker that connectClassicBle() creates. Connection, MTU,
 * service discovery, descriptor, notification, parsing and auth settings go only to the BLE
 * worker. Reads and writes go to the classic worker whenever it reports connected, and otherwise
 * to the BLE worker. Listener calls go both to super and to whichever workers exist, and each new
 * worker is handed the base-class listener lists, so listeners added before connecting still reach
 * it. Before any connect, forwarding calls do nothing and getters return -1, false or null.
 */
package com.dorrelix.ble.connect.wrapper

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.dorrelix.ble.callback.DorreLixInternalBleConCallback
import com.dorrelix.ble.connect.worker.DorreLixBleWorker
import com.dorrelix.ble.connect.worker.DorreLixClassicBleWorker
import com.dorrelix.ble.connect.worker.IEZIoTBleWorker
import com.dorrelix.ble.listener.DorreLixCharacteristicChangedListener
import com.dorrelix.ble.listener.DorreLixConnectChangeListener
import com.dorrelix.ble.listener.DorreLixDiscoverServiceListener
import com.dorrelix.ble.listener.DorreLixReadCharacterListener
import com.dorrelix.ble.listener.DorreLixReplyListener
import com.dorrelix.ble.listener.DorreLixRequestConnectListener
import com.dorrelix.ble.listener.DorreLixRequestMtuListener
import com.dorrelix.ble.listener.DorreLixWriteCharacterListener
import com.dorrelix.ble.listener.DorreLixWriteDescriptorListener
import com.dorrelix.ble.model.DorreLixBleResp

import java.util.UUID

class DorreLixBleWorkerWrapper(val device: BluetoothDevice, val context: Context, val dorreLixReplyListener: DorreLixReplyListener) : IEZIoTBleWorker(device, context) {
    /**
     * Public and replaced on every connect(), so a reference held outside goes stale after a
     * reconnect.
     */
    var mDorreLixBleWorker: IEZIoTBleWorker? = null
    /**
     * Stays null until connectClassicBle() runs; while null, every classic branch is skipped.
     */
    private var mDorreLixClassicBleWorker: IEZIoTBleWorker? = null

    override fun requestMtu(mtu: Int, dorreLixMtuListener: DorreLixRequestMtuListener?) {
        mDorreLixBleWorker?.requestMtu(mtu, dorreLixMtuListener)
    }

    override fun connect(dorreLixRequestConnectListener: DorreLixRequestConnectListener?): Boolean {
        // The previous worker is closed before it is dropped, so a second connect() does not leave
        // the old connection open.
        mDorreLixBleWorker?.close()
        mDorreLixBleWorker = DorreLixBleWorker(device, context)
        // Listeners are handed over before connect() so the new worker already has them when
        // connection events begin.
        handOverListeners(mDorreLixBleWorker!!)
        // The !! holds because the field was assigned just above; the worker's own result is
        // returned unchanged.
        return mDorreLixBleWorker!!.connect(dorreLixRequestConnectListener)
    }

    override fun disconnectDevice(code: Int) {
        mDorreLixBleWorker?.disconnectDevice(code)
    }

    override fun discoverServices(dorreLixDiscoverServiceListener: DorreLixDiscoverServiceListener?) {
        mDorreLixBleWorker?.discoverServices(dorreLixDiscoverServiceListener)
    }

    override fun writeDescriptor(service: UUID?, character: UUID?, descriptor: UUID?, data: ByteArray?, dorreLixWriteDescriptorListener: DorreLixWriteDescriptorListener?) {
        mDorreLixBleWorker?.writeDescriptor(service, character, descriptor, data, dorreLixWriteDescriptorListener)
    }

    override fun setCharacteristicNotification(service: UUID?, character: UUID?, enable: Boolean): Boolean {
        // Gives false when no BLE worker exists yet, the same as a refused request.
        return mDorreLixBleWorker?.setCharacteristicNotification(service, character, enable) ?: false
    }

    override fun parseResponseData(bytes: ByteArray?): DorreLixBleResp? {
        return mDorreLixBleWorker?.parseResponseData(bytes)
    }

    override fun close() {
        mDorreLixBleWorker?.close()
        mDorreLixClassicBleWorker?.close()
    }

    override fun getSoftVersion(): Int {
        // -1 means no BLE worker exists; getAuthMode and getMtu below use the same value.
        return mDorreLixBleWorker?.softVersion ?: -1
    }

    override fun setSoftVersion(softVersion: Int) {
        mDorreLixBleWorker?.setSoftVersion(softVersion)
    }

    override fun setAuthMode(authMode: Int) {
        mDorreLixBleWorker?.setAuthMode(authMode)
    }

    override fun getAuthMode(): Int {
        return mDorreLixBleWorker?.authMode ?: -1
    }

    override fun getMtu(): Int {
        return mDorreLixBleWorker?.mtu ?: -1
    }

    override fun releaseWriteLock() {
        mDorreLixBleWorker?.releaseWriteLock()
        mDorreLixClassicBleWorker?.releaseWriteLock()
    }

    override fun setAuthSession(session: String?) {
        // The session is kept on the wrapper as well, but it is forwarded only to the BLE worker
        // and never to the classic one.
        super.setAuthSession(session)
        mDorreLixBleWorker?.setAuthSession(session)
    }

    // The classic Bluetooth channel takes precedence while it is connected
    override fun readCharacteristic(service: UUID?, characteristic: UUID?, dorreLixReadCharacterListener: DorreLixReadCharacterListener?): Boolean {
        // Needs both a non-null classic worker and isConnected; a classic worker that exists but
        // has dropped falls back to BLE.
        if (mDorreLixClassicBleWorker != null && mDorreLixClassicBleWorker!!.isConnected) {
            return mDorreLixClassicBleWorker!!.readCharacteristic(service, characteristic, dorreLixReadCharacterListener)
        }
        return mDorreLixBleWorker?.readCharacteristic(service, characteristic, dorreLixReadCharacterListener) ?: false
    }

    override fun writeCharacteristic(service: UUID?, character: UUID?, value: ByteArray?, dorreLixWriteCharacterListener: DorreLixWriteCharacterListener?) {
        if (mDorreLixClassicBleWorker != null && mDorreLixClassicBleWorker!!.isConnected) {
            mDorreLixClassicBleWorker!!.writeCharacteristic(service, character, value, dorreLixWriteCharacterListener)
            return
        }
        mDorreLixBleWorker?.writeCharacteristic(service, character, value, dorreLixWriteCharacterListener)
    }

    override fun writeCharacteristicWithNoRsp(service: UUID?, character: UUID?, value: ByteArray?, dorreLixWriteCharacterListener: DorreLixWriteCharacterListener?) {
        if (mDorreLixClassicBleWorker != null && mDorreLixClassicBleWorker!!.isConnected) {
            mDorreLixClassicBleWorker!!.writeCharacteristicWithNoRsp(service, character, value, dorreLixWriteCharacterListener)
            return
        }
        mDorreLixBleWorker?.writeCharacteristicWithNoRsp(service, character, value, dorreLixWriteCharacterListener)
    }

    override fun isConnected(): Boolean {
        // True if either channel is connected; for example, classic connected and BLE null still
        // gives true.
        return mDorreLixClassicBleWorker?.isConnected == true || mDorreLixBleWorker?.isConnected == true
    }

    override fun registerConnectChange(listener: DorreLixConnectChangeListener?) {
        // The listener reaches super and both workers, so it covers connections that already
        // exist.
        super.registerConnectChange(listener)
        mDorreLixBleWorker?.registerConnectChange(listener)
        mDorreLixClassicBleWorker?.registerConnectChange(listener)
    }

    override fun unregisterConnectChange(listener: DorreLixConnectChangeListener?) {
        super.unregisterConnectChange(listener)
        mDorreLixBleWorker?.unregisterConnectChange(listener)
        mDorreLixClassicBleWorker?.unregisterConnectChange(listener)
    }

    // Listeners registered on the wrapper also go to each worker that it creates
    private fun handOverListeners(worker: IEZIoTBleWorker) {
        // Goes through every stored listener; an empty list hands nothing over.
        mDorreLixCharacteristicChangeListenerList.forEach { worker.registerCharacterChangeListener(it) }
        mDorreLixConnectChangeListener.forEach { worker.registerConnectChange(it) }
    }

    override fun registerCharacterChangeListener(dorreLixCharacteristicChangedListener: DorreLixCharacteristicChangedListener?) {
        super.registerCharacterChangeListener(dorreLixCharacteristicChangedListener)
        mDorreLixBleWorker?.registerCharacterChangeListener(dorreLixCharacteristicChangedListener)
        mDorreLixClassicBleWorker?.registerCharacterChangeListener(dorreLixCharacteristicChangedListener)
    }

    override fun removeCharacterChangeListener(dorreLixCharacteristicChangedListener: DorreLixCharacteristicChangedListener?) {
        // Removed from super and both workers, so a later connect will not hand it over again
        // through the base lists.
        super.removeCharacterChangeListener(dorreLixCharacteristicChangedListener)
        mDorreLixBleWorker?.removeCharacterChangeListener(dorreLixCharacteristicChangedListener)
        mDorreLixClassicBleWorker?.removeCharacterChangeListener(dorreLixCharacteristicChangedListener)
    }

    override fun connectClassicBle(device: BluetoothDevice, uuid: UUID, dorreLixInternalBleConCallback: DorreLixInternalBleConCallback?) {
        // The device parameter shadows the constructor's device, so the classic worker targets the
        // device passed here, which may differ from the wrapper's.
        mDorreLixClassicBleWorker?.close()
        mDorreLixClassicBleWorker = DorreLixClassicBleWorker(device, context)
        handOverListeners(mDorreLixClassicBleWorker!!)
        // The connection result is reported only through the callback; this method returns
        // nothing.
        mDorreLixClassicBleWorker!!.connectClassicBle(device, uuid, dorreLixInternalBleConCallback)
    }
}
