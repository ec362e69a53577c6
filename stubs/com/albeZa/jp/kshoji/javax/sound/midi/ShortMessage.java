// Stand-in for the repackaged javax.sound.midi ShortMessage (not served): the JDK's ShortMessage,
// reporting bad data with this package's InvalidMidiDataException.
package com.albeZa.jp.kshoji.javax.sound.midi;

public class ShortMessage extends javax.sound.midi.ShortMessage {
    @Override
    public void setMessage(int command, int channel, int data1, int data2) throws InvalidMidiDataException {
        try {
            super.setMessage(command, channel, data1, data2);
        } catch (javax.sound.midi.InvalidMidiDataException e) {
            throw new InvalidMidiDataException(e.getMessage());
        }
    }
}
