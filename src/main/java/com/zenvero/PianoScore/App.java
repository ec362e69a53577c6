package com.zenvero.PianoScore;

import android.app.Application;
import android.content.pm.PackageManager;
import android.media.midi.MidiManager;

import com.miditools.MidiPortWrapper;

/** The start: makes Global, its MIDI receiver and, where the device has MIDI, the keyboard's link before any activity. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Global global = new Global();
        global.initialize(this);
        global.setReceiver(new Global.MyDirectReceiver());
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI))
            new Global.MidiDeviceHandler((MidiManager) getSystemService(MIDI_SERVICE), MidiPortWrapper.TYPE_OUTPUT, global)
                    .getSender().connect(global.getReceiver());
    }
}
