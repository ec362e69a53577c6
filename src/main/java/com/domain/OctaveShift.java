/*
 * Applies an octave marking to a staff over a tick span, ordered by where the span starts.
 */
package com.domain;

public class OctaveShift implements Comparable<OctaveShift> {
	public Octavation octavation;
	public NoteTimeTick first, last;
	public Staff staff;
	
	public OctaveShift(Octavation octavation, Staff staff) {
		this.octavation = octavation;
		this.staff = staff;
	}
	
	
	/**
	 * The first tick must be set before this shift is added to Staff.octaveShifts, or this throws.
	 */
	public int compareTo(OctaveShift octaveShift) {
		return (int) (first.getStartTick() - octaveShift.first.getStartTick());
	}
}
