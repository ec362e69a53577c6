/*
 * Declares RawNote as an empty interface without any methods.
 */
package com.cyreVel;

public interface RawNote {
}
