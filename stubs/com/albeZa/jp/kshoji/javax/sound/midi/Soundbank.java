// Stand-in for the repackaged javax.sound.midi Soundbank (not served).
package com.albeZa.jp.kshoji.javax.sound.midi;

public interface Soundbank {
    /** The bank's instrument with the patch's bank, program and (for a ModelPatch) percussion flag, or null. */
    Instrument getInstrument(Patch patch);
}
