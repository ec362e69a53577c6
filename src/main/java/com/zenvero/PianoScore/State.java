/*
 * Plain enum of three named constants, with no fields or behaviour.
 */
package com.zenvero.PianoScore;

public enum State {
    RUNNING, WAITING, SCROLLING
}
