/*
 * Orders NTole spans by the start tick of their first note group.
 */
package com.domain;

public class NTole implements Comparable<NTole> {
	public int normalNotes, actualNotes;
	public NoteGroup first, last;
	
	public int compareTo(NTole tole) {
		return (int) (first.noteTimeTick.getStartTick() - tole.first.noteTimeTick.getStartTick());
	}
}
