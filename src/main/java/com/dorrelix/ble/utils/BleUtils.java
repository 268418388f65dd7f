/*
 * Formats bytes as uppercase hex for log lines, two digits per byte: {0x0A, (byte) 0xFF} gives
 * "0AFF", and null gives an empty string.
 */
package com.dorrelix.ble.utils;

/**
 * 蓝牙数据工具
 */
public class BleUtils {

    /**
     * 字节数组转大写十六进制字符串
     */
    public static String convert16Binarys(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
