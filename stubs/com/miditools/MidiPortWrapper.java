// Stand-in for the MIDI helper library's MidiPortWrapper (not served): one port of a MIDI device,
// named by device, port type and port index; equal when all three are.
package com.miditools;

import android.media.midi.MidiDeviceInfo;
import android.os.Bundle;

import java.util.Objects;

/**
 * Identifies one port of a MIDI device by its device info, port type and index. Equality and
 * hashing use all three, and toString labels it from the device's name, or from its manufacturer
 * and product.
 */
public class MidiPortWrapper {
    public static final int TYPE_INPUT = MidiDeviceInfo.PortInfo.TYPE_INPUT;
    public static final int TYPE_OUTPUT = MidiDeviceInfo.PortInfo.TYPE_OUTPUT;

    private final MidiDeviceInfo info;
    private final int type;
    private final int portIndex;

    public MidiPortWrapper(MidiDeviceInfo info, int type, int portIndex) {
        this.info = info;
        this.type = type;
        this.portIndex = portIndex;
    }

    public MidiDeviceInfo getDeviceInfo() {
        return info;
    }

    public int getPortIndex() {
        return portIndex;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MidiPortWrapper)) return false;
        MidiPortWrapper port = (MidiPortWrapper) other;
        return type == port.type && portIndex == port.portIndex && Objects.equals(info, port.info);
    }

    @Override
    public int hashCode() {
        return Objects.hash(info, type, portIndex);
    }

    @Override
    public String toString() {
        if (info == null) return "no device";
        Bundle properties = info.getProperties();
        String name = properties.getString(MidiDeviceInfo.PROPERTY_NAME);
        if (name == null) name = properties.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER) + ", "
                + properties.getString(MidiDeviceInfo.PROPERTY_PRODUCT);
        return name + (type == TYPE_INPUT ? " input " : " output ") + portIndex;
    }
}
