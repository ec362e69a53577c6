// Stand-in for the MIDI helper library's MidiConstants (not served): message lengths by status byte.
package com.miditools;

public class MidiConstants {
    /**
     * Length in bytes, status byte included, of the MIDI message that starts with the given status
     * byte. A data byte (below 0x80) starts no message and gives 0. A system exclusive (0xF0) has
     * no fixed length: it gives 1, the status byte alone, as do its end (0xF7) and every realtime byte.
     */
    public static int getBytesPerMessage(byte status) {
        int s = status & 0xFF;
        if (s < 0x80) return 0;
        if (s < 0xF0) return (s & 0xE0) == 0xC0 ? 2 : 3; // program change and channel pressure carry one data byte
        switch (s) {
            case 0xF1: // MIDI time code quarter frame
            case 0xF3: // song select
                return 2;
            case 0xF2: // song position pointer
                return 3;
            default: // sysex start/end, tune request, undefined, realtime
                return 1;
        }
    }
}
