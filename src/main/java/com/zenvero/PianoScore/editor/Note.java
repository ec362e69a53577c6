/*
 * A timed note (start tick, pitch, length, velocity) that can be cloned and passed through an
 * Android Parcel.
 */
package com.zenvero.PianoScore.editor;

import android.os.Parcel;
import android.os.Parcelable;

public class Note implements Cloneable, Parcelable {
    public int tick;
    public byte pitch;
    public int duration;
    public byte velocity;

    public Note(int tick, byte pitch, int duration, byte velocity) {
        this.tick = tick;
        this.pitch = pitch;
        this.duration = duration;
        this.velocity = velocity;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: pitch, velocity, tick,
     * duration.
     */
    private Note(Parcel parcel) {
        pitch = parcel.readByte();
        velocity = parcel.readByte();
        tick = parcel.readInt();
        duration = parcel.readInt();
    }

    /**
     * A shallow copy is complete here because every field is a primitive.
     */
    @Override public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte(pitch);
        parcel.writeByte(velocity);
        parcel.writeInt(tick);
        parcel.writeInt(duration);
    }

    /**
     * Android rebuilds parcelled Notes through this static CREATOR field.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
