/*
 * A rest in a note group, with pitch 0.
 */
package com.domain;

public class Rest extends NoteOrRest {
	
	public Rest(NoteGroup noteGroup) {
		super(noteGroup);
	}

	@Override
	public int compareTo(NoteOrRest noteOrRest) {
		// Compares as equal only to itself and throws for any other element, so a group's sorted
		// set can hold exactly one rest and no notes.
		if (noteOrRest instanceof Rest && noteOrRest == this) {
			return 0;
		} else {
			throw new RuntimeException("In a note group there are either no rests or only one rest");
		}
	}

	@Override
	public int getPitch() {
		return 0;
	}
}
