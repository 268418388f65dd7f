/*
 * Acts as one step of a chained BLE auth flow: it reads the server-issued device id and cipher
 * from the shared auth info and sends them to the device through the chain's client. On success it
 * records the elapsed time and advances the chain; missing fields or a send error stop the chain
 * with step number 5.
 */
package com.dorrelix.ble.operate.bleauth.intercept

import com.dorrelix.ble.http.core.callback.IResultCallback
import com.dorrelix.ble.operate.bleauth.DorreLixBleAuthInfo
import com.dorrelix.ble.operate.bleauth.IBleAuthRequest
import com.dorrelix.ble.utils.LogUtil

class SendSecretToDeviceIntercept : BleAuthInterceptor {
    private val TAG = "DorreLix_BLE_SendSecretToDeviceInter"
    override fun onIntercept(chain: BleAuthInterceptor.Chain) {
        LogUtil.d(TAG, "onIntercept: " + 5)
        val bleAuthClient = chain.getBleAuthClient()
        val bleAuthInfo = chain.getBleAuthInfo()
        val serDeviceId = bleAuthInfo.getSerDeviceId()
        val serSecret = bleAuthInfo.getSerCipher()
        val devName = bleAuthInfo.getDevName()
        val random = bleAuthInfo.getRandom()
        // devName and random are only checked, not sent, yet a null in any of the four ends the
        // step with code 700006 and no message.
        if (serSecret == null || serDeviceId == null || devName == null || random == null) {
            chain.interruptException(5, 700006, null)
            return
        }
        val startTime = System.currentTimeMillis()
        bleAuthClient.sendAuthSecretToDevice(serSecret, serDeviceId, object : IResultCallback {
            override fun onSuccess() {
                // cdt is the send duration in milliseconds, e.g. a start at 1000 and a success at
                // 1250 store 250.
                val cdt = System.currentTimeMillis() - startTime
                bleAuthInfo.setCdt(cdt)
                LogUtil.i("startAuth", "设备端->发送秘钥给设备 ： $cdt")
                chain.process()
            }

            override fun onError(code: Int, message: String?) {
                // The device's own code and message are passed on unchanged, still tagged as step
                // 5.
                chain.interruptException(5, code, message)
            }
        })
    }
}
