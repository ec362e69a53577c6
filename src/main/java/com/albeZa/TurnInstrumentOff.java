/*
 * A pending release that also carries a program number besides the TurnOff fields.
 */
package com.albeZa;

public class TurnInstrumentOff extends TurnOff{
    byte program;

    public TurnInstrumentOff(long tick, int pitch, byte channel, boolean percussion, byte program) {
        super(tick, pitch, channel, percussion);
        this.program = program;
    }
}
