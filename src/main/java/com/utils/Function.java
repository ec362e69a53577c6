package com.utils;

/**
 * Own one-argument function type, independent of java.util.function.
 */
public interface Function<I, R> {
    R apply(I i);
}
