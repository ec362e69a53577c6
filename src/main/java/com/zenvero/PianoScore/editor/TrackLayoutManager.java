package com.zenvero.PianoScore.editor;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical layout manager of the editor's track list; Overview turns scrolling off during a pinch.
 */
public class TrackLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public TrackLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
