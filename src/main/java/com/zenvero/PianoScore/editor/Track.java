/*
 * Holds one editor track row: a domain track plus display data (icon resource, name, instrument
 * label, accent color), a mute flag, a ModelInstrument patch and a public indicatorValue.
 * TrackAdapter reads the icon, labels and indicatorValue to fill a row, and Trackview reads the
 * domain bars, color and mute flag to paint it.
 */
package com.zenvero.PianoScore.editor;

import com.albeZa.cn.sherlock.com.sun.media.sound.ModelInstrument;

public class Track {
    private com.domain.Track data;

    /**
     * data is the domain track whose bars Trackview draws. img and color are only stored here.
     */
    public Track(ModelInstrument inst,int img, String name, String instrument, int color, com.domain.Track data) {
        this.data = data;
        this.inst = inst;
        this.mImageResource = img;
        this.name = name;
        this.instrumentName = instrument;
        this.mColor = color;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public String getName() {
        return name;
    }

    public String getInstrument() {
        return instrumentName;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * When true, Trackview paints the track's note cells in the shared grey instead of this
     * track's color.
     */
    public boolean getMute() {
        return muted;
    }

    public com.domain.Track getData() {
        return data;
    }

    public ModelInstrument getPatch() {
        return inst;
    }

    /**
     * TrackAdapter uses this as an alpha fraction: it is multiplied by 255 and cast to int, so 0
     * gives a transparent indicator, 1 an opaque one, and 0.5 gives alpha 127.
     */
    public float indicatorValue;
    public void setMute(boolean m){
        muted = m;
    }

    public void setImageResource(int img) {
        mImageResource = img;
    }
    public void setPatch(ModelInstrument inst){
        this.inst = inst;
    }
    public void setInstrumentName(String str) {
        instrumentName = str;
    }
    private ModelInstrument inst;
    private String name,instrumentName;

    private int mImageResource, mColor;
    private boolean muted;
}
