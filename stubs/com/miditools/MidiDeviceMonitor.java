// Stand-in for the MIDI helper library's MidiDeviceMonitor (not served): one monitor per
// MidiManager that listens to it once and relays each device change to every registered callback
// on that callback's handler.
package com.miditools;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class MidiDeviceMonitor extends MidiManager.DeviceCallback {
    private static final Map<MidiManager, MidiDeviceMonitor> monitors = new HashMap<>();
    private final Map<MidiManager.DeviceCallback, Handler> callbacks = new HashMap<>();

    private MidiDeviceMonitor(MidiManager manager) {
        manager.registerDeviceCallback(this, null);
    }

    public static synchronized MidiDeviceMonitor getInstance(MidiManager manager) {
        MidiDeviceMonitor monitor = monitors.get(manager);
        if (monitor == null) {
            monitor = new MidiDeviceMonitor(manager);
            monitors.put(manager, monitor);
        }
        return monitor;
    }

    /** The callback hears each later change on handler (directly when handler is null). */
    public synchronized void registerDeviceCallback(MidiManager.DeviceCallback callback, Handler handler) {
        callbacks.put(callback, handler);
    }

    private synchronized void relay(Consumer<MidiManager.DeviceCallback> event) {
        for (Map.Entry<MidiManager.DeviceCallback, Handler> entry : callbacks.entrySet()) {
            MidiManager.DeviceCallback callback = entry.getKey();
            if (entry.getValue() == null) event.accept(callback);
            else entry.getValue().post(() -> event.accept(callback));
        }
    }

    @Override
    public void onDeviceAdded(MidiDeviceInfo device) {
        relay(callback -> callback.onDeviceAdded(device));
    }

    @Override
    public void onDeviceRemoved(MidiDeviceInfo device) {
        relay(callback -> callback.onDeviceRemoved(device));
    }

    @Override
    public void onDeviceStatusChanged(MidiDeviceStatus status) {
        relay(callback -> callback.onDeviceStatusChanged(status));
    }
}
