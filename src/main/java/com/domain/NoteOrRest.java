/*
 * Shared base for notes and rests that keeps the owning note group; subclasses supply pitch and
 * ordering.
 */
package com.domain;

import com.utils.Wrappable;

public abstract class NoteOrRest extends Wrappable<NoteOrRest> implements Comparable<NoteOrRest> {
	public NoteGroup noteGroup;

	public NoteOrRest(NoteGroup noteGroup) {
		this.noteGroup = noteGroup;
	}
	
	abstract public int getPitch();
}
