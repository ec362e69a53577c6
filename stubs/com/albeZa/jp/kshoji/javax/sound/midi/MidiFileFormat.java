// Stand-in for the repackaged javax.sound.midi MidiFileFormat (not served): only the type that
// spi.MidiFileReader names; nothing uses its members.
package com.albeZa.jp.kshoji.javax.sound.midi;

public class MidiFileFormat {
}
