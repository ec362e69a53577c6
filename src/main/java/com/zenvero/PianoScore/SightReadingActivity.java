/*
 * Runs a sight-reading drill. A background thread advances a beat clock from wall time, creates
 * random notes ahead of it and redraws a grand staff on a SurfaceView. Meanwhile MIDI key presses
 * arriving through onSend are matched against the notes on screen and counted into a hit
 * percentage. Clef, difficulty, tempo and key signature come from the intent and go into a
 * ViewModel that the engine, the surface and the MIDI callback all read and write. The note list
 * is guarded by the surface holder's monitor, taken by drawing, note creation and matching alike.
 * The engine starts only once the surface reports its size; a recreated surface gets a fresh
 * paused engine and the pause dialog.
 */
package com.zenvero.PianoScore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.miditools.PianoListener;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class SightReadingActivity extends AppCompatActivity implements PianoListener {

    /**
     * The SurfaceView that owns the note list, the scaling state and the engine thread.
     */
    private Surface surface;
    /**
     * Hit-rate label taken from the overlay layout, rewritten on the UI thread by updateText.
     */
    private TextView text;
    /**
     * Kept as a field so surfaceDestroyed can dismiss a dialog that is still open when the surface
     * goes away.
     */
    private Dialog pause;

    private Random random = new Random();

    /**
     * State shared between the UI thread, the engine thread and the MIDI callback, obtained from
     * ViewModelProvider so it outlives configuration changes.
     */
    SightReadingData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before any content is set, so it stays ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Routes incoming MIDI to this activity's onSend and device callbacks.
        Global.global.getReceiver().setReceiver(this);

        Bundle bundle = getIntent().getExtras();
        mData = new ViewModelProvider(this).get(SightReadingData.class);
        // The extras bundle is expected to carry all four keys; the display width is passed so the
        // data can size how many notes fit across the screen.
        mData.initialize(Resources.getSystem().getDisplayMetrics().widthPixels,
                bundle.getByte("clef"),
                bundle.getByte("difficulty"),
                bundle.getInt("bpm"),
                bundle.getByte("accIndex"));
        SharedPreferences prefs = getSharedPreferences("Config", Activity.MODE_PRIVATE);
        // The starting half line distance comes from the saved "hld" preference, 17 when none is
        // stored; the pause menu hands the current value back to the caller as "size".
        surface = new Surface(this, (byte) (prefs.getInt("hld", 17)), mData.accIndex);
        setContentView(surface);
        // The overlay must be added before the lookups below, because backButton and perc live in
        // the overlay layout rather than in the surface.
        addOverlay();
        findViewById(R.id.backButton).setOnClickListener(view -> onBackPressed());
        text = findViewById(R.id.perc);
        text.setText(String.format(getString(R.string.rate), 0));
        if(!Global.global.getMidiState())
            Toast.makeText(this, getResources().getString(R.string.noMidi), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stacks the overlay_percent layout full-screen on top of the SurfaceView so the back button
     * and hit label draw above the staff.
     */
    private void addOverlay() {
        View details = LayoutInflater.from(getBaseContext()).inflate(R.layout.overlay_percent, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        addContentView(details, params);
    }

    /**
     * Called from the engine thread once per beat index to append one random note. The spread and
     * base of the staff position both shift with difficulty. At difficulty 1 the code computes
     * nextInt(3) plus round(5.94)=6, giving positions 6 to 8. At difficulty 10 it computes
     * nextInt(5) plus round(5.4)=5, giving 5 to 9.
     */
    void createNote(int beat) {
        // Only clef 1 yields false; clef 2 then sets false for about half of the notes, so its
        // notes are mixed.
        boolean up = mData.clef != 1;
        if (mData.clef == 2)
            if (Math.random() < .5)
                up = false;

        int line = (byte) (random.nextInt((int) Math.round(3 + 0.2 * mData.difficulty))
                + Math.round(-0.06 * mData.difficulty + 6));
        int acc = 0;
        // The chance of an accidental grows linearly from zero: difficulty 1 gives 0/280,
        // difficulty 29 gives 0.1. A chosen accidental is +1 or -1 with equal odds.
        if(Math.random() <= (mData.difficulty - 1) / 280F) {
            if (Math.random() < 0.5)
                acc = 1;
            else acc = -1;
        }
        SightReadingNote note = new SightReadingNote(beat, (byte) line, up, (byte) acc, surface, this);
        // The engine thread adds here while the MIDI thread may go through the list, so both hold
        // the lock that drawing holds.
        synchronized (surface.getHolder()) {
            surface.objects.add(note);
        }
    }

    /**
     * Builds a non-cancelable dialog, so only its two buttons close it; the back key cannot, and
     * onBackPressed does nothing while paused.
     */
    private void showPause() {
        try {
            pause = new Dialog(SightReadingActivity.this);
            pause.setContentView(R.layout.pause);
            Objects.requireNonNull(pause.getWindow()).getDecorView().setBackgroundColor(Color.TRANSPARENT);
            pause.getWindow().setGravity(Gravity.CENTER);
            pause.setCanceledOnTouchOutside(false);
            pause.setCancelable(false);
            pause.show();

            // Returns the current half line distance to the calling activity before finishing, so
            // it can be stored for the next session.
            pause.findViewById(R.id.menu).setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.putExtra("size", surface.hld);
                setResult(RESULT_OK, intent);
                finish();
            });
            pause.findViewById(R.id.resume).setOnClickListener(view -> {
                pause.dismiss();
                // Unpausing goes through setPause(false), which rebases the clock so the beat
                // resumes where it stopped instead of jumping by the paused time.
                surface.engine.setPause(false);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the MIDI thread, so the label change is posted to the UI thread. With caught 3 and
     * total 4 the label shows 75.
     */
    void updateText() {
        runOnUiThread(() -> {
            text.setText(String.format(getString(R.string.rate), (mData.caught * 100 / mData.total)));
        });
    }

    @Override
    public void onBackPressed() {
        // Pausing first stops the engine from advancing and drawing, then shows the dialog; a
        // second back press while paused is ignored.
        if (!surface.engine.isPaused()) {
            surface.engine.setPause(true);
            showPause();
        }
    }

    @Override
    public void deviceConnect() {
    }

    @Override
    public void deviceDisconnect() {
    }

    /**
     * The high nibble of the status byte selects the MIDI event: 9 is note-on, 8 is note-off.
     * data[1] is the key and data[2] the velocity.
     */
    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) {
        int eventType = (data[0] >> 4) & 0x0F;
        if (eventType == 9) {
            // A note-on with velocity 0 is a release under MIDI, so it is handled like note-off
            // and drops every copy of the key.
            if (data[2] == 0) {
                for (int i = 0; i < mData.activeKeys.size(); i++)
                    if (mData.activeKeys.get(i) == data[1]) {
                        mData.activeKeys.remove(i);
                        i--;
                    }
            } else {
                // A press of a key already in activeKeys removes it instead and checks no notes;
                // only a press of a key not yet held is added and matched.
                boolean found = false;
                for (int i = 0; i < mData.activeKeys.size(); i++) {
                    if (mData.activeKeys.get(i) == data[1]) {
                        mData.activeKeys.remove(i);
                        i--;
                        found = true;
                    }
                }
                if (!found) {
                    mData.activeKeys.add(data[1]);
                    // Drawing removes notes under the holder's lock, so the notes are checked under it too.
                    synchronized (surface.getHolder()) {
                        for (int i = 0; i < surface.objects.size(); i++) {
                            // Every note whose noteOn accepts the key counts as one hit, so a
                            // single press can score several notes at once.
                            if (surface.objects.get(i).noteOn(data[1])) {
                                mData.caught++;
                                mData.total++;
                                updateText();
                            }
                        }
                    }
                }
            }
        }
        if (eventType == 8) {
            for (int i = 0; i < mData.activeKeys.size(); i++)
                if (mData.activeKeys.get(i) == data[1]) {
                    mData.activeKeys.remove(i);
                    i--;
                }
        }
    }

    /**
     * Frame loop thread. It turns wall time into the current beat, asks the activity for notes
     * ahead of that beat and renders the surface about every 16 ms. A Thread cannot be started
     * twice, so the surface builds a new Engine whenever it is recreated.
     */
    private static class Engine extends Thread {
        private final SurfaceHolder surfaceHolder;
        private Surface surface;
        private boolean running = true, paused;
        private SightReadingActivity activity;
        /**
         * Wall-clock millisecond at which beat 0 would have occurred; currentBeat is always
         * derived from it and the tempo.
         */
        private long msAtZero;

        Engine(SurfaceHolder holder, Surface s, SightReadingActivity a) {
            activity = a;
            surfaceHolder = holder;
            surface = s;
        }

        void kill() {
            running = false;
        }

        /**
         * On resume, msAtZero is set back by the time the current beat takes at the tempo. For
         * beat 4 at 120 bpm that is 4*60000/120 = 2000 ms before now, so updateBeat again computes
         * 2000*120/60000 = 4.
         */
        void setPause(boolean pause) {
            paused = pause;
            if (!pause)
                msAtZero = (long) (-activity.mData.currentBeat * 60 * 1000f) / activity.mData.bpm + System.currentTimeMillis();
        }

        @Override
        public synchronized void start() {
            // The clock starts at the moment the thread starts, so beat 0 lines up with the first
            // frame.
            msAtZero = System.currentTimeMillis();
            super.start();
        }

        /**
         * Takes a hardware canvas on API 26 and later, else a software one, and draws under the
         * holder's monitor shared with note creation and MIDI matching. The canvas is posted only
         * if it was locked.
         */
        private void render() {
            Canvas canvas = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    canvas = surfaceHolder.lockHardwareCanvas();
                else canvas = surfaceHolder.lockCanvas();
                synchronized (surfaceHolder) {
                    surface.draw(canvas);
                }
            } catch (Exception e) {
                // drawing errors are ignored; the canvas is still released below
            } finally {
                if (canvas != null)
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

        /**
         * Converts elapsed milliseconds to beats, then creates notes until createAt passes
         * currentBeat plus maxNotes. This keeps the upcoming screen width filled: at beat 2.5 with
         * maxNotes 9, notes are created up to beat index 11.
         */
        private void updateBeat() {
            activity.mData.currentBeat = ((System.currentTimeMillis() - msAtZero) * activity.mData.bpm / 60F / 1000);
            while (activity.mData.currentBeat + activity.mData.maxNotes >= activity.mData.createAt) {
                activity.createNote(activity.mData.createAt);
                activity.mData.createAt++;
            }
        }

        @Override
        public void run() {
            // A budget of 16 ms per frame aims at about 60 frames a second.
            int frameBudget = 16, count = 0;
            long time = 0;
            while (running) {
                long frameStart = System.nanoTime();
                int sleep = frameBudget;
                // While paused the loop neither advances the beat nor draws, but it still sleeps a
                // frame, so the thread idles instead of spinning.
                if (!paused) {
                    updateBeat();
                    render();
                }
                // The sleep is the budget minus the time the work took. When a frame overruns, the
                // value goes negative, Thread.sleep throws IllegalArgumentException, and the catch
                // below skips the sleep.
                sleep -= (System.nanoTime() - frameStart) / 1000000;
                try {
                    sleep(sleep);
                } catch (Exception ignore) {
                }
                time += System.nanoTime() - frameStart;
                count++;
                // Every 60 frames the summed nanoseconds become an average in milliseconds, and
                // 1000 divided by that is printed as frames per second. An average of 20 ms prints
                // 50.
                if (count == 60) {
                    count = 0;
                    time /= 60;
                    time /= 1000000;
                    int fps = (int) (1000 / (time));
                    time = 0;
                    System.out.println(fps);
                }
            }
        }

        boolean isPaused() {
            return paused;
        }
    }

    /**
     * Draws the grand staff, centre band, clefs, key signature and the live notes. It also owns
     * pinch scaling: a float size follows the gesture, and the byte size used for layout and
     * bitmaps is applied on the drawing thread.
     */
    public static class Surface extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * Symbol bitmaps rebuilt by resizeGraphics whenever the half line distance changes.
         */
        Bitmap Gclef, Fclef, quarter, s_resolve, s_flat, s_sharp, sd_sharp, sd_flat;
        /**
         * hld is the half line distance in pixels; adjacent staff lines are 2*hld apart. lineWidth
         * is derived from it.
         */
        byte hld, lineWidth;
        float nld;
        private Shader shader, shaderMirr;
        private Shader rectShader;
        private int width, height;
        private boolean boot = true;
        private Engine engine;
        ArrayList<SightReadingNote> objects = new ArrayList<>();
        private Paint paint = new Paint(), rectPaint = new Paint();
        private ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleDetector());
        /**
         * Unrounded pinch size, clamped to 3..30; only its byte value is applied to hld at the
         * next draw.
         */
        private float fluidHLD;
        /**
         * Y of the top line of the upper staff, placed so the whole grand staff is centred
         * vertically.
         */
        int vRef;
        /**
         * Set by gestures on the UI thread and consumed in draw, so bitmaps are rebuilt on the
         * engine thread while it holds the drawing lock.
         */
        boolean resizeNextDraw;
        private SightReadingActivity activity;
        /**
         * Key signature: a positive value is the number of sharps, a negative one the number of
         * flats, and 0 draws none.
         */
        byte AccIndex;

        private Surface(final SightReadingActivity activity, byte halfLineDistance, byte accIndex) {
            super(activity);
            this.activity = activity;
            AccIndex = accIndex;
            getHolder().addCallback(this);
            setFocusable(true);
            paint.setColor(Color.BLACK);
            rectPaint.setColor(Color.parseColor("#AAAAAA"));
            fluidHLD = halfLineDistance;
            // The engine is created here but started only in surfaceChanged, once the size is
            // known.
            engine = new Engine(getHolder(), this, activity);
        }

        /**
         * Feeds every touch to the pinch detector and always reports the event as consumed.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            super.dispatchTouchEvent(event);
            mScaleDetector.onTouchEvent(event);
            return true;
        }

        private class ScaleDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                invalidate();
                // The size scales multiplicatively with the gesture and is clamped. From 17 with
                // factor 1.2 it becomes 20.4; its byte value 20 differs from hld, so a resize is
                // queued.
                fluidHLD = Math.max(3, Math.min(30, fluidHLD * detector.getScaleFactor()));
                if ((byte) fluidHLD != hld) {
                    // hld itself changes only at the next draw, so the new line distance is used.
                    activity.mData.maxNotes = activity.mData.dispX / 8 / (byte) fluidHLD + 1;
                    resizeNextDraw = true;
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Restarts the float from the applied byte size, dropping any fraction left from
                // the last gesture.
                fluidHLD = hld;
                resizeNextDraw = true;
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }
        }

        /**
         * Rebuilds every size-dependent value. Bitmap sizes are written as hld*k/17, so at hld 17
         * each symbol renders at its base size k pixels; at hld 10, s_resolve becomes 260/17=15 by
         * 1020/17=60 with integer division. At the lowest pinch value 3 the smallest size is still
         * 4 pixels.
         */
        private void resizeGraphics(float halfLineDistance) {
            hld = (byte) halfLineDistance;
            nld = hld * 1.4f;
            // At hld 17 this gives round(4.08) = 4, and the stroke is set one pixel thinner, to 3.
            lineWidth = (byte) Math.round(0.24 * hld);
            paint.setStrokeWidth(lineWidth - 1);
            // Both staves together span 31 half lines (top line at 0, bottom line at 23+8), so
            // subtracting 15.5*hld from the middle centres them.
            vRef = (int) (height / 2 - hld * 15.5);
            shader = new LinearGradient(0, 0, 0, vRef, Color.parseColor("#206f84"), Color.parseColor("#FFFAF1"), Shader.TileMode.CLAMP);
            shaderMirr = new LinearGradient(0, height - vRef, 0, height, Color.parseColor("#FFFAF1"), Color.parseColor("#206f84"), Shader.TileMode.CLAMP);
            // Fades from opaque grey to transparent over one hld right of the centre band. MIRROR
            // tiling makes the same shader also fade outward on the left: 8*hld away is a whole
            // number of mirror periods.
            rectShader = new LinearGradient((width / 2f) + 4 * hld, 0, (width / 2f) + 5 * hld, 0, 0xAAAAAAAA, 0x00AAAAAA, Shader.TileMode.MIRROR);
            s_resolve = VectorToBitmap(activity, R.drawable.s_resolve, hld * 26 / 17, hld * 102 / 17);
            s_sharp = VectorToBitmap(activity, R.drawable.s_sharp, hld * 30 / 17, hld * 102 / 17);
            sd_sharp = VectorToBitmap(activity, R.drawable.sd_sharp, hld * 34 / 17, hld * 34 / 17);
            s_flat = VectorToBitmap(activity, R.drawable.s_flat, hld * 30 / 17, hld * 92 / 17);
            sd_flat = VectorToBitmap(activity, R.drawable.sd_flat, hld * 45 / 17, hld * 92 / 17);
            Gclef = VectorToBitmap(activity, R.drawable.s_gclef, hld * 86 / 17, hld * 245 / 17);
            Fclef = VectorToBitmap(activity, R.drawable.s_fclef, hld * 90 / 17, hld * 106 / 17);
            quarter = VectorToBitmap(activity, R.drawable.s_quarter, hld * 64 / 17, hld * 38 / 17);
        }

        /**
         * Renders a vector drawable stretched onto a new ARGB bitmap of exactly x by y pixels;
         * Bitmap.createBitmap rejects a zero or negative size.
         */
        public static Bitmap VectorToBitmap(Context context, int resource, int x, int y) {
            Drawable myDrawable = ContextCompat.getDrawable(context, resource);
            Bitmap myBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
            Canvas myCanvas = new Canvas(myBitmap);
            myDrawable.setBounds(0, 0, myCanvas.getWidth(), myCanvas.getHeight());
            myDrawable.draw(myCanvas);
            return myBitmap;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The first creation does nothing here because surfaceChanged starts the first engine.
            // On later creations the old thread has been killed, so a new one is built, drawn once
            // while paused and started, and the pause dialog asks the player to resume.
            if (!boot) {
                engine = new Engine(getHolder(), this, activity);
                engine.render();
                engine.setPause(true);
                engine.start();
                activity.showPause();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            this.width = width;
            this.height = height;
            // Graphics are rebuilt before the engine starts so that the first draw already has
            // sized bitmaps and vRef.
            resizeGraphics(fluidHLD);
            if (boot) {
                boot = false;
                // On the first sizing only, the look-ahead count is computed from the display
                // width and hld, the clock starts, and the data is marked as created.
                activity.mData.maxNotes = activity.mData.dispX / 8 / hld + 1;
                engine.start();
                activity.mData.created = true;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stops the loop; a new Engine is made in surfaceCreated if the surface returns.
            engine.kill();
            if (activity.pause != null)
                activity.pause.dismiss();
        }

        @Override
        public void draw(Canvas canvas) {
            // Skips drawing when the holder's surface has become invalid, as can happen around
            // surfaceDestroyed.
            if (getHolder().getSurface().isValid()) {
                super.draw(canvas);
                canvas.drawColor(Color.WHITE);
                // A pinch-requested resize runs here, inside the draw that render already holds
                // the lock for, so note drawing never sees half-rebuilt bitmaps.
                if (resizeNextDraw) {
                    resizeNextDraw = false;
                    resizeGraphics(fluidHLD);
                }

                //background
                paint.setShader(shader);
                canvas.drawRect(new Rect(0, 0, width, vRef), paint);
                paint.setShader(shaderMirr);
                canvas.drawRect(new Rect(0, height - vRef, width, height), paint);
                paint.setShader(null);

                //grey gradients
                rectPaint.setShader(rectShader);
                canvas.drawRect((width / 2f) + 4 * hld, 0, (width / 2f) + 5 * hld, height, rectPaint);
                canvas.drawRect((width / 2f) - 4 * hld, 0, (width / 2f) - 5 * hld, height, rectPaint);
                rectPaint.setShader(null);
                // Solid grey band 8 hld wide in the centre, with the two one-hld fades on either
                // side drawn just above.
                canvas.drawRect((width / 2f) - 4 * hld, 0, (width / 2f) + 4 * hld, height, rectPaint);

                //staff lines
                for (byte i = 0; i < 5; i++)
                    canvas.drawLine(0, vRef + 2 * i * hld, width, vRef + 2 * i * hld, paint);
                // Lower staff lines start 23 hld below vRef, leaving a gap of 15 hld under the
                // upper staff's bottom line at 8 hld.
                for (byte i = 0; i < 5; i++)
                    canvas.drawLine(0, vRef + 2 * i * hld + 23 * hld, width, vRef + 2 * i * hld + 23 * hld, paint);

                // A true result from a note's draw means it left the list, so the index steps back
                // to avoid skipping the next note.
                for (int i = 0; i < objects.size(); i++) {
                    if (objects.get(i).draw(canvas))
                        i--;
                }

                //clef, acc
                canvas.drawBitmap(Gclef, hld, vRef - 3 * hld, null);
                canvas.drawBitmap(Fclef, hld, vRef + 23 * hld, null);
                // Each case draws as many symbols per staff as the absolute value, stepping 2*hld
                // right from 8*hld. The lower staff uses the same shapes shifted by about 25 hld
                // for sharps and 25 hld for flats. Values outside -6..6 and 0 draw no key
                // signature.
                switch (AccIndex) {
                    case 1:
                        canvas.drawBitmap(s_sharp, hld * 8, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 8, vRef + 22 * hld, null);
                        break;
                    case 2:
                        canvas.drawBitmap(s_sharp, hld * 8, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef, null);
                        canvas.drawBitmap(s_sharp, hld * 8, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef + 25 * hld, null);
                        break;
                    case 3:
                        canvas.drawBitmap(s_sharp, hld * 8, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef, null);
                        canvas.drawBitmap(s_sharp, hld * 12, vRef - 4 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 8, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 12, vRef + 21 * hld, null);
                        break;
                    case 4:
                        canvas.drawBitmap(s_sharp, hld * 8, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef, null);
                        canvas.drawBitmap(s_sharp, hld * 12, vRef - 4 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 14, vRef - hld, null);
                        canvas.drawBitmap(s_sharp, hld * 8, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 12, vRef + 21 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 14, vRef + 24 * hld, null);
                        break;
                    case 5:
                        canvas.drawBitmap(s_sharp, hld * 8, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef, null);
                        canvas.drawBitmap(s_sharp, hld * 12, vRef - 4 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 14, vRef - hld, null);
                        canvas.drawBitmap(s_sharp, hld * 16, vRef + 2 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 8, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 12, vRef + 21 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 14, vRef + 24 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 16, vRef + 27 * hld, null);
                        break;
                    case 6:
                        canvas.drawBitmap(s_sharp, hld * 8, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef, null);
                        canvas.drawBitmap(s_sharp, hld * 12, vRef - 4 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 14, vRef - hld, null);
                        canvas.drawBitmap(s_sharp, hld * 16, vRef + 2 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 18, vRef - 2 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 8, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 10, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 12, vRef + 21 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 14, vRef + 24 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 16, vRef + 27 * hld, null);
                        canvas.drawBitmap(s_sharp, hld * 18, vRef + 23 * hld, null);
                        break;
                    case -6:
                        canvas.drawBitmap(s_flat, 8 * hld, vRef, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_flat, 12 * hld, vRef + hld, null);
                        canvas.drawBitmap(s_flat, 14 * hld, vRef - 2 * hld, null);
                        canvas.drawBitmap(s_flat, 16 * hld, vRef + 2 * hld, null);
                        canvas.drawBitmap(s_flat, 18 * hld, vRef - hld, null);
                        canvas.drawBitmap(s_flat, 8 * hld, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_flat, 12 * hld, vRef + 26 * hld, null);
                        canvas.drawBitmap(s_flat, 14 * hld, vRef + 23 * hld, null);
                        canvas.drawBitmap(s_flat, 16 * hld, vRef + 27 * hld, null);
                        canvas.drawBitmap(s_flat, 18 * hld, vRef + 24 * hld, null);
                        break;
                    case -5:
                        canvas.drawBitmap(s_flat, 8 * hld, vRef, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_flat, 12 * hld, vRef + hld, null);
                        canvas.drawBitmap(s_flat, 14 * hld, vRef - 2 * hld, null);
                        canvas.drawBitmap(s_flat, 16 * hld, vRef + 2 * hld, null);
                        canvas.drawBitmap(s_flat, 8 * hld, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_flat, 12 * hld, vRef + 26 * hld, null);
                        canvas.drawBitmap(s_flat, 14 * hld, vRef + 23 * hld, null);
                        canvas.drawBitmap(s_flat, 16 * hld, vRef + 27 * hld, null);
                        break;
                    case -4:
                        canvas.drawBitmap(s_flat, 8 * hld, vRef, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_flat, 12 * hld, vRef + hld, null);
                        canvas.drawBitmap(s_flat, 14 * hld, vRef - 2 * hld, null);
                        canvas.drawBitmap(s_flat, 8 * hld, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_flat, 12 * hld, vRef + 26 * hld, null);
                        canvas.drawBitmap(s_flat, 14 * hld, vRef + 23 * hld, null);
                        break;
                    case -3:
                        canvas.drawBitmap(s_flat, 8 * hld, vRef, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_flat, 12 * hld, vRef + hld, null);
                        canvas.drawBitmap(s_flat, 8 * hld, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef + 22 * hld, null);
                        canvas.drawBitmap(s_flat, 12 * hld, vRef + 26 * hld, null);
                        break;
                    case -2:
                        canvas.drawBitmap(s_flat, 8 * hld, vRef, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef - 3 * hld, null);
                        canvas.drawBitmap(s_flat, 8 * hld, vRef + 25 * hld, null);
                        canvas.drawBitmap(s_flat, 10 * hld, vRef + 22 * hld, null);
                        break;
                    case -1:
                        canvas.drawBitmap(s_flat, 8 * hld, vRef, null);
                        canvas.drawBitmap(s_flat, 8 * hld, vRef + 25 * hld, null);
                        break;
                }
            }
        }
    }
}
