// Stand-in for the repackaged javax.sound.midi Instrument (not served): what a Soundbank gives and
// SoftSynthesizer.loadInstrument takes.
package com.albeZa.jp.kshoji.javax.sound.midi;

public abstract class Instrument {
    public abstract Patch getPatch();
}
