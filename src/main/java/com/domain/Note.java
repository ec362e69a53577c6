/*
 * A pitched note in a note group. It keeps its spelling, its octave and links to the notes tied
 * before and after it. Its ordering sorts a group's notes by pitch and rejects rests.
 */
package com.domain;

import com.cyreVel.RawNote;

public class Note extends NoteOrRest {
	public NoteName name;
	public OctaveRange octaveRange;
	RawNote rawNote;
	public int pitch;
	public Accidental accidental;
	public Note nextTied;
	public Note previousTied;
	boolean isRest;
	  
	
	public Note(NoteGroup noteGroup, int pitch, NoteName name, OctaveRange octaveRange, Accidental accidental) {
		this(noteGroup, pitch, name, octaveRange, accidental, null);
	}
	
	public Note(NoteGroup noteGroup, int pitch, NoteName name, OctaveRange octaveRange, Accidental accidental, RawNote rawNote) {
		super(noteGroup);
		this.pitch = pitch;
		this.name = name;
		this.octaveRange = octaveRange ;
		this.accidental = accidental;
		this.rawNote = rawNote;
	}
	
	public NoteOrRest getNextTied() {
		return nextTied;
	}

	public void  setNextTied(Note nextTied) {
		this.nextTied = nextTied;
	}

	public NoteOrRest getPreviousTied() {
		return previousTied;
	}

	public void  setPreviousTied(Note previousTied) {
		this.previousTied = previousTied;
	}

	/**
	 * True only at the head of a tie chain: nothing is tied before this note but something is tied
	 * after it.
	 */
	boolean tieStartsHere() {
		return null == previousTied && null != nextTied;
	}
	
	/**
	 * True only at the tail of a tie chain: something is tied before this note and nothing after
	 * it.
	 */
	boolean tieEndsHere() {
		return null != previousTied && null == nextTied;
	}

	@Override
	public int getPitch() {
		return pitch;
	}
	
	@Override
	public int compareTo(NoteOrRest noteOrRest) {
		if (noteOrRest instanceof Rest) {
			throw new RuntimeException("In a note group with notes no rest is allowed!");
		}
		// Sorts by descending pitch. With this note at 60 and the other at 64, the result is 4, so
		// this note sorts after the higher one. Two notes with equal pitch compare as 0, so a
		// TreeSet keeps only one of them.
		return noteOrRest.getPitch() - getPitch();
	}


	/**
	 * Small demo: builds a note without a group and prints it along with a parsed accidental.
	 */
	public static void main(String[] args) {
		OctaveRange oct = OctaveRange.ORm1;
		oct.value();
		Note note = new Note(null, 69, NoteName.D,OctaveRange.OR4,null);
		System.out.println("note.name=" + note.name + " acc=" + note.accidental);
		Accidental acc = Accidental.string2Accidental("bbb");
		System.out.println("xxx=" + acc);
	}
}
