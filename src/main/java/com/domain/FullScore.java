/*
 * Top-level container holding the musical data, the list of tracks and the tempo ranges.
 */
package com.domain;

import com.cyreVel.MusicalData;
import com.utils.Wrappable;

import java.util.ArrayList;

public class FullScore extends Wrappable<FullScore> {
	public MusicalData musicalData;
	public ArrayList<Track> tracks = new ArrayList<Track>();
	public ArrayList<BPMFunctionRange> bpmFunctionRanges = new ArrayList<BPMFunctionRange>();
}
