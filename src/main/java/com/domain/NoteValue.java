/*
 * Wraps a single int duration. The private constructor makes create the only way to build one.
 */
package com.domain;

import java.util.Arrays;

public class NoteValue {

	private int value;
	
	private NoteValue(int value) {
		this.value = value;
	}
	
	static NoteValue create(int counter, int denominator, NoteType quantum) {
		
		Object[] list = Arrays.asList(NoteType.values()).stream().map(n -> n.value()).toArray();
		// length of one quarter-based unit expressed in quanta
		int duration = 4*denominator / quantum.value();
		// With denominator 4 and a QUARTER quantum, duration is 4, and a counter of 10 reduces to
		// 6 and then 2.
		while (duration > 0 && counter > duration) {
			counter -= duration;
		}
		
		return new NoteValue(0);
	}
}
