/*
 * Tests connect a MidiDispatcher to Global.global's receiver, install a listener that records each
 * message it is handed as an upper-case hex string, send raw bytes, and compare the recorded list.
 * The list belongs to the test instance, and JUnit makes a fresh instance for each test, so each
 * test starts with it empty.
 */
package com.zenvero.PianoScore;

import static org.junit.Assert.assertEquals;

import com.miditools.MidiDispatcher;
import com.miditools.PianoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A keyboard's bytes as App joins them: MIDI dispatcher → Global's MyDirectReceiver → the activity's PianoListener. */
@RunWith(RobolectricTestRunner.class)
public class MidiToolsTest {
    private final List<String> heard = new ArrayList<>();

    private PianoListener recorder() {
        return new PianoListener() {
            public void onSend(byte[] data, int offset, int count, long timestamp) {
                StringBuilder s = new StringBuilder();
                // Only count bytes from offset are read, so each entry is exactly one delivered
                // message.
                for (int i = offset; i < offset + count; i++) s.append(String.format("%02X", data[i]));
                heard.add(s.toString());
            }
            public void deviceConnect() { }
            public void deviceDisconnect() { }
        };
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void receiverSplitsStreamIntoMessages() throws Exception {
        MidiDispatcher dispatcher = new MidiDispatcher();
        dispatcher.getSender().connect(Global.global.getReceiver());
        Global.global.getReceiver().setReceiver(recorder());
        // Eighteen bytes arrive in one call, so the receiver has to cut them into messages itself.
        dispatcher.send(bytes(0x90, 0x3C, 0x40, 0x3E, 0x40, // note on, then one more by running status
                0xF0, 0x7E, 0x01, 0xF7,                          // sysex
                0xC0, 0x05,                                      // program change: one data byte
                0xB0, 0x07, 0xF8, 0x64,                          // clock byte inside a control change
                0xF2, 0x01, 0x02), 0, 18, 0);                    // song position
        // Running status yields "903E40" with the status byte restored. The clock byte F8 comes
        // out on its own, ahead of the control change it interrupted.
        assertEquals(List.of("903C40", "903E40", "F07E01F7", "C005", "F8", "B00764", "F20102"), heard);
    }

    @Test
    public void dispatcherReachesOnlyConnectedReceivers() throws Exception {
        MidiDispatcher dispatcher = new MidiDispatcher();
        // A second receiver writes to the same list, so any message reaching it would appear as a
        // second entry.
        Global.MyDirectReceiver gone = new Global.MyDirectReceiver();
        gone.setReceiver(recorder());
        Global.global.getReceiver().setReceiver(recorder());
        dispatcher.getSender().connect(Global.global.getReceiver());
        dispatcher.getSender().connect(gone);
        dispatcher.getSender().disconnect(gone);
        dispatcher.send(bytes(0x80, 0x3C, 0x00), 0, 3, 0);
        // There is only one entry, so the disconnected receiver heard nothing.
        assertEquals(List.of("803C00"), heard);
    }
}
