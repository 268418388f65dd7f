package com.dorrelix.ble.operate.blefile

/**
 * 返回蓝牙传文件的相关配置
 */
class BleFileStatusResp {
    //是否存在蓝牙文件传输状态
    var isExit = false

    //文件传输版本号
    var version = 0

    //每包数据的最大长度
    var singlePkgMaxSize = 0

    //app发包的间隔时间，如果设备没有下发此值，则时间为0
    var sendPkgInterval = 0
}
