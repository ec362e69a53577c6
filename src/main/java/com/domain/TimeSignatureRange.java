package com.domain;

public class TimeSignatureRange implements Comparable<TimeSignatureRange> {
    public Bar first;
    public Bar last;
    public TimeSignature timeSignature;
    public TimeSignatureRange(TimeSignature timeSignature) {
        this.timeSignature = timeSignature;
    }
    // ordered by the start tick of the first note of the first bar
    public int compareTo(TimeSignatureRange o) {
        // TreeSet orders by this, so two ranges starting at the same tick count as one.
        return (int) (first.first.getStartTick() - o.first.first.getStartTick());
    }
}
