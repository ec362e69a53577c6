// Stand-in for the repackaged javax.sound.midi Sequence (not served): only the type that
// spi.MidiFileReader and spi.MidiFileWriter name; nothing uses its members.
package com.albeZa.jp.kshoji.javax.sound.midi;

public class Sequence {
}
