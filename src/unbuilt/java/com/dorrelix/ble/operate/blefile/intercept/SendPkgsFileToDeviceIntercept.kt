/*
 * Sends the transfer's source string to the device as UTF-8 bytes, split into packets, as one step
 * of a file-transfer interceptor chain. The packet size, send interval and version come from the
 * chain's transfer info, and the bytes go to the chain's client. Progress is passed back through
 * chain.process under stage 2, and an error stops the chain through interruptException.
 */
package com.dorrelix.ble.operate.blefile.intercept

import com.dorrelix.ble.callback.DorreLixInternalBleTranFileComplete

class SendPkgsFileToDeviceIntercept : BleFileTranIntercept {
    override fun onIntercept(chain: BleFileTranIntercept.Chain) {
        val bleFileOperate = chain.bleTranFileClient
        val bleFileTranInfo = chain.bleTranFileInfo
        val singlePkgMaxSize = bleFileTranInfo.singlePkgMaxSize
        val sendPkgInterval = bleFileTranInfo.sendPkgInterval
        val source = bleFileTranInfo.source
        val version: Int = bleFileTranInfo.version
        // With a packet size of zero there is nothing to split the bytes by, so the chain is
        // interrupted with 700019 before anything is sent.
        if (singlePkgMaxSize == 0) {
            chain.interruptException(2, 700019, null)
            return
        }
        // source must be non-null here, because the !! throws NullPointerException on null before
        // any packet goes out.
        val bytes: ByteArray = source!!.toByteArray(charset = kotlin.text.Charsets.UTF_8)
        bleFileOperate.sendPkgToDevice(
            version,
            bytes,
            singlePkgMaxSize,
            sendPkgInterval, object : DorreLixInternalBleTranFileComplete {
                override fun onProgressUpdate(percent: Int) {
                    chain.process(2, percent)
                }

                override fun onSuccess() {

                }

                override fun onError(errorCode: Int) {
                    chain.interruptException(2, errorCode, "")
                }
            })
    }
}
