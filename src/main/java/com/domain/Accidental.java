/*
 * Maps accidental symbol strings to enum constants through a lookup table filled once when the
 * class loads; unknown symbols fail loudly instead of returning null.
 */
package com.domain;

import java.util.HashMap;
import java.util.Map;

public enum Accidental {
	
	SHARP,DOUBLESHARP,TRIPLESHARP,FLAT,DOUBLEFLAT,TRIPLEFLAT,NATURAL,DOUBLENATURAL,NONE;
	
	private static Map<String,Accidental> string2AccidentalMap = new HashMap<String,Accidental>();
	
	static {
		
		string2AccidentalMap.put("", NONE);
		string2AccidentalMap.put("#", SHARP);
		string2AccidentalMap.put("##", DOUBLESHARP);
		string2AccidentalMap.put("###", TRIPLESHARP);
		string2AccidentalMap.put("b", FLAT);
		string2AccidentalMap.put("bb", DOUBLEFLAT);
		string2AccidentalMap.put("bbb", TRIPLEFLAT);
		string2AccidentalMap.put("n", NATURAL);
		string2AccidentalMap.put("nn", DOUBLENATURAL);
		
	}
	
	/**
	 * Any string not in the table, including null (HashMap looks up a null key without error),
	 * throws a RuntimeException; for example "####" throws, while "bbb" returns TRIPLEFLAT.
	 */
	public static Accidental string2Accidental(String name) {
		Accidental accidental = string2AccidentalMap.get(name);
		if (null == accidental) {
			throw new RuntimeException("Didn't find an Accidental-Enum for " + name);
		}
		return accidental;
	}
}
