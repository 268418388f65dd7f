/*
 * Builds the ordered list of BLE initialization interceptors and starts a new chain over them.
 * startBleConnectInit wraps the caller's index, time zone, device and callback in a
 * BleInitRealChain and calls process(null), which runs the first interceptor. Each interceptor
 * then triggers the next one, in list order: connect, auth, ability, profile, version, school
 * time, bind status and time zone.
 */
package com.dorrelix.ble.operate.bleinit

import com.dorrelix.ble.callback.DorreLixBleInitCallback
import com.dorrelix.ble.device.impl.DorreLixBleDevice
import com.dorrelix.ble.model.DorreLixBleTimeZone
import com.dorrelix.ble.operate.bleinit.intercept.BleInitAuthIntercept
import com.dorrelix.ble.operate.bleinit.intercept.BleInitBindStatusIntercept
import com.dorrelix.ble.operate.bleinit.intercept.BleInitConnectIntercept
import com.dorrelix.ble.operate.bleinit.intercept.BleInitGetAbilityIntercept
import com.dorrelix.ble.operate.bleinit.intercept.BleInitIntercept
import com.dorrelix.ble.operate.bleinit.intercept.BleInitProfileIntercept
import com.dorrelix.ble.operate.bleinit.intercept.BleInitSchoolTimeIntercept
import com.dorrelix.ble.operate.bleinit.intercept.BleInitSetTimeZoneIntercept
import com.dorrelix.ble.operate.bleinit.intercept.BleInitVersionIntercept

class BleInitRequest {
    companion object {
        private const val TAG="DorreLix_BLE_BleAuthRequest"
        /**
         * Returns a new instance on every call, so requests share no state.
         */
        fun createRequest(): BleInitRequest {
            return BleInitRequest()
        }
    }

    /**
     * Creates new interceptor instances on every call, so each chain gets its own set. The ability
     * step must stay ahead of the profile and version steps, because both of them interrupt when
     * chain.ability is still null.
     */
    private fun getRealChainInterceptors(): List<BleInitIntercept> {
        //连接设备
        val bleConnectIntercept = BleInitConnectIntercept()
        //获取认证信息
        val bleAuthIntercept = BleInitAuthIntercept()
        //获取能力集
        val bleGetAbilityIntercept = BleInitGetAbilityIntercept()
        //profile
        val bleInitProfileIntercept= BleInitProfileIntercept()
        //校验版本号
        val bleInitVersionIntercept = BleInitVersionIntercept()
        //初始化学校时间表
        val bleInitSchoolTimeIntercept = BleInitSchoolTimeIntercept()
        //查询绑定关系
        val bleInitBindStatusIntercept = BleInitBindStatusIntercept()
        //设置时区
        val bleInitSetTimeZoneIntercept = BleInitSetTimeZoneIntercept()
        // The add order below is the execution order, and when the last entry finishes the
        // callback gets onComplete.
        val arrayList: MutableList<BleInitIntercept> = ArrayList()
        arrayList.add(bleConnectIntercept)
        arrayList.add(bleAuthIntercept)
        arrayList.add(bleGetAbilityIntercept)
        arrayList.add(bleInitProfileIntercept)
        arrayList.add(bleInitVersionIntercept)
        arrayList.add(bleInitSchoolTimeIntercept)
        arrayList.add(bleInitBindStatusIntercept)
        arrayList.add(bleInitSetTimeZoneIntercept)
        return arrayList
    }

    /**
     * 开始初始化蓝牙
     */
    fun startBleConnectInit(
        localIndex: String,
        dorreLixBleTimeZone: DorreLixBleTimeZone,
        dorreLixBleDevice: DorreLixBleDevice,
        dorreLixBleInitCallback: DorreLixBleInitCallback,
    ) {
        // A new chain for each call keeps its step index and its saved ability and auth data apart
        // from any other run.
        val bleInitRealChain: BleInitRealChain =
            BleInitRealChain(localIndex, dorreLixBleTimeZone,dorreLixBleDevice, getRealChainInterceptors(), dorreLixBleInitCallback)
        // null means no step has finished yet, so no progress is reported and interceptor 0, the
        // connect step, starts.
        bleInitRealChain.process(null)
    }
}
