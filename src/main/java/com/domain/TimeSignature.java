/*
 * Holds a time signature's counter and denominator as plain public ints.
 */
package com.domain;

public class TimeSignature {
	public int counter, denominator;
	
	public TimeSignature(int counter, int denominator) {
		this.counter = counter;
		this.denominator = denominator;
	}
}
