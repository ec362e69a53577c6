/*
 * A pending note release, sent once the playback tick reaches tick. channel holds a track index
 * that sChannel maps to a MIDI channel.
 */
package com.albeZa;

public class TurnOff {
    long tick;
    int pitch;
    byte channel;
    boolean percussion;

    public TurnOff(long tick, int pitch, byte channel, boolean percussion) {
        this.tick = tick;
        this.pitch = pitch;
        this.channel = channel;
        this.percussion = percussion;
    }
}
