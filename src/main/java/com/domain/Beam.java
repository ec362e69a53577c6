/*
 * Orders beams by the start tick of their first note group.
 */
package com.domain;

public class Beam implements Comparable<Beam> {
	public NoteGroup first, last;
	
	public int compareTo(Beam beam) {
		return (int) (first.noteTimeTick.getStartTick() - beam.first.noteTimeTick.getStartTick());
	}
}
