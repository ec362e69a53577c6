/*
 * Abstract provider: subclasses list the device infos they offer and build devices from them,
 * while isDeviceSupported scans that list with equals.
 */
package com.albeZa.jp.kshoji.javax.sound.midi.spi;

import com.albeZa.jp.kshoji.javax.sound.midi.MidiDevice;

public abstract class MidiDeviceProvider {
    public boolean isDeviceSupported(MidiDevice.Info info) {
        for (MidiDevice.Info deviceInfo : getDeviceInfo()) {
            // A null info throws here unless getDeviceInfo returns an empty array.
            if (info.equals(deviceInfo)) {
                return true;
            }
        }
        return false;
    }

    public abstract MidiDevice.Info[] getDeviceInfo();

    public abstract MidiDevice getDevice(MidiDevice.Info info) throws IllegalArgumentException;
}
