/*
 * Maps note durations to their denominators (WHOLE is 1, QUARTER is 4) and back.
 */
package com.domain;

import java.util.HashMap;
import java.util.Map;

public enum NoteType {
	WHOLE(1),
	HALF(2),
	QUARTER(4),
	EIGHTH(8),
	NL16(16),
	NL32(32),
	NL64(64),
	NL128(128),
	NL256(256);
	
	private static Map<Integer,NoteType> int2NoteTypeMap = new HashMap<Integer,NoteType>();
	
	static {
		for (NoteType noteType : values()) {
			int2NoteTypeMap.put(noteType.value, noteType);
		}
	}
	
	private int value;
	
	NoteType(int value) {
		this.value = value;
	}
	
	public int value() {
		return value;
	}
	
	/**
	 * Returns null for a number with no constant, such as 3.
	 */
	public static NoteType toNoteType(int value) {
		return int2NoteTypeMap.get(value);
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text; "16" returns NL16.
	 */
	public static NoteType toNoteType(String numberAsString) {
		return int2NoteTypeMap.get(Integer.parseInt(numberAsString));
	}

}
