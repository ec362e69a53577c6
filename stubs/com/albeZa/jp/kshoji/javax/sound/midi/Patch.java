// Stand-in for the repackaged javax.sound.midi Patch (not served): bank and program of an
// instrument, handed on to the JDK's Patch.
package com.albeZa.jp.kshoji.javax.sound.midi;

public class Patch extends javax.sound.midi.Patch {
    public Patch(int bank, int program) {
        super(bank, program);
    }
}
