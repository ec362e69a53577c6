/*
 * Holds one song's listing data: name, tempo, progress, difficulty and several flags, read through
 * getters. custom, premium and playback are fixed by the constructor and have no setters. complete
 * and favourite start false and change only through public setters, while name, tempo, difficulty
 * and progress change through package-private ones.
 */
package com.zenvero.PianoScore;

public class SongData {
    private String name;
    private boolean custom, complete, favourite;
    private int bpm;
    private byte progress, difficulty;
    private boolean premium, playback;

    SongData(String name, boolean custom, int bpm, byte progress, byte difficulty, boolean premium, boolean playback) {
        this.name = name;
        this.custom = custom;
        this.bpm = bpm;
        this.progress = progress;
        this.difficulty = difficulty;
        this.premium = premium;
        this.playback = playback;
    }

    public String getName() {
        return name;
    }

    public boolean getCustom() {
        return custom;
    }

    /**
     * Returns the bpm given to the constructor or to setTempo.
     */
    public int getTempo() {
        return bpm;
    }

    public byte getProgress() {
        return progress;
    }

    public byte getDifficulty() {
        return difficulty;
    }

    public boolean getPremium() {
        return premium;
    }

    public boolean getPlayback() {
        return playback;
    }

    void setName(String name) {
        this.name = name;
    }

    void setTempo(int bpm) {
        this.bpm = bpm;
    }

    void setDifficulty(byte d) {
        difficulty = d;
    }

    void setProgress(byte p) {
        progress = p;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isFavourite() {
        return favourite;
    }
}
