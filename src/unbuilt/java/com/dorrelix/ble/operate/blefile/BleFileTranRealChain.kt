/*
 * Runs a BLE file transfer as a chain of interceptors that share one BleTranFileInfo, whose source
 * is set at construction. Each interceptor reads the client and info through this chain's
 * properties. It then calls process to hand control to the next step, or interruptException to
 * stop. Progress, success and errors are forwarded to the completion callback.
 */
package com.dorrelix.ble.operate.blefile

import com.dorrelix.ble.callback.DorreLixInternalBleTranFileComplete
import com.dorrelix.ble.operate.blefile.intercept.BleFileTranIntercept
import com.dorrelix.ble.utils.LogUtil

/**
 * 蓝牙文件传输的责任链设计模式
 */
class BleFileTranRealChain : BleFileTranIntercept.Chain {
    var mBleTranFileInfo: BleTranFileInfo
    private val iBleFileTranRequest: IBleFileTranRequest
    private val dorreLixInternalBleTranFileComplete: DorreLixInternalBleTranFileComplete
    private val bleFileTranIntercepts: List<BleFileTranIntercept>
    /**
     * Position of the interceptor that process runs next; it only grows, so a chain instance is
     * run once.
     */
    var indexInterceptor = 0

    constructor(source: String,iBleFileTranRequest: IBleFileTranRequest,
                dorreLixInternalBleTranFileComplete: DorreLixInternalBleTranFileComplete, bleFileTranIntercepts: List<BleFileTranIntercept>) {
        this.mBleTranFileInfo = BleTranFileInfo()
        this.iBleFileTranRequest = iBleFileTranRequest
        this.dorreLixInternalBleTranFileComplete = dorreLixInternalBleTranFileComplete
        this.bleFileTranIntercepts = bleFileTranIntercepts
        this.mBleTranFileInfo.source = source
    }

    override fun process() {

        LogUtil.d(TAG,"process: indexInterceptor " + indexInterceptor)
        // With an empty list the first call reports success at once. The index advances only after
        // onIntercept returns, so interceptors are expected to call process later, from an async
        // callback.
        if (indexInterceptor < bleFileTranIntercepts.size) {//依次执行每一层拦截器
            val mInterceptor = bleFileTranIntercepts[indexInterceptor]
            mInterceptor.onIntercept(this)
            indexInterceptor++
        } else {
            //当所有都执行完了，我们认为，已经传输完毕
            dorreLixInternalBleTranFileComplete.onSuccess()
        }
    }

    override val bleTranFileClient: IBleFileTranRequest
        get() = iBleFileTranRequest

    override val bleTranFileInfo: BleTranFileInfo
        get() = mBleTranFileInfo

    override fun updateProgress(progress: Int) {
        dorreLixInternalBleTranFileComplete.onProgress(progress)
    }

    /**
     * Reports success with true, while the end-of-list path in process calls onSuccess with no
     * argument.
     */
    override fun onProcessSuccess() {
        dorreLixInternalBleTranFileComplete.onSuccess(true)
    }

    override fun interruptException(
        type: Int,
        code: Int,
        msg: String?
    ) {
        dorreLixInternalBleTranFileComplete.onError(type, code, msg)
    }

    public companion object {
        private const val TAG: String = "DorreLix_BLE_BleFileTranRealChain"
    }
}
