// Stand-in for the repackaged javax.sound.midi MidiDevice (not served): only the types that
// spi.MidiDeviceProvider names; nothing uses their members.
package com.albeZa.jp.kshoji.javax.sound.midi;

public interface MidiDevice {
    class Info {
    }
}
