package com.dorrelix.ble.model

enum class DorreLixWifiEncryptType(val type: String) {
    NONE("0"), //--  无加密
    WEP("1"), //--  wep协议
    WPA("2"), //--  WPA协议
    WPA2("3"), //--  WPA2协议
    WPAWPA2("4"), //--  WPAWPA2协议
    WPAWPA2ENT("5"), //--  WPAWPA2 Enterprise
    WPA3("6"),  //-- WPA3协议
    WPA2WPA3("7")  //-- WPA2/WPA3协议
}
