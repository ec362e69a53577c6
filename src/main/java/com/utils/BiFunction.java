/*
 * Two-argument function interface; CoIndexList.wrapInto uses it to build wrappers.
 */
package com.utils;

public interface BiFunction<I1, I2, R> {
    R apply(I1 i1, I2 i2);
}
