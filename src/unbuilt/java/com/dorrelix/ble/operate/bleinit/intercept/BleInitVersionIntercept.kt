/*
 * Initialization step that sends the chain's local index data to the device's multi-firmware
 * version update when sub-device OTA is supported. Otherwise it passes straight on to the next
 * step.
 */
package com.dorrelix.ble.operate.bleinit.intercept

import com.dorrelix.ble.device.impl.DorreLixBleDevice
import com.dorrelix.ble.http.core.callback.IResultCallback
import com.dorrelix.ble.model.DorreLixBleDeviceAbility
import com.dorrelix.ble.operate.bleinit.BleInitType
import com.dorrelix.ble.utils.LogUtil

/**
 * 校验版本号
 */
class BleInitVersionIntercept : BleInitIntercept {
    override fun onIntercept(chain: BleInitIntercept.Chain) {
        val dorreLixBleDevice: DorreLixBleDevice = chain.bleDevice
        val dorreLixBleDeviceAbility: DorreLixBleDeviceAbility? = chain.ability
        // This is the same null-ability check as in the profile step, and it uses the same 700022
        // code.
        if (dorreLixBleDeviceAbility == null) {
            chain.interruptException(BleInitType.BLE_INIT_VERSION, 700022, "")
            return
        }
        LogUtil.i("DorreLix_BLE_CONNECT_INIT", "开始设备版本号校验")
        if (dorreLixBleDeviceAbility.isSupportSubDeviceOta()) {
            // chain.localIndexData is the localIndex string that was passed to
            // startBleConnectInit.
            dorreLixBleDevice.updateMultiFirmwareVersion(chain.localIndexData,object : IResultCallback {
                override fun onSuccess() {
                    chain.process(BleInitType.BLE_INIT_VERSION)
                }

                override fun onError(errorCode: Int, errorDesc: String?) {
                    // BLE_INIT_VERSION is one of the types that BleInitRealChain treats as control
                    // init complete. This failure therefore reports controlInitComplete followed
                    // by onError, not controlInitFail.
                    chain.interruptException(
                        BleInitType.BLE_INIT_VERSION, errorCode,
                        "通知设备版本号失败"
                    )
                }
            })
        } else {
            LogUtil.i("DorreLix_BLE_CONNECT_INIT", "不支持子OTA升级，直接下一步")
            chain.process(BleInitType.BLE_INIT_VERSION)
        }
    }

    companion object {
        /**
         * 更新版本号
         */
        const val REQUEST_UPDATE_VERSION_TYPE = 6
    }
}
