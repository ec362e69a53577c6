/*
 * Scopes under which a Wrapper registers itself at its wrapped object.
 */
package com.utils;

public enum WrapperScope {
    PIANO_ROLL, TEXTUAL
}
