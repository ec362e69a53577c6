/*
 * Applies a clef to a staff over a tick span, ordered by where the span starts.
 */
package com.domain;

public class ClefRange implements Comparable<ClefRange> {
	public Clef clef;
	public NoteTimeTick first, last;
	public Staff staff;
	
	public ClefRange(Staff staff, Clef clef) {
		this.staff = staff;
		this.clef = clef;
	}
	
	/**
	 * The first tick must be set before this range is added to a sorted set such as
	 * Staff.clefRanges, or this throws.
	 */
	public int compareTo(ClefRange clefRange) {
		return (int) (first.getStartTick() - clefRange.first.getStartTick());
	}
}
