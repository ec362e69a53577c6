/*
 * Contract for objects whose Long key can be read and replaced.
 */
package com.utils;

public interface HasCoKey {
    Long getKey();

    void setKey(Long key);
}
