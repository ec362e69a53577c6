/*
 * Holds one track's mute state as a map from each of its staffs to a flag, which the playback loop
 * checks before starting each note. muteTrack also silences the track's channel so sounding notes
 * stop. unMuteTrack only clears the flags, so sound resumes with the next notes reached.
 */
package com.albeZa;

import com.domain.Staff;
import com.domain.Track;
import com.albeZa.cn.sherlock.com.sun.media.sound.SoftSynthesizer;

import java.util.HashMap;
import java.util.Map;

public class TrackInfo {
    private Track track;
    private int id;
    private SoftSynthesizer synth;

    Map<Staff, Boolean> muted = new HashMap<>();

    TrackInfo(Track track, int id, SoftSynthesizer synth) {
        this.id = id;
        this.track = track;
        this.synth = synth;

        // The map is filled once from the staffs present at construction. The staff mute methods
        // act only on staffs found here and ignore any other staff number.
        for (Map.Entry<Integer, Staff> entry:track.staffs.entrySet()) {
            muted.put(entry.getValue(), false);
        }
    }

    public void muteStaff(int staffNumber) {
        if (!track.staffs.containsKey(staffNumber)) return;
        Staff staff = track.staffs.get(staffNumber);
        if (muted.containsKey(staff)) {
            muted.put(staff, true);
        }
    }

    public void unMuteStaff(int staffNumber) {
        if (!track.staffs.containsKey(staffNumber)) return;
        Staff staff = track.staffs.get(staffNumber);
        if (muted.containsKey(staff)) {
            muted.put(staff, false);
        }
    }

    public void muteTrack() {
        // mute all staffs
        for (Map.Entry<Staff, Boolean> entry:muted.entrySet()) {
            muted.put(entry.getKey(), true);
        }

        // stop current sound
        synth.getChannels()[AlbeZa.sChannel(id, track.percussion)].allNotesOff();
    }

    public void unMuteTrack() {
        // unmute all staffs
        for (Map.Entry<Staff, Boolean> entry:muted.entrySet()) {
            muted.put(entry.getKey(), false);
        }
    }
}
