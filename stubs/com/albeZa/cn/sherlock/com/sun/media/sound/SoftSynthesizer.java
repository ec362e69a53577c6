// Stand-in for the repackaged Gervill SoftSynthesizer (not served): hands on to the JDK's
// com.sun.media.sound.SoftSynthesizer. With no sound device it renders into a stream that the
// Loudspeaker stand-in plays. Like the JDK's, it starts with the JDK's default soundbank loaded.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import com.albeZa.jp.kshoji.javax.sound.midi.Instrument;
import com.albeZa.jp.kshoji.javax.sound.midi.MidiUnavailableException;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.Receiver;

public class SoftSynthesizer {
    private final com.sun.media.sound.SoftSynthesizer synth = new com.sun.media.sound.SoftSynthesizer();
    private Receiver receiver;

    /** Opening an open synthesizer does nothing. */
    public void open() throws MidiUnavailableException {
        if (synth.isOpen()) return;
        try {
            Loudspeaker.play(synth.openStream(Loudspeaker.FORMAT, null), synth.getLatency());
        } catch (javax.sound.midi.MidiUnavailableException e) {
            throw new MidiUnavailableException(e.getMessage());
        }
    }

    public boolean loadInstrument(Instrument instrument) {
        return synth.loadInstrument(((ModelInstrument) instrument).instrument);
    }

    public MidiChannel[] getChannels() {
        return synth.getChannels();
    }

    /** One receiver for all messages: the JDK keeps every receiver it hands out. */
    public Receiver getReceiver() throws MidiUnavailableException {
        try {
            if (receiver == null) receiver = synth.getReceiver();
            return receiver;
        } catch (javax.sound.midi.MidiUnavailableException e) {
            throw new MidiUnavailableException(e.getMessage());
        }
    }

    /** In microseconds, as the synthesizer it stands for reports it. */
    public long getLatency() {
        return synth.getLatency();
    }
}
