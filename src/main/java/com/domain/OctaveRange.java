/*
 * Octave numbers from -1 to 10, with a reverse lookup from int to constant built when the class
 * loads.
 */
package com.domain;

import java.util.HashMap;
import java.util.Map;

public enum OctaveRange {
	ORm1(-1),OR0(0),OR1(1),OR2(2),OR3(3),OR4(4),OR5(5),OR6(6),OR7(7),OR8(8),OR9(9),OR10(10);

	private static final Map<Integer,OctaveRange> int2oct = new HashMap<Integer,OctaveRange>();
	
	static {
		for (OctaveRange octave : values()) {
			int2oct.put(octave.value, octave);
		}
	}
	
	private final int value;
	
	OctaveRange(int value) {
		this.value = value;
	}
	
	/**
	 * For example, 4 returns OR4; values outside -1..10 return null.
	 */
	public static OctaveRange int2OctaveRange(int octave) {
		return int2oct.get(Integer.valueOf(octave));
	}

	public int value() {
		return value;
	}
}
