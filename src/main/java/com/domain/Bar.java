/*
 * Groups a track's note time ticks into a bar. The bar registers itself with its track and finds
 * its own number by position.
 */
package com.domain;

import com.utils.Wrappable;

import java.util.HashSet;
import java.util.Set;

public class Bar extends Wrappable<Bar> implements Comparable<Bar> {
	public TimeSignatureRange timeSignatureRange;
    public Set<NoteTimeTick> noteTimeTicks = new HashSet<NoteTimeTick>();
    public Track track;
    public NoteTimeTick first, last;
    
    public Bar(TimeSignatureRange timeSignatureRange) {
    	this.timeSignatureRange = timeSignatureRange;
    }
    
    /**
     * Adds itself to track.bars, so a bar created here is counted by getBarNumber without a
     * separate registration call.
     */
    public Bar(Track track, NoteTimeTick first, NoteTimeTick last) {
    	this.track = track;
    	this.first = first;
    	this.last = last;
    	this.track.bars.add(this);
    }
    
    /**
     * Returns this bar's position in the iteration order of track.bars, or null when it is absent;
     * track must be set, which the time-signature constructor does not do.
     */
    public synchronized Integer getBarNumber() {
    	int ctr = 0;
    	for (Bar bar : track.bars) {
    		if (bar == this) {
    			return ctr;
    		}
    		ctr++;
    	}
    	return null;
    }
    
	public synchronized void clear() {
		Long firstStartTick = first.getStartTick();
		Long lastStartTick = last.getStartTick();
		// Every tick in the slice between the first and last start ticks has its note groups
		// emptied; the ticks themselves stay.
		for (NoteTimeTick tick : track.noteTimeTicks.sliceByKey(firstStartTick, lastStartTick, true)) {
			tick.clear();
		}
	}
	
	@Override
	public int compareTo(Bar bar) {
		return (int) (first.getStartTick() - bar.first.getStartTick());
	}
}
