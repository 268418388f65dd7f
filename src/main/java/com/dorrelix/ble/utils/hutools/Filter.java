/*
 * Single-method functional interface that decides whether one element is accepted.
 */
package com.dorrelix.ble.utils.hutools;

/**
 * 过滤器接口<br>
 * 用于过滤指定类型的元素
 *
 */
@FunctionalInterface
public interface Filter<T> {
    boolean accept(T t);
}
