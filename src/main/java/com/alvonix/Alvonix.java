/*
 * Renders a horizontally scrolling piano score on a SurfaceView, drawn by an Engine that is built
 * with this view's holder. On the first surfaceChanged, wrapDomain turns the first track's note
 * time ticks into drawable NoteTimeTick wrappers in song, the glyph bitmaps are rasterised at the
 * current half-line distance hld, and the engine is started. After that, updateByTick or updateByX
 * move the current event index and imageX, and buildUpToEvent creates bar ends, beams, tuplets,
 * octave shifts and ties for events entering the window index-minIndex..index+maxIndex. Touch
 * input feeds a scale detector that rescales hld and a gesture detector whose callbacks are
 * forwarded to the hosting SurfaceListener.
 */
package com.alvonix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.domain.Clef;
import com.domain.FullScore;
import com.domain.Note;
import com.domain.NoteGroup;
import com.domain.NoteOrRest;
import com.domain.OctaveShift;
import com.domain.ProgressQualifier;
import com.domain.Staff;
import com.domain.Track;
import com.zenvero.PianoScore.R;
import com.alvonix.graphics.BarEnd;
import com.alvonix.graphics.Beam;
import com.alvonix.graphics.NoteTimeTick;
import com.alvonix.graphics.Shift;
import com.alvonix.graphics.Tie;
import com.alvonix.graphics.TimeExceeding;
import com.alvonix.graphics.Tuplet;
import com.utils.WrapperScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Alvonix extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Tick span that interpolate gives the last event: four times this value, 16384 ticks, mapped
     * onto 6 * hld pixels.
     */
    public static int PPQN = 4096;

    /****** special bitmap images ******/
    public Bitmap s_resolve; //sharp to natural
    /**
     * Every glyph bitmap here is rebuilt by loadTextures at a size proportional to hld, so each
     * zoom step replaces them all.
     */
    public Bitmap s_sharp; //sharp
    public Bitmap s_flat; //flat
    public Bitmap sd_sharp; //sharp steady
    public Bitmap sd_flat; //flat steady
    public Bitmap half;
    public Bitmap whole;
    public Bitmap quarter;
    public Bitmap p_quarter;
    public Bitmap p_eighth;
    public Bitmap p_eighth2; //flipped
    public Bitmap flag;
    public Bitmap flag_mir; //mirrored
    public Bitmap flag_com; //compressed
    public Bitmap flag_mir_com; //compressed-mirrored

    public Bitmap Gclef;
    public Bitmap Fclef;
    public Bitmap number0;
    public Bitmap number1;
    public Bitmap number2;
    public Bitmap number3;
    public Bitmap number4;
    public Bitmap number5;
    public Bitmap number6;
    public Bitmap number7;
    public Bitmap number8;
    public Bitmap number9;
    /**
     * Decoded from a raster resource and scaled to hld*37/17 by 60*hld pixels; draw centres it
     * vertically on vRef + 15.5 * hld.
     */
    public Bitmap scanner;

    /**
     * A LightingColorFilter with multiplier 0 replaces every drawn pixel's RGB with the added
     * colour, so glyphs come out solid in that colour; changeColorPalette swaps in the text
     * colour.
     */
    public LightingColorFilter objectFilter = new LightingColorFilter(0, Color.parseColor("#000000"));
    public LightingColorFilter selectFilter = new LightingColorFilter(0, Color.parseColor("#207DA4"));
    /**
     * Filled by wrapDomain with the first clef range of each staff; drawMusicalContext reads it,
     * so the prefix always shows that first clef.
     */
    Map<Staff, Clef> clefs = new HashMap<>();



    /**
     * One wrapper per domain note time tick of track 0, in track order, so a wrapper's position in
     * this list is the index handed to it in wrapDomain.
     */
    public ArrayList<NoteTimeTick> song = new ArrayList<>();

    /**
     * Taken by casting the constructor's Context, so the hosting context must implement
     * SurfaceListener or construction throws ClassCastException.
     */
    SurfaceListener controller;

    public FullScore fullScore;
    public Engine engine;

    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;
    private boolean scaling;

    /**
     * Number of events kept live right and left of index, from the screen share on each side of
     * hRef at 6 * hld pixels per event. Example: width 1080, hld 15, offsetX 0.25 gives max =
     * 0.75*1080/15/6 + 1 = 10 and min = 0.25*1080/15/6 = 3.
     */
    public byte maxIndex, minIndex; //index boundaries for current window
    private int backgroundColor = Color.WHITE;
    private int lineColor = Color.BLACK;
    private int contextLineColor = Color.parseColor("#999999");
    private int gradientEx = Color.parseColor("#206f84");
    private int gradientIn = Color.parseColor("#FFFAF1");
    private Shader shader, shaderMirr;
    /**
     * Vertical steps, in half-line units, between successive key-signature accidentals. Sharps use
     * pattern[i%3] starting at -3, giving -3, 0, -4, -1, 2, -2, 1. Flats subtract pattern[i%2]
     * starting at 0, giving 0, -3, 1, -2, 2, -1, 3.
     */
    public byte[] pattern = {3, -4, 3};
    /**
     * vRef is the y of the first staff's top line and hRef the x origin of the score. imageX -
     * hRef is the scroll offset in score pixels, which is compared against xPos * hld. accIndex is
     * positive for sharps and negative for flats, and its absolute value is the accidental count.
     */
    public int vRef, hRef, imageX, accIndex, timeSigUp, timeSigDn; //reference for Horizontal and Vertical values
    public float nld, swipeVelocity;
    public byte hld, lineWidth;
    /**
     * Accumulates pinch scale factors as a float; hld only takes its integer part, and only when
     * that changes.
     */
    private float fluidHLD; //fluid half-line distance for smooth zooming
    public int height;
    public int width;
    public float offsetY, offsetX;
    /**
     * The song event whose start is at or before the current position; it is kept in range
     * 0..song.size()-1 by the update methods.
     */
    public int index;
    /**
     * True until the first surfaceChanged has wrapped the domain and started the engine;
     * surfaceCreated uses it to tell a first creation from a re-creation.
     */
    public boolean boot = true;
    public Paint paint = new Paint();

    private Context context;

    /**
     * Set in onScale and consumed at the start of the next draw, so textures and window bounds are
     * rebuilt there rather than inside the gesture callback.
     */
    private boolean resizeNextDraw;

    /**
     * The engine is created here but started only in the first surfaceChanged, once song and the
     * textures exist.
     */
    public Alvonix(FullScore score, Context context, byte halfLineDistance, float rotateOffset, float offsetX, int bpm) {
        super(context);
        this.fullScore = score;
        getHolder().addCallback(this);
        setFocusable(true);

        engine = new Engine(getHolder(), this, bpm);
        mDetector = new GestureDetector(context, new MyGestureDetector());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleDetector());
        controller = (SurfaceListener) context;
        this.hld = halfLineDistance;
        this.fluidHLD = this.hld;
        this.offsetX = offsetX;
        this.offsetY = rotateOffset;
        this.context = context;
    }

    /**
     * The scale detector sees every event; the gesture detector is skipped while a pinch is
     * active, so a pinch is not also read as a scroll or tap. scaling is cleared only on
     * ACTION_UP, the last finger lifting, and the event is always reported as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        super.dispatchTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        if(!scaling) {
            mDetector.onTouchEvent(event);
        }
        if(actionCode == MotionEvent.ACTION_UP) {
            scaling = false;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // On re-creation the engine killed in surfaceDestroyed is replaced by a new one that
        // resumes at the tick saved there; it is started and then paused, so playback does not
        // resume by itself.
        if(!boot) {
            controller.onSurfaceReCreated();
            long precisionTick = engine.tick;
            engine = new Engine(getHolder(), this, engine.bpm);
            engine.tick = precisionTick;
            engine.start();
            engine.pause();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        width = w;
        height = h;

        // Places the system's centre line, vRef + 15.5 * hld, at offsetY * height; hRef is (0.5 -
        // offsetX) * width, e.g. width 1000 and offsetX 0.25 give 250.
        vRef = (int) (offsetY * height - 15.5 * hld);
        hRef = (int) ((-offsetX + 0.5f) * width);


        // The old bounds let the else branch below build time exceedings only for events newly
        // exposed by a larger window.
        byte previousMax = maxIndex, previousMin = minIndex;

        maxIndex = (byte) ((1 - offsetX) * width / hld / 6.0f + 1);
        minIndex = (byte) ((offsetX) * width / hld / 6.0f);

        // Top band fades from gradientEx to gradientIn over 0..vRef; the bottom band mirrors it
        // over height-vRef..height.
        shader = new LinearGradient(0, 0, 0, vRef, gradientEx, gradientIn, Shader.TileMode.CLAMP);
        shaderMirr = new LinearGradient(0, h - vRef, 0, h, gradientIn, gradientEx, Shader.TileMode.CLAMP);

        // Order matters: wrapDomain fills song before any index into it, and loadTextures must run
        // before drawing. The exceedings loop starts at event 0 rather than index-minIndex, so
        // everything left of the window is covered too.
        if(boot) {
            wrapDomain();
            loadTextures(context);
            nld = hld * 1.4f;
            lineWidth = (byte) Math.round(hld * 0.24);
            paint.setTextSize((float) (hld * 2.1));
            controller.onSurfaceCreated();
            for (int i = 0; i <= index + maxIndex; i++) {
                if (i < song.size())
                    createTimeExceedings(i, true, false, index);
            }
            boot = false;
            engine.start();
        }
        else {
            // Covers events between the previous left bound and the new one. The loop is empty
            // unless the bound grew; the right-side loop below works the same way.
            for (int i = previousMin+1; i <= minIndex ; i++) {
                if (index - i >= 0)
                    createTimeExceedings(index - i, false, false, index);
            }
            for (int i = previousMax + 1; i <= maxIndex ; i++) {
                if (index + i < song.size())
                    createTimeExceedings(index + i, true, false, index);
            }
        }

    }

    /**
     * Rebuilds geometry after hld changes. A true result from dump() is treated as the element
     * having left timeExceedings, so i steps back to avoid skipping the next one.
     */
    private void resizeGraphics() {
        for(int i = 0; i<timeExceedings.size(); i++) {
            if(timeExceedings.get(i).dump()) i--;
        }

        // Scales the scroll offset about hRef by new/old hld; the byte cast applies to fluidHLD
        // alone. Example: hld 15 becoming 20 with imageX - hRef = 300 gives 20*300/15 = 400.
        imageX = (byte) fluidHLD * (imageX - hRef) / hld + hRef;
        hld = (byte) fluidHLD;

        loadTextures(context);

        nld = hld * 1.4f;
        lineWidth = (byte) Math.round(hld * 0.24);
        paint.setTextSize((float) (hld * 2.1));

        // hRef does not depend on hld, so only vRef and the window bounds need recomputing.
        vRef = (int) (offsetY * height - 15.5 * hld);


        byte previousMax = maxIndex, previousMin = minIndex;

        maxIndex = (byte) ((1 - offsetX) * width / hld / 6.0f + 1);
        minIndex = (byte) ((offsetX) * width / hld / 6.0f);

        shader = new LinearGradient(0, 0, 0, vRef, gradientEx, gradientIn, Shader.TileMode.CLAMP);
        shaderMirr = new LinearGradient(0, height - vRef, 0, height, gradientIn, gradientEx, Shader.TileMode.CLAMP);

        for (int i = previousMin+1; i <= minIndex ; i++) {
            if (index - i >= 0)
                createTimeExceedings(index - i, false, false, index);
        }
        for (int i = previousMax + 1; i <= maxIndex ; i++) {
            if (index + i < song.size())
                createTimeExceedings(index + i, true, false, index);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Saves the current position as a tick before the engine dies, so surfaceCreated can
        // restore it into the replacement engine.
        engine.tick = interpolate(index,imageX-hRef, true);
        engine.kill();
        controller.onSurfaceDestroyed();

    }

    /**
     * The text colour only enters objectFilter; both shaders are rebuilt because a LinearGradient
     * keeps the colours it was built with.
     */
    public void changeColorPalette(int back, int lines, int context, int text, int gradIn, int gradEx) {
        this.backgroundColor = back;
        this.lineColor = lines;
        this.contextLineColor = context;
        this.objectFilter = new LightingColorFilter(0, text);
        this.gradientIn = gradIn;
        this.gradientEx = gradEx;
        shader = new LinearGradient(0, 0, 0, vRef, gradientEx, gradientIn, Shader.TileMode.CLAMP);
        shaderMirr = new LinearGradient(0, height-vRef, 0, height, gradientIn, gradientEx, Shader.TileMode.CLAMP);
    }

    /**
     * affected must be non-empty and ascending: element 0 is taken as the first changed event, and
     * changeWithin scans it in order. Event indices are renumbered from there, stale exceedings
     * are dropped or have beam heights restored, and visible affected events refresh. Positions
     * are then recomputed for every later event, since widths shift, and forward exceedings are
     * rebuilt for each affected event.
     */
    public void onDataChange(ArrayList<Integer> affected) {
        for(int i = affected.get(0); i<song.size(); i++) {
            if(i == 0) {
                song.get(i).index = 0;
            }
            else song.get(i).index = song.get(i-1).index+1;
        }
        for(int i=0; i<timeExceedings.size(); i++) {
            // An exceeding whose first event changed is dropped; a beam is first told to restoreY,
            // and i steps back after removal.
            if(affected.contains(timeExceedings.get(i).index1)) {
                if (timeExceedings.get(i) instanceof Beam) {
                    ((Beam)timeExceedings.get(i)).restoreY();
                }
                timeExceedings.remove(i);
                i--;
                continue;
            }
            else if (timeExceedings.get(i) instanceof Beam) {
                Beam beam = (Beam) timeExceedings.get(i);
                // A beam that survives but spans a changed event still has its heights restored.
                if(changeWithin(affected, beam.index1, beam.index2)) {
                    beam.restoreY();
                }
            }
        }

        for(int i = index-minIndex; i<=index+maxIndex; i++) {
            if (i < 0 || i >= song.size()) continue;
            if (affected.contains(song.get(i).index)) song.get(i).onDataChange(this);
        }

        for(int i = affected.get(0); i<song.size(); i++) {
            song.get(i).calculateAbsoluteX(i, this);
        }

        for(int i = 0; i<affected.size(); i++) {
            createTimeExceedings(affected.get(i), true, false, this.index);
        }


    }

    /**
     * Finds the first list value not below start and reports whether it is at most end; an empty
     * list throws on get(0). Example: list [3, 8] with range 5..7 gives false, and with range 5..9
     * gives true.
     */
    private boolean changeWithin(ArrayList<Integer> list, int start, int end) {
        int ref = 0;
        int value = list.get(ref);
        while (value < start) {
            ref++;
            if (ref == list.size()) return false;
            value = list.get(ref);
        }
        if (value <= end) return true;
        return false;
    }


    /**
     * Linear interpolation between event i and the next one. With toTick true it maps a pixel
     * offset from hRef to a tick; with toTick false it maps a tick to a pixel offset. Example: ticks
     * 0..4096 over x 0..60 maps refX 30 to tick 2048.
     */
    public int interpolate(int i, int refX, boolean toTick) {
        // Needs distinct ticks and distinct x for the two ends of the segment; otherwise the long
        // division throws ArithmeticException.
        long t1 = (int) song.get(i).data.getStartTick().longValue();
        int x1 = (song.get(i)).xPos*hld;

        long t2;
        int x2;

        if(i<song.size()-1) {
            t2 = song.get(i+1).data.getStartTick();
            x2 = (song.get(i+1)).xPos*hld;
        }
        else {
            // The final event gets a synthetic segment of PPQN*4 ticks and 6*hld pixels. Example:
            // start tick 40960, xPos 100, hld 15 give t2 = 45056 and x2 = 1590.
            t2 = song.get(i).data.getStartTick() + PPQN * 4;
            x2 = (song.get(i)).xPos * hld + 6 * hld;
        }

        if(toTick) return (int) ((refX - x1) * (t2 - t1) / (x2 - x1) + t1);
        else return (int) ((refX - t1) * (x2 - x1) / (t2 - t1) + x1);
    }

    /**
     * The tick is mapped through the segment of the index before it moves, so a tick beyond that
     * segment is extrapolated linearly.
     */
    public int updateByTick(long tick) {

        int previous = index;

        int refX = interpolate(index, (int) tick, false);
        imageX = refX+hRef;
        // Clamps the position between 24 half-lines before the score start and 24 after the last
        // event. Example: hld 15, hRef 250 gives a lower limit of -110.
        imageX = Math.max(imageX, hRef-hld*24);
        imageX = Math.min(imageX, (song.get(song.size()-1).xPos + 24)*hld+hRef);

        // Steps forward while the next event starts at or before the tick, then back while the
        // current event starts after it; the two loops leave index on the last event starting at
        // or before the tick.
        if(index<song.size()-1) {
            do {
                if(tick < song.get(index+1).data.getStartTick()) break;
                index++;
            } while(index<song.size()-1);
        }
        while(tick < song.get(index).data.getStartTick()) {
            if(index<=0) break;
            index--;
        }


        buildUpToEvent(previous);

        return imageX;
    }

    /**
     * Like updateByTick but driven by a pixel position: an offset exactly at the next event's x
     * does not advance index.
     */
    public void updateByX(int x) {
        int previous = index;

        imageX = Math.max(x, hRef-hld*24);
        imageX = Math.min(imageX, (song.get(song.size()-1).xPos + 24)*hld+hRef);

        if(index<song.size()-1) {
            do {
                if(imageX-hRef <= song.get(index+1).xPos*hld) break;
                index++;
            } while(index<song.size()-1);
        }
        // Backward stepping stops at offsets below zero, so while the position is before the score
        // start, index stays where it was.
        while(imageX-hRef < song.get(index).xPos*hld && imageX-hRef>=0) {
            if(index<=0) break;
            index--;
        }

        buildUpToEvent(previous);
    }

    /**
     * Layers bottom to top: background, gradient bands, staff lines, window events, exceedings,
     * then a prefix area painted over the left margin with clef, key and time signature, and
     * finally the scanner.
     */
    @Override
    public void draw(Canvas canvas) {

        Surface surface = getHolder().getSurface();

        if(!surface.isValid()) return;

        super.draw(canvas);

        if(resizeNextDraw) {
            resizeNextDraw = false;
            resizeGraphics();
        }

        byte hLd = hld;

        canvas.drawColor(backgroundColor);


        paint.setShader(shader);
        canvas.drawRect(new Rect(0, 0, width, vRef), paint);
        paint.setShader(shaderMirr);
        canvas.drawRect(new Rect(0, height-vRef, width, height), paint);
        paint.setShader(null);


        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth-1);
        for(Map.Entry<Integer, Staff> staff : fullScore.tracks.get(0).staffs.entrySet()) {
            for (int i = (staff.getKey()-1)*23; i < (staff.getKey()-1)*23+10; i += 2)
                canvas.drawLine(0, vRef + hLd * i, width, vRef + hLd * i, paint);
        }

        paint.setColorFilter(objectFilter);
        paint.setStrokeWidth(lineWidth+1);

        for(int i = index-minIndex; i<=index+maxIndex; i++) {
            if(i<0 || i>=song.size()) continue;
            song.get(i).draw(canvas, this);
        }

        paint.setAntiAlias(true);

        // Exceedings that dump() themselves are skipped and i steps back, the same removal
        // convention used in resizeGraphics.
        for(int i = 0; i<timeExceedings.size(); i++) {
            if(timeExceedings.get(i).dump()) {
                i--;
                continue;
            }
            timeExceedings.get(i).draw(canvas);
        }

        paint.setColorFilter(null);

        paint.setAntiAlias(false);

        // The prefix width is the smaller of the space left of the scanner and the signature's own
        // width, 13 + 2|accIndex| half-lines. marR is how far the signature must move left to fit.
        // Example: width 1000, hld 15, hRef 250, accIndex 2 give 190 against 255, so marginPrefix
        // is 190 and marR is -65.
        int marginPrefStd = (int) (width/2.0f - hLd*4 - hRef);
        int marginPrefSig = hLd * (13+Math.abs(accIndex)*2);
        float marginPrefix = Math.min(marginPrefStd, marginPrefSig);

        int marginRtp1 = (int) (width/2.0f - hLd*4 - hRef - hLd * (13+Math.abs(accIndex)*2));
        float marR = Math.min(0, marginRtp1);

        paint.setColor(backgroundColor);
        paint.setShader(shader);
        canvas.drawRect(0, 0, marginPrefix, vRef, paint);
        paint.setShader(shaderMirr);
        canvas.drawRect(0, height-vRef, marginPrefix, height, paint);
        paint.setShader(null);
        canvas.drawRect(0, vRef, marginPrefix, height-vRef, paint);

        drawMusicalContext(canvas, (int) marginPrefix, (int) marR);

        paint.setColor(backgroundColor);
        canvas.drawBitmap(scanner, (width/2.0f - hLd*2 -hRef ), vRef+ 15.5f *hLd - scanner.getHeight()/2.0f, null);


    }


    /**
     * Each wrapper is registered under WrapperScope.TEXTUAL on its domain tick, which is how the
     * create methods below reach graphics objects from domain ones. Key and time signature come
     * only from the first entries of their sets.
     */
    public void wrapDomain() {
        /**
         * Wrap Note Time Ticks
         */
        Track track = fullScore.tracks.get(0);
        for(int i = 0; i<track.noteTimeTicks.size(); i++) {
            com.domain.NoteTimeTick nTT = track.noteTimeTicks.get(i);
            NoteTimeTick timeTick = new NoteTimeTick(this, nTT, i);
            nTT.registeredWrappers.put(WrapperScope.TEXTUAL, timeTick);
            song.add(timeTick);
        }

        /**
         * Wrap first key signature
         */
        this.accIndex = track.tonalities.first().tonality.getAccIndex();

        /**
         * Wrap first time signature
         */
        this.timeSigUp = track.timeSignatures.first().timeSignature.counter;
        this.timeSigDn = track.timeSignatures.first().timeSignature.denominator;

        /**
         * Wrap clefs
         */
        for(Map.Entry<Integer, Staff> entry : track.staffs.entrySet()) {
            clefs.put(entry.getValue(), entry.getValue().clefRanges.first().clef);
        }
    }

    public int getImageX() {
        return imageX;
    }

    public ArrayList<NoteTimeTick> getSong() {
        return song;
    }

    public int getCurrentIndex() {
        return index;
    }

    public int getHRef() {
        return hRef;
    }


    /**
     * Stretches the drawable to the full w by h ARGB_8888 bitmap, so the aspect ratio comes from
     * the caller's sizes.
     */
    public static Bitmap VectorToBitmap(Context ctx, int id, int w, int h) {
        Drawable vector = ContextCompat.getDrawable(ctx, id);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vector.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vector.draw(canvas);
        return bitmap;
    }

    /**
     * Sizes are hld * k / 17 in integer arithmetic, so hld 17 gives exactly k pixels. Example: hld
     * 15 makes the quarter head 64*15/17 = 56 by 38*15/17 = 33.
     */
    private void loadTextures(Context context) {
        s_resolve = VectorToBitmap(context, R.drawable.s_resolve, hld * 26/17, hld * 102/17);
        s_sharp = VectorToBitmap(context, R.drawable.s_sharp, hld * 30/17, hld * 102/17);
        sd_sharp = VectorToBitmap(context, R.drawable.sd_sharp, hld * 34/17, hld * 34/17);
        s_flat = VectorToBitmap(context, R.drawable.s_flat, hld * 30/17, hld * 92/17);
        sd_flat = VectorToBitmap(context, R.drawable.sd_flat, hld * 45/17, hld * 92/17);
        Gclef = VectorToBitmap(context, R.drawable.s_gclef, hld * 86/17, hld * 245/17);
        Fclef = VectorToBitmap(context, R.drawable.s_fclef, hld * 90/17, hld * 106/17);
        whole = VectorToBitmap(context, R.drawable.s_whole, hld * 64/17, hld * 38/17);
        half = VectorToBitmap(context, R.drawable.s_half, hld * 64/17, hld * 38/17);
        quarter = VectorToBitmap(context, R.drawable.s_quarter, hld * 64/17, hld * 38/17);
        p_quarter = VectorToBitmap(context, R.drawable.sp_quarter, hld * 36/17, hld * 97/17);
        p_eighth = VectorToBitmap(context, R.drawable.sp_eighth, hld * 34/17, hld * 69/17);
        p_eighth2 = VectorToBitmap(context, R.drawable.sp_eighth2, hld * 34/17, hld * 69/17);
        number0 = VectorToBitmap(context, R.drawable.s_0, hld * 47/17, hld * 69/17);
        number1 = VectorToBitmap(context, R.drawable.s_1, hld * 47/17, hld * 69/17);
        number2 = VectorToBitmap(context, R.drawable.s_2, hld * 47/17, hld * 69/17);
        number3 = VectorToBitmap(context, R.drawable.s_3, hld * 47/17, hld * 69/17);
        number4 = VectorToBitmap(context, R.drawable.s_4, hld * 47/17, hld * 69/17);
        number5 = VectorToBitmap(context, R.drawable.s_5, hld * 47/17, hld * 69/17);
        number6 = VectorToBitmap(context, R.drawable.s_6, hld * 47/17, hld * 69/17);
        number7 = VectorToBitmap(context, R.drawable.s_7, hld * 47/17, hld * 69/17);
        number8 = VectorToBitmap(context, R.drawable.s_8, hld * 47/17, hld * 69/17);
        number9 = VectorToBitmap(context, R.drawable.s_9, hld * 47/17, hld * 69/17);
        flag = VectorToBitmap(context, R.drawable.s_flag, hld * 30/17, hld * 97/17);
        flag_mir = VectorToBitmap(context, R.drawable.sm_flag, hld * 34/17, hld * 102/17);
        flag_com = VectorToBitmap(context, R.drawable.sc_flag, hld * 30/17, hld * 74/17);
        flag_mir_com = VectorToBitmap(context, R.drawable.smc_flag, hld * 34/17, hld * 68/17);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.scanner);
        scanner = Bitmap.createScaledBitmap(bitmap, hld * 37/17, hld * 15 *4, true);
    }

    /**
     * Four colour filters, one per entry of markedVoices, which also has four entries.
     */
    public LightingColorFilter[] filters = new LightingColorFilter[] {
      new LightingColorFilter(0, Color.parseColor("#207DA4")),
      new LightingColorFilter(0, Color.parseColor("#903D24")),
      new LightingColorFilter(0, Color.parseColor("#609D14")),
      new LightingColorFilter(0, Color.parseColor("#702D84"))
    };

    public boolean[] markedVoices = new boolean[] {
      false,
      false,
      false,
      false
    };

    /**
     * Graphics that span more than one event. They are appended by createTimeExceedings as events
     * enter the window and leave the list through dump() during draw or resize.
     */
    public ArrayList<TimeExceeding> timeExceedings = new ArrayList<>();

    /**
     * Moving forward builds the events newly past the right edge,
     * previous+maxIndex+1..index+maxIndex; moving backward builds previous-minIndex-1 down to
     * index-minIndex. revert marks events already beyond the opposite new edge after a long jump.
     * Example: previous 10, index 12, maxIndex 10 build events 21 and 22. An unchanged index takes
     * the backward branch with an empty range.
     */
    private void buildUpToEvent(int previous) {
        if(index>previous) {
            for(int i = previous+maxIndex+1; i<=index+maxIndex; i++) {
                if (i < 0 || i >= song.size() ) continue;
                createTimeExceedings(i, true, i<(index-minIndex), previous);
            }
        }
        else {
            for(int i = previous - minIndex -1; i >= index-minIndex; i--) {
                if (i < 0 || i >= song.size() ) continue;
                createTimeExceedings(i, false, i>(index+maxIndex), previous);

            }
        }
    }



    /**
     * A bar end follows the last event of each bar and the last event of the song, unless revert
     * is set. Spanning objects are started only from the end that enters first: the first group
     * when moving forward, the last group when moving backward, so each is built once per
     * crossing.
     */
    private void createTimeExceedings(int i, boolean forward, boolean revert, int previous) {
        NoteTimeTick timeTick = song.get(i);

        if(!revert) {
            if(i < song.size()-1) {
                NoteTimeTick nextTimeTick = song.get(i+1);
                if(timeTick.data.bar != nextTimeTick.data.bar) timeExceedings.add(new BarEnd(this, timeTick));
            }
            else timeExceedings.add(new BarEnd(this, timeTick));
        }



        for (NoteGroup ng : timeTick.data.noteGroups) {
            if (ng.nTole != null) {
                if (forward) {
                    if(ng.nTole.first == ng) {
                        Tuplet t = createTuplet(ng, i, true, revert);
                        if(t != null) timeExceedings.add(t);
                    }

                }
                if (!forward) {
                    if(ng.nTole.last == ng) {
                        Tuplet t = createTuplet(ng, i, false, revert);
                        if(t != null) timeExceedings.add(t);
                    }

                }
            }
        }

        for (NoteGroup ng : timeTick.data.noteGroups) {
            if(ng.beam != null) {
                Beam b;
                if (forward) {
                    if(ng.beam.first == ng) {
                        b = createBeam(ng, i, true, revert);
                        if(b != null) timeExceedings.add(b);
                    }
                }
                if (!forward) {
                    if(ng.beam.last == ng) {
                        b = createBeam(ng, i, false, revert);
                        if(b != null) timeExceedings.add(b);
                    }
                }

            }
        }

        // Only events where the shift starts or ends yield a qualifier; events strictly inside a
        // shift are skipped.
        for(Map.Entry<Staff, OctaveShift> entry : timeTick.data.octaveShifts.entrySet()) {
            ProgressQualifier qualifier = null;

            if(entry.getValue().first == timeTick.data && entry.getValue().last == timeTick.data) qualifier = ProgressQualifier.SINGLE;
            else if(entry.getValue().first == timeTick.data) qualifier = ProgressQualifier.START;
            else if(entry.getValue().last == timeTick.data) qualifier = ProgressQualifier.END;

            if(qualifier == null) continue;

            Shift s = createShift(entry.getKey(), qualifier, i, forward, revert);
            if(s != null) timeExceedings.add(s);
        }

        // A note tied both ways is visited twice, once for the tie leaving it and once for the tie
        // arriving at it.
        for (NoteGroup ng : timeTick.data.noteGroups) {
            for(NoteOrRest nor : ng.noteOrRests) {
                if(nor instanceof Note) {
                    Tie tie;
                    Note note = (Note) nor;
                    if(note.nextTied != null) {
                        tie = createTie(forward, true, note, previous);
                        if(tie != null) timeExceedings.add(tie);
                    }
                    if(note.previousTied != null) {
                        tie = createTie(forward, false, note, previous);
                        if(tie != null) timeExceedings.add(tie);
                    }
                }
            }
        }

    }

    /**
     * Walks neighbouring note groups until the beam's closing group, counting the steps.
     * Groups without a beam are skipped but still counted. Returns null only when revert rejects
     * the span.
     */
    public Beam createBeam(NoteGroup ng, int i, boolean forward, boolean revert) {
        byte steps = 0;
        if(forward) {
            ArrayList<com.alvonix.graphics.NoteGroup> lineChord = new ArrayList<>();
            lineChord.add((com.alvonix.graphics.NoteGroup) ng.registeredWrappers.get(WrapperScope.TEXTUAL));
            while(true) {
                steps++;
                ng = ng.getNextNoteGroup();
                // The inner loop only advances; lineChord receives just the groups that carry a
                // beam.
                while(ng.beam == null) {
                    steps++;
                    ng = ng.getNextNoteGroup();
                }
                lineChord.add((com.alvonix.graphics.NoteGroup) ng.registeredWrappers.get(WrapperScope.TEXTUAL));
                if(ng.beam.last == ng) {
                    if(!revert || steps + i >= i-minIndex) return new Beam(this, lineChord);
                    else break;
                }
            }
        }
        else {
            ArrayList<com.alvonix.graphics.NoteGroup> lineChord = new ArrayList<>();
            lineChord.add((com.alvonix.graphics.NoteGroup) ng.registeredWrappers.get(WrapperScope.TEXTUAL));
            while(true) {
                steps++;
                ng = ng.getPreviousNoteGroup();
                while(ng.beam == null) {
                    steps++;
                    ng = ng.getPreviousNoteGroup();
                }
                // Inserting at the front keeps lineChord in left-to-right order while walking
                // backward.
                lineChord.add(0, (com.alvonix.graphics.NoteGroup) ng.registeredWrappers.get(WrapperScope.TEXTUAL));
                if(ng.beam.first == ng) {
                    if(!revert || i-steps <= i+maxIndex) return new Beam(this, lineChord);
                    else break;
                }
            }
        }
        return null;
    }

    /**
     * Like createBeam but without skipping: every neighbouring group up to nTole.last joins
     * lineChord, so each one must have a non-null nTole or the walk throws NullPointerException.
     */
    public Tuplet createTuplet(NoteGroup ng, int i, boolean forward, boolean revert) {
        byte steps = 0;
        if(forward) {
            ArrayList<com.alvonix.graphics.NoteGroup> lineChord = new ArrayList<>();
            lineChord.add((com.alvonix.graphics.NoteGroup) ng.registeredWrappers.get(WrapperScope.TEXTUAL));
            while(true) {
                steps++;
                ng = ng.getNextNoteGroup();
                lineChord.add((com.alvonix.graphics.NoteGroup) ng.registeredWrappers.get(WrapperScope.TEXTUAL));
                if(ng.nTole.last == ng) {
                    if(!revert || steps + i >= i-minIndex) return new Tuplet(this, lineChord, (byte) 7);
                    else break;
                }
            }
        }
        else {
            ArrayList<com.alvonix.graphics.NoteGroup> lineChord = new ArrayList<>();
            lineChord.add((com.alvonix.graphics.NoteGroup) ng.registeredWrappers.get(WrapperScope.TEXTUAL));
            while(true) {
                steps++;
                ng = ng.getPreviousNoteGroup();
                lineChord.add(0, (com.alvonix.graphics.NoteGroup) ng.registeredWrappers.get(WrapperScope.TEXTUAL));
                if(ng.nTole.first == ng) {
                    if(!revert || i-steps <= i+maxIndex) return new Tuplet(this, lineChord, (byte) 7);
                    else break;
                }
            }
        }
        return null;
    }

    /**
     * For the treble side, takes the minimum of yTop - 3 over groups on any treble staff; for the
     * bass side, the maximum of yBottom + 3 over non-treble groups. Example: a current -7 with
     * yTop -6 becomes -9, and with yTop -4 stays -7.
     */
    private int updateMaxValue(int currentMax, NoteTimeTick tick, boolean up) {
        int value = currentMax;
        for(com.alvonix.graphics.NoteGroup ng : tick.noteGroups) {
            if(up && ng.data.staff.treble) {
                value = (int) Math.min(value, ng.yTop + -3f);
            }
            if(!up && !ng.data.staff.treble) {
                value = (int) Math.max(value, ng.yBottom + 3f);
            }

        }
        return value;
    }

    /**
     * Moving forward builds only from a START event, and moving backward only from an END event,
     * walking until the opposite end; every event walked must carry the shift for this staff. A
     * SINGLE shift is built in either direction unless revert is set. The extreme y found along
     * the way is passed to Shift.
     */
    public Shift createShift(Staff staff, ProgressQualifier qualifier, int index, boolean forward, boolean revert) {
        int maxValue = staff.treble? -7 : 35;

        int steps = 0;

        if(forward) {
            if(qualifier == ProgressQualifier.START) {
                maxValue = updateMaxValue(maxValue, song.get(index), staff.treble);
                while(true) {
                    steps++;
                    maxValue = updateMaxValue(maxValue, song.get(index+steps), staff.treble);
                    if (song.get(index+steps).data.octaveShifts.get(staff).last == song.get(index+steps).data) {
                        if (!revert || index+steps >= index - minIndex) break;
                        else return null;
                    }
                }
                return new Shift(this, song.get(index).data.octaveShifts.get(staff), song.get(index), song.get(index+steps), staff.treble, maxValue);
            }
        }
        else {
            if(qualifier == ProgressQualifier.END) {
                maxValue = updateMaxValue(maxValue, song.get(index), staff.treble);
                while(true) {
                    steps++;
                    maxValue = updateMaxValue(maxValue, song.get(index-steps), staff.treble);
                    if (song.get(index-steps).data.octaveShifts.get(staff).first == song.get(index-steps).data) {
                        if (!revert || index - steps <= index+maxIndex) break;
                        else return null;
                    }
                }
                return new Shift(this, song.get(index).data.octaveShifts.get(staff),song.get(index-steps),song.get(index), staff.treble, maxValue);
            }
        }
        if(qualifier == ProgressQualifier.SINGLE) {
            maxValue = updateMaxValue(maxValue, song.get(index), staff.treble);
            if(!revert) return new Shift(this, song.get(index).data.octaveShifts.get(staff),song.get(index),song.get(index), staff.treble, maxValue);
        }
        return null;
    }

    /**
     * With startsHere true the tie starts at this note; otherwise it ends here. The ending case
     * returns null when the note has no TEXTUAL wrapper.
     */
    private Tie createTie(boolean forward, boolean startsHere, Note note, int previous) {
        if(startsHere) {
            com.alvonix.graphics.Note start = (com.alvonix.graphics.Note) note.registeredWrappers.get(WrapperScope.TEXTUAL);
            com.alvonix.graphics.Note end = (com.alvonix.graphics.Note) note.nextTied.registeredWrappers.get(WrapperScope.TEXTUAL);
            // Moving backward, a starting tie is built only if its end event's index is both below
            // previous-minIndex and above index+maxIndex; moving forward, it is always built.
            if(!forward && (!(end.noteGroup.parent.index < previous-minIndex) || !((end.noteGroup.parent.index > index + maxIndex)))) return null;
            return new Tie(this, start.line, start, end, note.noteGroup.voice);
        }
        else {
            com.alvonix.graphics.Note start = (com.alvonix.graphics.Note) note.previousTied.registeredWrappers.get(WrapperScope.TEXTUAL);
            com.alvonix.graphics.Note end = (com.alvonix.graphics.Note) note.registeredWrappers.get(WrapperScope.TEXTUAL);
            if(end == null) return null;
            // An arriving tie is always built when moving backward; moving forward, its event must
            // lie above previous+maxIndex and below index-minIndex.
            if(!forward || (end.noteGroup.parent.index > previous+maxIndex && end.noteGroup.parent.index < index - minIndex)) return new Tie(this, start.line, start, end, note.noteGroup.voice);
        }
        return null;
    }


    /**
     * Draws per staff, on the prefix area that draw has already cleared. A staff whose clef is
     * missing from clefs makes the switch throw NullPointerException, and clefs other than G and F
     * draw nothing.
     */
    private void drawMusicalContext(Canvas canvas, int marginPrefix, int rightROffset) {


        paint.setColor(contextLineColor);
        paint.setStrokeWidth(lineWidth-1);

        byte hLd = hld;

        for(Map.Entry<Integer, Staff> staff : fullScore.tracks.get(0).staffs.entrySet()) {
            int y = vRef + (staff.getKey() - 1) * 23 * hLd;

            for (int i = 0; i < 10; i += 2) {
                canvas.drawLine(0, y + hLd * i, marginPrefix, y + hLd * i, paint);
            }

            paint.setColorFilter(objectFilter);

            byte shift;
            switch (clefs.get(staff.getValue())) {
                case G:
                    canvas.drawBitmap(Gclef, rightROffset + hLd * 1, y - hLd * 3, paint);
                    shift = 0;
                    break;
                case F:
                    canvas.drawBitmap(Fclef, rightROffset + hLd * 1, y, paint);
                    // The F clef lowers the accidentals by one staff line (2 * hld) compared with
                    // the G clef.
                    shift = (byte) (hLd * 2);
                    break;
                default:
                    shift = 0;
                    break;
            }

            if(accIndex>0) {
                byte accY = -3;
                for(int i = 0; i<accIndex; i++) {
                    canvas.drawBitmap(s_sharp, rightROffset + (i * 2 + 8) * hLd, y + accY*hLd +shift, paint);
                    accY+=pattern[i%3];
                }
            }
            else {
                byte accY = 0;
                for(int i = 0; i<-accIndex; i++) {
                    canvas.drawBitmap(s_flat, rightROffset + (i * 2 + 8) * hLd, y + accY*hLd+shift, paint);
                    accY-=pattern[i%2];
                }
            }
            // The time signature starts after the accidentals, each 2 half-lines wide from 8, plus
            // one half-line gap if any exist. Example: accIndex 3 gives x = 15.
            int x = Math.abs(accIndex) * 2 + 8;
            if(accIndex != 0) x++; //accidental separation


            drawDigits(timeSigUp, rightROffset + hLd*x, y, canvas, paint);
            drawDigits(timeSigDn, rightROffset + hLd*x, y + hLd*4, canvas, paint);

            paint.setColorFilter(null);
        }
    }

    /**
     * Draws up to two digits. Example: 12 with hld 15 draws 1 at x-15 and 2 at x+21. From 100
     * upward the tens value exceeds 9, and drawDigit draws nothing for it.
     */
    public void drawDigits(int number, int x, int y, Canvas canvas, Paint paint) {
        byte n1 = (byte) (number/10);
        byte n0 = (byte) (number%10);

        if(n1==0) {
            drawDigit(n0, x, y, canvas, paint);
        }
        else {
            drawDigit(n1, x-hld, y, canvas, paint);
            drawDigit(n0, (int) (x+1.4f*hld), y, canvas, paint);
        }
    }

    /**
     * Values outside 0..9 draw nothing.
     */
    private void drawDigit(int n, int x, int y, Canvas canvas, Paint paint) {
        switch (n) {
            case 0: canvas.drawBitmap(number0, x, y, paint); break;
            case 1: canvas.drawBitmap(number1, x, y, paint); break;
            case 2: canvas.drawBitmap(number2, x, y, paint); break;
            case 3: canvas.drawBitmap(number3, x, y, paint); break;
            case 4: canvas.drawBitmap(number4, x, y, paint); break;
            case 5: canvas.drawBitmap(number5, x, y, paint); break;
            case 6: canvas.drawBitmap(number6, x, y, paint); break;
            case 7: canvas.drawBitmap(number7, x, y, paint); break;
            case 8: canvas.drawBitmap(number8, x, y, paint); break;
            case 9: canvas.drawBitmap(number9, x, y, paint); break;
        }
    }


    /**
     * Only sets the engine's invalidated flag; no View redraw is requested here.
     */
    @Override
    public void invalidate() {
        engine.invalidated = true;
    }


    private class ScaleDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            invalidate();
            scaling = true;
            // The clamp to 3..127 keeps the value within byte range for hld. Example: hld 15 with
            // factor 1.05 gives 15.75, still 15 as a byte, so no resize; a second 1.05 gives
            // 16.54, which triggers one.
            fluidHLD = Math.max(3, Math.min(127, fluidHLD * detector.getScaleFactor()));
            if((byte)fluidHLD!=hld) resizeNextDraw = true;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Resyncs to hld so any fraction left from the previous pinch is dropped.
            fluidHLD = hld;
            scaling = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        int velocity;
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            controller.onSurfaceSingleTouch(e);
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Converts the current scroll position to a tick and hands it to engine.carryOn before
            // the controller hears of the double tap.
            long tick = interpolate(index, imageX-hRef, true);
            engine.carryOn(tick);
            controller.onSurfaceDoubleTouch(e);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            controller.onSurfaceFling(velocityX, velocityY);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only forwards the distances; any scrolling is done by the controller.
            controller.onSurfaceScroll(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

}
