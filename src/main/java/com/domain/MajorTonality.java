/*
 * Gives each major key a signed index from -7 to 7 and looks keys up by that index through a map
 * built when the class loads.
 */
package com.domain;

import java.util.HashMap;
import java.util.Map;

public enum MajorTonality implements Tonality {
	Cmajor(0), Gmajor(1), Dmajor(2), Amajor(3), Emajor(4), Bmajor(5), Fismajor(6), Cismajor(7), Fmajor(-1), Bbmajor(-2), Esmajor(-3), Asmajor(-4), Desmajor(-5), Gesmajor(-6), Cesmajor(-7); 
	
	private static Map<Integer,MajorTonality> int2ton = new HashMap<Integer,MajorTonality>();
	private int accIndex;
	
	static {
		// Every constant has a distinct index, so no entry overwrites another.
		for (MajorTonality tonality : values()) {
			int2ton.put(tonality.accIndex, tonality);
		}
	}
	
	MajorTonality(int accIndex) {
		this.accIndex = accIndex;
	}


	/**
	 * For example, 2 returns Dmajor and -3 returns Esmajor; any index outside -7..7 returns null.
	 */
	public static MajorTonality int2tonality(int index) {
		return int2ton.get(Integer.valueOf(index));
	}

	@Override
	public int getAccIndex() {
		return accIndex;
	}
}
