// Stand-in for the repackaged javax.sound.midi MidiUnavailableException (not served).
package com.albeZa.jp.kshoji.javax.sound.midi;

public class MidiUnavailableException extends Exception {
    public MidiUnavailableException(String message) {
        super(message);
    }
}
