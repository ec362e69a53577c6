// Stand-in for the MIDI helper library's MidiDispatcher (not served): a MidiReceiver that passes
// everything it receives to each receiver connected through its sender.
package com.miditools;

import android.media.midi.MidiReceiver;
import android.media.midi.MidiSender;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class MidiDispatcher extends MidiReceiver {
    private final CopyOnWriteArrayList<MidiReceiver> receivers = new CopyOnWriteArrayList<>();

    private final MidiSender sender = new MidiSender() {
        @Override
        public void onConnect(MidiReceiver receiver) {
            receivers.addIfAbsent(receiver);
        }

        @Override
        public void onDisconnect(MidiReceiver receiver) {
            receivers.remove(receiver);
        }
    };

    /** @return the sender whose connect/disconnect add and remove the receivers fed from here */
    public MidiSender getSender() {
        return sender;
    }

    @Override
    public void onSend(byte[] msg, int offset, int count, long timestamp) throws IOException {
        for (MidiReceiver receiver : receivers) receiver.send(msg, offset, count, timestamp);
    }
}
