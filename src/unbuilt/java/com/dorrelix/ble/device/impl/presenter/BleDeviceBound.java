/*
 * Bonds and unbonds one Bluetooth device identified by its MAC address and reports the result to a
 * DorreLixBleBondCallback. The constructor registers a broadcast receiver, and destroy()
 * unregisters it and stops polling. createBound stores the PIN and callback; if the device is
 * already in the local bonded list it asks the device whether its side is bonded, and otherwise
 * startBound calls createBond. The result arrives either from bond-state broadcasts or from
 * CheckBondStateThread, which checks the bonded list once a second for up to 30 s. When the
 * receiver or the poller reports success or failure, it clears the callback field, so a later
 * event for the same attempt is dropped.
 */
package com.dorrelix.ble.device.impl.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dorrelix.ble.callback.DorreLixBleBondCallback;
import com.dorrelix.ble.device.impl.DorreLixBleDevice;
import com.dorrelix.ble.http.core.callback.IEZIoTResultCallback;
import com.dorrelix.ble.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Set;

public class BleDeviceBound {

    private static final String TAG = "DorreLix_BLE_DeviceBound";

    /**
     * Address that bond-state broadcasts and bonded-list entries are compared against with
     * case-sensitive equals().
     */
    private String mac;
    private Context context;
    /**
     * Callback for the attempt in progress; the receiver and the poller's posted runnables both
     * read and clear it on the main thread.
     */
    private DorreLixBleBondCallback callback;
    /**
     * Null or empty means PIN pairing requests are ignored here.
     */
    private String pinCode;
    public BleDeviceBound(Context context, String mac){
        this.mac = mac;
        this.context = context;
        // The main looper puts the poller's results on the same thread as the receiver, which was
        // registered without a handler.
        mHandler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Each instance registers once, so it needs exactly one destroy() to unregister; a second
        // unregister would throw.
        context.registerReceiver(mStatusReceiver, filter);
    }

    /**
     * At most one poller is tracked; every start path cancels the previous one first.
     */
    private CheckBondStateThread mCheckBondStateThread;

    private Handler mHandler;

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                LogUtil.d(TAG, "receive ACTION_BOND_STATE_CHANGED bondState : " + bondState);
                // Only BOND_NONE reads the reason extra; if that extra is missing, boundFail gets
                // BluetoothDevice.ERROR, and other states leave 0.
                int reason = 0;
                if(bondState == BluetoothDevice.BOND_NONE){
                    reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", BluetoothDevice.ERROR);
                }
                LogUtil.i(TAG, "ACTION_BOND_STATE_CHANGED bondState : " + bondState);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Drops broadcasts for other devices.
                if(device.getAddress() == null || !device.getAddress().equals(mac)){
                    LogUtil.i(TAG, "ACTION_BOND_STATE_CHANGED mac is error");
                    return;
                }
                switch (bondState){
                    case BluetoothDevice.BOND_BONDING:
                        if(callback != null){
                            callback.bounding();
                        }
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if(callback != null){
                            callback.boundSuccess();
                            callback = null;
                        }
                        break;
                    // Covers BOND_NONE and a missing state extra (ERROR); in the latter case the
                    // reason passed is 0.
                    default:
                        if(callback != null){
                            callback.boundFail(reason);
                            callback = null;
                        }
                        break;
                }

                // Polling stops only on BONDING; after BONDED or NONE the poller keeps running
                // until it sees the device bonded, is cancelled or times out, and finds the
                // callback already null.
                if(mCheckBondStateThread != null && bondState == BluetoothDevice.BOND_BONDING){
                    mCheckBondStateThread.cancel();
                    mCheckBondStateThread = null;
                }
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LogUtil.d(TAG, "receive ACTION_ACL_DISCONNECTED");
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtil.d(TAG, "receive bluetoothDevice bond state: " + bluetoothDevice.getBondState());
                if(bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED){// 接受到断开连接，并且当前设备手机认为是已配对的， 可能断开连接，或者连接时异常
                    LogUtil.d(TAG, "接受到断开连接，并且当前设备手机认为是已配对的， 可能断开连接，或者连接时异常");
                }
            }else if(action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
                LogUtil.d(TAG, "[BondBroadcast] ACTION_PAIRING_REQUEST:" + type + "，BluetoothDevice.PAIRING_VARIANT_PIN=0,tempPinCode：" + (TextUtils.isEmpty(pinCode) ? "empty" : "***"));
                // Only the PIN variant is answered; other pairing variants are left untouched.
                if (BluetoothDevice.PAIRING_VARIANT_PIN == type) {
                    if(TextUtils.isEmpty(pinCode)){
                        return;
                    }

                    // Cancels the poller started by startBound so the new one below gets a fresh
                    // 30 s window.
                    if(mCheckBondStateThread != null){
                        mCheckBondStateThread.cancel();
                        mCheckBondStateThread = null;
                    }

                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice btDevice = adapter.getRemoteDevice(mac);
                    // The PIN is encoded with the platform default charset.
                    boolean isSuccess = btDevice.setPin(pinCode.getBytes());
                    LogUtil.d(TAG, "[BondBroadcast] set pin result:" + isSuccess);
                    if(!isSuccess) {
                        if(callback != null){
                            callback.boundFail(700036);
                            callback = null;
                        }
                    }else{
                        LogUtil.d(TAG, "主动查询配对状态");
                        // Pairing requests are ordered broadcasts, so aborting stops later
                        // receivers from also handling this one.
                        abortBroadcast();
                        mCheckBondStateThread = new CheckBondStateThread();
                        mCheckBondStateThread.start();
                    }
                }
            }
        }
    };

    /**
     * The callback is stored before any check, so a failure from startBound and later broadcasts
     * reach the same listener.
     */
    public void createBound(String pinCode, DorreLixBleDevice dorreLixBleDevice, DorreLixBleBondCallback dorreLixBleBondCallback){
        this.pinCode = pinCode;
        this.callback = dorreLixBleBondCallback;
        if(isLocalBound()){
            // 本地已经配对，看下远端是否 配对
            LogUtil.d(TAG, "createBond local is bind ");
            // Asynchronous; until it answers, only bond broadcasts for this mac can use the stored
            // callback.
            dorreLixBleDevice.isRemoteBound(new IEZIoTResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    LogUtil.d(TAG, "createBond remote bind state : " + integer);
                    // A reply of 1 means the device's side is bonded too, and no new bond is
                    // attempted; any other value leads to startBound.
                    if(integer == 1){
                        callback.isBounded();
                    }else {
                        startBound(dorreLixBleBondCallback);
                    }
                }

                @Override
                public void onError(int errorCode, @Nullable String errorDesc) {
                    // An error is treated like "not bonded"; because the device is locally bonded
                    // here, startBound will normally see BOND_BONDED and report 700030.
                    startBound(dorreLixBleBondCallback);
                }
            });
        }else {
            startBound(dorreLixBleBondCallback);
        }
    }

    /**
     * With no PIN, PIN pairing requests fall through to whatever else handles them.
     */
    public void createBound(DorreLixBleDevice dorreLixBleDevice, DorreLixBleBondCallback dorreLixBleBondCallback){
        createBound(null, dorreLixBleDevice, dorreLixBleBondCallback);
    }

    /**
     * 启动配对蓝牙过程，配对结果通过Callback 通知出去
     */
    public boolean startBound(DorreLixBleBondCallback dorreLixBleBondCallback){
        if(TextUtils.isEmpty(mac)){
            LogUtil.w(TAG, "BT address is null, startBound exit");
            // Reports to the argument callback, but the stored field stays set.
            dorreLixBleBondCallback.boundFail(700014);
            return false;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice btDevice = adapter.getRemoteDevice(mac);
        LogUtil.d(TAG, "startBound now state: " + btDevice.getBondState());
        // A bond is started only from BOND_NONE; BONDING or BONDED gives boundFail(700030) and
        // returns false.
        if(btDevice.getBondState() == BluetoothDevice.BOND_NONE){
            boolean bondResult = btDevice.createBond();
            // If createBond returns false, no poller starts and no callback is made here; the
            // caller sees only the false return.
            if(bondResult){
                if(mCheckBondStateThread != null){
                    mCheckBondStateThread.cancel();
                    mCheckBondStateThread = null;
                }

                LogUtil.d(TAG, "机型保护，主动查询配对状态");
                // Polling runs alongside the bond broadcasts as a fallback.
                mCheckBondStateThread = new CheckBondStateThread();
                mCheckBondStateThread.start();

            }
            LogUtil.i(TAG, "startBound result: " + bondResult);
            return bondResult;
        }else{
            dorreLixBleBondCallback.boundFail(700030);
        }
        return false;
    }

    /**
     * 删除配对关系
     */
    public void removeBound(){
        if(TextUtils.isEmpty(mac)){
            LogUtil.w(TAG, "BT address is null, removeBond exit");
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice btDevice = adapter.getRemoteDevice(mac);
        LogUtil.d(TAG, "removeBond now state: " + btDevice.getBondState());
        // Only bonded devices are removed; other states return silently.
        if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED){
            try {
                // removeBond is called by reflection; any failure is logged and swallowed, and
                // nothing is reported to a callback.
                Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
                Boolean removeBondResult = (Boolean) removeBondMethod.invoke(btDevice);
                LogUtil.i(TAG, "removeBond result: " + removeBondResult);
            } catch (Exception e) {
                LogUtil.e(TAG, "removeBond failed: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 查看当前本地设备 是否已经配对
     */
    public boolean isLocalBound(){
        // Linear scan of the system bonded set, matched by exact string equality with mac.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> deviceSet = adapter.getBondedDevices();
        for (BluetoothDevice device : deviceSet) {
            if(mac.equals(device.getAddress())){
                return true;
            }
        }
        return false;
    }

    /**
     * The callback field is not cleared, so a result the poller has already posted can still run
     * after destroy().
     */
    public void destroy(){
        context.unregisterReceiver(mStatusReceiver);
        if(mCheckBondStateThread != null){
            mCheckBondStateThread.cancel();
            mCheckBondStateThread = null;
        }
    }

    // 轮询系统已配对列表，超时则判定配对失败
    class CheckBondStateThread extends Thread{
        /**
         * Written on the main thread and read by the poller, hence volatile.
         */
        private volatile boolean canceled = false;
        /**
         * Milliseconds; with a 1000 ms sleep per loop, that is about 30 checks before 700011.
         */
        private long timeout = 30 * 1000;
        public void run(){
            long beginTime = System.currentTimeMillis();
            LogUtil.d(TAG, "轮询系统配对列表");
            try {
                while (true) {
                    // Timeout is checked before cancellation and the bonded list, so an expired
                    // poller reports 700011 even if it was just cancelled.
                    if ((System.currentTimeMillis() - beginTime) >= timeout) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.boundFail(700011);
                                    callback = null;
                                }
                            }
                        });
                        break;
                    }

                    // Checked once per loop, so cancel() takes effect within about one second.
                    if(canceled){
                        LogUtil.d(TAG, "canceled");
                        break;
                    }
                    boolean isBounded = false;
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    Set<BluetoothDevice> devices = adapter.getBondedDevices();
                    for (BluetoothDevice device : devices) {
                        if (device.getAddress().equals(mac)) {
                            isBounded = true;
                            break;
                        }
                    }
                    // A match posts boundSuccess and ends the loop; without a match the loop
                    // sleeps and tries again.
                    if (isBounded) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d(TAG, "主动查询配对状态， 配对成功");
                                if (callback != null) {
                                    callback.boundSuccess();
                                    callback = null;
                                }
                            }
                        });
                        break;
                    }
                    LogUtil.d(TAG, "未配对成功，继续轮询");
                    try {
                        // An interrupt is only logged and the loop continues; it ends only on
                        // timeout, cancel, success or an exception.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "sleep error", e);
                    }
                }
            }catch (Exception e){
                LogUtil.e(TAG, "loop check err", e);
            }
        }

        public synchronized void start(){
            super.start();
        }

        public synchronized void cancel(){
            // Only sets the flag; the thread ends at its next check, not at once.
            canceled = true;
        }
    }




}
