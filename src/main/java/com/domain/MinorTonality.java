/*
 * Gives each minor key a signed index from -7 to 7 and looks keys up by that index through a map
 * built when the class loads.
 */
package com.domain;

import java.util.HashMap;
import java.util.Map;

public enum MinorTonality implements Tonality {
	Aminor(0), Eminor(1), Bminor(2), Fisminor(3), Cisminor(4), Gisminor(5), Disminor(6), Aisminor(7), Dminor(-1), Gminor(-2), Cminor(-3), Fminor(-4), Bbminor(-5), Esminor(-6), Asminor(-7);

	private static Map<Integer,MinorTonality> int2ton = new HashMap<Integer,MinorTonality>();
	private int accIndex;
	
	static {
		// Every constant has a distinct index, so no entry overwrites another.
		for (MinorTonality tonality : values()) {
			int2ton.put(tonality.accIndex, tonality);
		}
	}
	
	MinorTonality(int accIndex) {
		this.accIndex = accIndex;
	}

	/**
	 * For example, 0 returns Aminor and -1 returns Dminor; any index outside -7..7 returns null.
	 */
	public static MinorTonality int2tonality(int index) {
		return int2ton.get(Integer.valueOf(index));
	}

	@Override
	public int getAccIndex() {
		return accIndex;
	}
	
}
