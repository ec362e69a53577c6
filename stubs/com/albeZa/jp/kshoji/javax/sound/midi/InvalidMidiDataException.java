// Stand-in for the repackaged javax.sound.midi InvalidMidiDataException (not served). It extends the
// JDK's own so that ShortMessage can hand setMessage on to the JDK.
package com.albeZa.jp.kshoji.javax.sound.midi;

public class InvalidMidiDataException extends javax.sound.midi.InvalidMidiDataException {
    public InvalidMidiDataException(String message) {
        super(message);
    }
}
