package com.dy.imsa.im;

/**
 * 分组列表(SortAdapter)中组的键; 作为 Map 的键, 要实现 equals 和 hashCode.
 */
public interface SortKey {
}
