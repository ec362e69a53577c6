/*
 * Zero-argument interface that produces a value of type R.
 */
package com.utils;

public interface Supplier<R> {
    R get();
}
