/*
 * Runs a frame loop on its own thread that turns wall-clock time into a tick, passes it to the
 * Alvonix instance and redraws the surface about every 16 ms. Time is kept as msAtZero, the moment
 * tick 0 would have been reached, so the tick follows from elapsed time, bpm and Alvonix.PPQN.
 * Other threads steer the loop through pause, carryOn, positionToTick, bpmChange and kill. A
 * queued position is applied before normal playback on the next frame, and the loop ends only
 * after kill clears running.
 */
package com.alvonix;

import android.graphics.Canvas;
import android.os.Build;
import android.view.SurfaceHolder;

public class Engine extends Thread {

    private final SurfaceHolder surfaceHolder;
    public long tick;
    /** wall-clock time (ms) at which tick 0 would have been reached */
    private long msAtZero;
    private Alvonix sw;
    /**
     * volatile so that pause and carryOn called from another thread are seen by the loop on its
     * next pass.
     */
    private volatile boolean paused;
    private volatile boolean running = true;
    int bpm;
    Engine(SurfaceHolder surfaceHolder, Alvonix alvonix, int bpm){
        this.surfaceHolder = surfaceHolder;
        sw = alvonix;
        this.bpm = bpm;
    }

    @Override
    public synchronized void start(){
        // Back-dates msAtZero so the current tick maps to now: at 120 bpm a tick of 2*PPQN gives
        // 2*PPQN*60000/120/PPQN = 1000 ms before now. The arithmetic is integer and runs left to
        // right, so each division truncates, and a bpm of zero throws.
        msAtZero = -tick*60*1000/bpm/Alvonix.PPQN+System.currentTimeMillis();
        super.start();
    }
    public void kill(){running = false;}
    public void pause(){paused = true;}

    /**
     * Carry on from a new tick.
     */
    public long carryOn(long tick){
        // run() applies the queued position on its next frame and recomputes msAtZero itself; the
        // value set here is what the caller gets back at once.
        paused = false;
        positionToTick(tick);
        msAtZero = -tick*60*1000/bpm/Alvonix.PPQN+System.currentTimeMillis();
        return msAtZero;
    }
    /**
     * Carry on from current tick.
     */
    public long carryOn(){
        paused = false;
        msAtZero = -tick*60*1000/bpm/Alvonix.PPQN+System.currentTimeMillis();
        return msAtZero;
    }
    /**
     * Uses the bpm argument, not the field; 1000 ms elapsed at 120 bpm gives 2*PPQN.
     */
    public long getCurrentTick(int bpm){
        return (System.currentTimeMillis() - msAtZero) * bpm * Alvonix.PPQN /60/1000;
    }

    /**
     * Sets a new bpm together with a new msAtZero.
     */
    public void bpmChange(int bpm, long msAtZero){
        // The tick is derived from both values, so changing bpm without a matching msAtZero makes
        // the tick jump.
        this.bpm = bpm;
        this.msAtZero = msAtZero;
    }

    private volatile Long positionToTick;
    private Integer positionToX;
    boolean invalidated;
    /**
     * Synchronized with the copy-and-clear in run(), so a position set meanwhile cannot fall
     * between the copy and the reset.
     */
    public synchronized void positionToTick(long position){
        positionToTick = position;
    }

    private void render(){
        invalidated = false;

        Canvas canvas = null;
        try {
            if (Build.VERSION.SDK_INT >= 26){
                canvas = surfaceHolder.lockHardwareCanvas();
            }else {
                canvas = surfaceHolder.lockCanvas();
            }
            // Drawing holds the SurfaceHolder's monitor, so it cannot overlap other code that
            // synchronizes on the same holder.
            synchronized (surfaceHolder) {
                sw.draw(canvas);
            }
        } catch (Exception ignored) {
            // a failed frame is skipped; the canvas is still posted below
        } finally {
            try {
                if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    @Override
    public void run() {
        long totalMs=0;
        int times=0;
        while (running) {
            long t0 = System.currentTimeMillis();
            // Frame priority: a queued tick, then a queued x position, then normal playback, and
            // while paused only a pending redraw or swipe momentum.
            if (positionToTick !=null){
                synchronized (this) {
                    tick= positionToTick;
                    positionToTick = null;
                }
                msAtZero = -tick* 60 *1000/bpm/Alvonix.PPQN+System.currentTimeMillis();
                sw.controller.onUpdate(tick, sw.updateByTick(tick));
                render();

            }
            else if (positionToX !=null){
                sw.updateByX(positionToX);
                positionToX = null;
                render();
            }
            else if (!paused){
                tick = (System.currentTimeMillis() - msAtZero) * bpm * Alvonix.PPQN /60/1000;
                sw.controller.onUpdate(tick, sw.updateByTick(tick));
                render();
            }
            else if (invalidated||sw.swipeVelocity!=0){
                if (sw.swipeVelocity!=0){
                    sw.updateByX((int)(sw.getImageX() + sw.swipeVelocity));
                    if (Math.abs(sw.swipeVelocity)>1){
                        sw.invalidate();
                        // Momentum decays by a twelfth per frame, e.g. 24 becomes 22, until its
                        // magnitude is at most 1 and it is zeroed.
                        sw.swipeVelocity -=sw.swipeVelocity/12;
                    }else {
                        sw.swipeVelocity =0;
                    }
                }

                render();
            }

            // Sleeps the rest of a 16 ms frame; an overrun gives a negative value, sleep throws,
            // and the empty catch starts the next frame at once.
            long afterMs = 16-(System.currentTimeMillis()-t0);
            try {sleep(afterMs);} catch (Exception e) {}

            totalMs +=System.currentTimeMillis()-t0;
            times++;
            // Every 60 frames prints the average rate, e.g. 16 ms per frame prints 62.
            if (times==60){
                System.out.println((int)(1000/(totalMs/times)));
                totalMs=0;
                times=0;
            }

        }
    }
}
