// Stand-in for the MIDI helper library's PianoListener (not served): the callback through which
// Global's receiver hands on a keyboard's messages and its connection changes.
package com.miditools;

public interface PianoListener {
    void onSend(byte[] data, int offset, int count, long timestamp);

    void deviceConnect();

    void deviceDisconnect();
}
