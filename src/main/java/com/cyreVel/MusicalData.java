/*
 * Declares an empty MusicalData class with no fields or methods.
 */
package com.cyreVel;

public class MusicalData {
}
