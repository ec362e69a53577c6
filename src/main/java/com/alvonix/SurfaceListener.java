/*
 * Callbacks for surface lifecycle and touch gestures, plus onUpdate carrying a tick and an index.
 */
package com.alvonix;

import android.view.MotionEvent;

public interface SurfaceListener {

    void onSurfaceCreated();
    void onSurfaceReCreated();
    void onSurfaceDestroyed();
    void onSurfaceScroll(float distanceX, float distanceY);
    void onSurfaceFling(float velocityX, float velocityY);
    void onSurfaceSingleTouch(MotionEvent e);
    void onSurfaceDoubleTouch(MotionEvent e);
    void onUpdate(long tick, int index);
}
