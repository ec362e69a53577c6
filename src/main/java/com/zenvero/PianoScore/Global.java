/*
 * Holds app-wide state in a ViewModel: a soundbank loaded from the assets, a subscription flag
 * kept by the Play Billing client, and the MIDI input path from an attached device to a
 * PianoListener. initialize must run first, since it publishes this instance through the static
 * global field, loads the soundbank and connects billing. Known subscriptions and later purchase
 * updates both pass through handlePurchase, which sets subscribed and notifies the AboListener.
 * MidiDeviceHandler opens device ports as they appear and reports connection changes to the
 * owner's receiver, so setReceiver must be called first. MyDirectReceiver splits raw bytes into
 * whole MIDI messages for the PianoListener.
 */
package com.zenvero.PianoScore;

import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.media.midi.MidiSender;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.miditools.MidiConstants;
import com.miditools.MidiDeviceMonitor;
import com.miditools.MidiDispatcher;
import com.miditools.MidiPortWrapper;
import com.miditools.PianoListener;
import com.albeZa.cn.sherlock.com.sun.media.sound.SF2Soundbank;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class Global extends ViewModel implements PurchasesUpdatedListener {
    /**
     * Set by initialize; it stays null until then, so static callers depend on initialize having
     * run.
     */
    public static Global global;
    /**
     * Set only to true, in handlePurchase; nothing in this class resets it.
     */
    public boolean subscribed;
    public SF2Soundbank soundBank;
    public static int PPQN=4096;
    BillingClient bc;

    /**
     * Acknowledgement results are received but not inspected.
     */
    private AcknowledgePurchaseResponseListener apl = result -> {};
    void initialize(Context context) {
        global=this;
        Objects.requireNonNull(context).getSharedPreferences("Config",0);
        try {
            // If the asset cannot be opened, the stack trace is printed, soundBank stays null, and
            // billing setup still continues.
            soundBank = new SF2Soundbank(context.getAssets().open("SF.sf2"));
        } catch (IOException e) {e.printStackTrace();}
        // Registering this as the listener routes later purchase results to onPurchasesUpdated.
        bc = BillingClient.newBuilder(Objects.requireNonNull(context))
                .enablePendingPurchases()
                .setListener(this)
                .build(); bc.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Existing subscriptions are queried only after a successful setup; on any other
                // code, subscribed keeps its current value.
                if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult querySubscriptions = bc.queryPurchases("subs");
                    List<Purchase> purchases = querySubscriptions.getPurchasesList();
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() { }
        });
    }
    private AboListener aboListener;
    public void setAboListener(AboListener al) {aboListener = al;}
    private MyDirectReceiver receiver;
    public MyDirectReceiver getReceiver(){return receiver;}
    /**
     * Written by MidiDeviceHandler when ports open, fail or close.
     */
    private boolean midiConnection;
    boolean getMidiState(){return midiConnection;}
    public void setReceiver(MyDirectReceiver r){receiver = r;}
    private void setMidiState(boolean state){midiConnection = state;}
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        // Other response codes, such as a cancelled purchase, are ignored, and the listener is not
        // called.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase);
            }
            // Called once, after every purchase in the list has been handled.
            aboListener.onPurchasesUpdated();
        }
    }

    private void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();

        // Pending or other states are skipped, so only completed purchases count as a
        // subscription.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            subscribed = true;
            if (aboListener != null) aboListener.onAboAcquired();
            // Each purchase is acknowledged once, when the store reports it as not yet
            // acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                bc.acknowledgePurchase(params, apl);}}}

    /**
     * Watches MIDI devices and keeps one device port open, connected to mDispatcher, updating the
     * owner's connection state as ports open and close.
     */
    static class MidiDeviceHandler extends MidiManager.DeviceCallback {
        MidiManager mMidiManager;
        private MidiPortWrapper activeDevice;
        private Global owner;
        private MidiDispatcher mDispatcher;
        private MidiDevice mOpenDevice;
        private MidiOutputPort mOutputPort;
        /**
         * Chooses whether a device's input or output port count decides how many ports are
         * iterated.
         */
        private int mType;

        MidiDeviceHandler(MidiManager midiManager, int type, Global _owner) {
            mDispatcher = new MidiDispatcher();
            mMidiManager = midiManager;
            mType = type;
            owner = _owner;
            // Device callbacks are delivered on the main thread.
            MidiDeviceMonitor.getInstance(mMidiManager).registerDeviceCallback(this,
                    new Handler(Looper.getMainLooper()));
            // Devices already present are treated as newly added, so their ports are opened at
            // construction.
            for (MidiDeviceInfo device : mMidiManager.getDevices()) onDeviceAdded(device);
            // The state is set as soon as any device exists, before the asynchronous open has
            // finished.
            if (mMidiManager.getDevices().length > 0) owner.setMidiState(true);}

        private int getInfoPortCount(MidiDeviceInfo deviceInfo) {
            return (mType == MidiPortWrapper.TYPE_INPUT)
                    ? deviceInfo.getInputPortCount() : deviceInfo.getOutputPortCount();}

        @Override
        public void onDeviceAdded(MidiDeviceInfo deviceInfo) {
            int numPorts = getInfoPortCount(deviceInfo);
            for (int i = 0; i < numPorts; i++) {
               // Each port replaces activeDevice, and each onPortSelected closes the previous
               // port, so the last port opened is the one that stays.
               activeDevice = new MidiPortWrapper(deviceInfo, mType, i);
               onPortSelected(activeDevice);
               Log.i("MIDI", activeDevice + " was added to " + this);}}

        @Override
        public void onDeviceRemoved(MidiDeviceInfo deviceInfo) {
            int numPorts = getInfoPortCount(deviceInfo);
            for (int i = 0; i < numPorts; i++) {
                MidiPortWrapper wrapper = new MidiPortWrapper(deviceInfo, mType, i);
                // Only a removed port equal to activeDevice closes the connection; other devices
                // are only logged.
                if (wrapper.equals(activeDevice)) closePort();
                Log.i("MIDI", wrapper + " was removed");}}

        /**
         * Opens the given port and connects it to the dispatcher.
         */
        private void onPortSelected(final MidiPortWrapper wrapper) {
            closePort();
            final MidiDeviceInfo deviceInfo = wrapper.getDeviceInfo();
            if (deviceInfo != null) {
                // Opening is asynchronous; the listener below runs later with the device, or with
                // null on failure.
                mMidiManager.openDevice(deviceInfo, new MidiManager.OnDeviceOpenedListener() {
                    @Override
                    public void onDeviceOpened(MidiDevice device) {
                        // A failed open reports a disconnect to the owner's receiver, which must
                        // already be set.
                        if (device == null) {
                            owner.receiver.dDisconnect();
                            owner.setMidiState(false);
                            Log.e("MIDI", "could not open " + deviceInfo);
                        } else {
                            // A device opened before, such as for another port, is closed first.
                            closePort();
                            mOpenDevice = device;
                            // The port index comes from the wrapper, so each wrapper selects one
                            // port of the device.
                            mOutputPort = mOpenDevice.openOutputPort(wrapper.getPortIndex());
                            if (mOutputPort == null) {
                                Log.e("MIDI", "could not open output port for " + deviceInfo);
                                closePort();
                                return;}
                            // From here, bytes the device sends flow into the dispatcher, and the
                            // listener is told a device connected.
                            mOutputPort.connect(mDispatcher);
                            owner.receiver.dConnect();
                            owner.setMidiState(true);}}}, null);}}

        /**
         * Close the MIDI connection to the selected device.
         */
        private void closePort() {
            // The disconnect callback runs only when an output port was open; if closing the
            // device throws, mOpenDevice stays set and the error is logged.
            try {
                if (mOutputPort != null) {
                    mOutputPort.disconnect(mDispatcher);
                    owner.receiver.dDisconnect();
                    owner.setMidiState(false);}
                mOutputPort = null;
                if (mOpenDevice != null) mOpenDevice.close();
                mOpenDevice = null;
            } catch (IOException e) {Log.e("MIDI", "cleanup failed", e);}}

        /**
         * @return MidiSender to send MIDI to the selected output port
         */
        MidiSender getSender() {
            // Gives access to the dispatcher that the open output port feeds.
            return mDispatcher.getSender();
        }

        /**
         * Input ports of other devices that status updates report as open; an entry is removed
         * once its port is reported closed.
         */
        HashSet<MidiPortWrapper> mBusyPorts = new HashSet<>();

        @Override
        public void onDeviceStatusChanged(MidiDeviceStatus status) {
            // Only handlers of input type track busy ports; other types ignore status changes.
            if (mType == MidiPortWrapper.TYPE_INPUT) {
                MidiDeviceInfo deviceInfo = status.getDeviceInfo();
                Log.i("MIDI", "MidiPortSelector.onDeviceStatusChanged status = "
                        + status + ", mType = " + mType + ", info = " + deviceInfo);
                int numPorts = deviceInfo.getInputPortCount();
                // Track input ports of other devices that are currently open.
                for (int i = 0; i < numPorts; i++) {
                    MidiPortWrapper candidate = new MidiPortWrapper(deviceInfo, mType, i);
                    if (!candidate.equals(activeDevice)) {
                        if (status.isInputPortOpen(i)) {
                            if (!mBusyPorts.contains(candidate)) mBusyPorts.add(candidate);
                        } else mBusyPorts.remove(candidate);
                    }
                }
            }
        }
    }
    /**
     * Reassembles a byte stream into complete messages. For Note On 0x90 0x3C 0x64, 0x90 sets
     * running status with 2 bytes needed, the data bytes fill mBuffer[1..2], and all 3 bytes are
     * forwarded together.
     */
    static class MyDirectReceiver extends MidiReceiver {
        private PianoListener mReceiver;

        public void setReceiver(PianoListener _receiver) {
            mReceiver = _receiver;
        }

        /**
         * Requires setReceiver to have been called; mReceiver is dereferenced directly.
         */
        void dConnect() {
            mReceiver.deviceConnect();
        }

        void dDisconnect() {
            mReceiver.deviceDisconnect();
        }

        /**
         * Holds a status byte plus up to two data bytes; mCount is the next free index.
         */
        private byte[] mBuffer = new byte[3];
        private byte mRunningStatus;
        private int mCount;
        private int mNeeded;
        private boolean mInSysEx;

        @Override
        public void onSend(byte[] msg, int offset, int count, long timestamp) {
            if (mReceiver != null) {
                // A sysex still open from the previous call continues at the start of this buffer.
                int sysExStartOffset = (mInSysEx ? offset : -1);
                for (int i = 0; i < count; ++i) {
                    byte b = msg[offset];
                    int bi = b & 0xFF;
                    if (bi >= 0x80) {
                        if (bi < 0xf0) { //channel message
                            // Kept as the running status, so later data bytes without a status
                            // reuse it.
                            mRunningStatus = b;
                            mCount = 1;
                            mNeeded = MidiConstants.getBytesPerMessage(b) - 1;
                        } else if (bi < 0xf8) { //system common
                            if (bi == 0xf0) { //system exclusive
                                mInSysEx = true;
                                sysExStartOffset = offset;
                            } else if (bi == 0xf7) {
                                if (mInSysEx) {
                                    //send sysex
                                    mReceiver.onSend(msg, sysExStartOffset, offset - sysExStartOffset + 1, timestamp);
                                    // An F7 outside a sysex is dropped.
                                    sysExStartOffset = -1;
                                    mInSysEx = false;
                                }
                            } else { //system common or undefined
                                mBuffer[0] = b;
                                // Clearing running status keeps a channel status from being reused
                                // for the data bytes that follow.
                                mRunningStatus = 0;
                                mCount = 1;
                                mNeeded = MidiConstants.getBytesPerMessage(b) - 1;
                            }
                        } else { //realtime message
                            // A real-time byte inside a sysex splits it: the part before is sent
                            // now, and the rest resumes after this byte.
                            if(mInSysEx) {
                                // send out the sysex before the realtime message
                                mReceiver.onSend(msg, sysExStartOffset, offset - sysExStartOffset,timestamp);
                                sysExStartOffset = offset + 1;
                            }
                            // Sent at once as one byte, without touching running status or a
                            // partly collected message.
                            mReceiver.onSend(msg, offset, 1, timestamp);
                        }
                    } else { // < 0x80
                        // Sysex data bytes are not buffered; they go out later as one range of
                        // msg.
                        if(!mInSysEx) {
                            mBuffer[mCount++] = b;
                            if (--mNeeded == 0) {
                                if (mRunningStatus != 0) mBuffer[0] = mRunningStatus;
                                mReceiver.onSend(mBuffer, 0, mCount, timestamp);
                                // set running
                                mNeeded = MidiConstants.getBytesPerMessage(mBuffer[0]) - 1;
                                mCount = 1;
                            }
                        }
                    }
                    ++offset;}
                // Flushes an unfinished sysex at the end of the buffer; mInSysEx stays true so the
                // next call continues it.
                if((sysExStartOffset >= 0) && (sysExStartOffset < offset))
                    mReceiver.onSend(msg, sysExStartOffset, offset - sysExStartOffset,timestamp);
            }}}

}
