/*
 * Octave transposition markings with a signed octave count and a printable label for each of the
 * four constants.
 */
package com.domain;

import java.util.HashMap;
import java.util.Map;

public enum Octavation {
	O8va(1),O8vb(-1),O15ma(2), O15mb(-2);
	
	private static Map<Octavation,String> strings = new HashMap<Octavation,String>();
	private int index;  
	
	static {
		strings.put(O8va, "8va");
		strings.put(O8vb, "8vb");
		strings.put(O15ma, "15ma");
		strings.put(O15mb, "15mb");
	}
	
	/**
	 * Every constant has a label, for example O15mb gives "15mb"; a null argument returns null.
	 */
	public static String getString(Octavation octavation) {
		return strings.get(octavation);
	}
	
	Octavation(int index) {
		this.index = index;
	}

	public int value() {
		return index;
	}

}
