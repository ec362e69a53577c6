/*
 * Ties a Tonality to the first and last NoteTimeTick it spans, ordered by the first tick's start.
 */
package com.domain;

public class TonalityRange implements Comparable<TonalityRange> {
    public Tonality tonality;
    public NoteTimeTick first;
    public NoteTimeTick last;
    public TonalityRange(Tonality tonality) {
        this.tonality = tonality;
    }

    public int compareTo(TonalityRange o) {
        return (int)(first.getStartTick() - o.first.getStartTick());
    }
}
