/*
 * Lets a tonality report its AccIndex value as an int.
 */
package com.domain;

public interface Tonality {
    int getAccIndex();
}
