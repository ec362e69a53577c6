/*
 * Runs the play-along screen for one score. It fills the shared ScoreData from the intent extras,
 * shows the score through sw, and takes touch gestures through the surface callbacks and key bytes
 * through onSend. Three modes sit in mData.practiseMode: LISTEN plays the song back, PRACTISE
 * stops at each event until the demanded keys are held, and PERFORMANCE keeps playing and fills
 * heatbar with misses until a full bar ends the run. mData.noteCursor indexes the next event in
 * getSong() that the chosen hands must play (handMode 0 both, 1 treble, 2 bass). onSend moves it
 * forward on correct keys, and onUpdate moves it on misses or holds playback at it. backToMenu
 * returns the result extras to the caller.
 */
package com.zenvero.PianoScore;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.miditools.PianoListener;
import com.alvonix.Alvonix;
import com.alvonix.SurfaceListener;
import com.alvonix.graphics.Note;
import com.alvonix.graphics.NoteTimeTick;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Surface lifecycle and gesture callbacks come in through SurfaceListener, and raw key messages
 * come in through PianoListener.onSend. Play state is kept in mData, not in fields here, so it
 * lives in the ViewModel rather than in this activity instance.
 */
public class ScoreActivity extends AppCompatActivity implements SurfaceListener, PianoListener {

    private Alvonix sw;
    /**
     * Obtained from ViewModelProvider in onCreate. Holds the mode, hand mode, tempo, note cursor,
     * the held and must-release key lists, and the result flags.
     */
    private ScoreData mData;
    /**
     * Replaced by a new Dialog on every showPause call. onSurfaceDestroyed dismisses it.
     */
    private Dialog pause;
    /**
     * Null until showMenu first runs. A new PopupWindow replaces it on every showMenu call.
     */
    private PopupWindow menu;
    /**
     * Used only in PERFORMANCE, where its progress counts missed or skipped events. Its max grows
     * with the song position, and reaching the max ends the run.
     */
    private ProgressBar heatbar;
    /**
     * Shows the share of the song matched so far, as noteCursor times 100 divided by the event
     * count.
     */
    private TextView percent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with no title and the screen kept on while playing. The window feature is
        // requested before setContentView, which Android requires.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The extras are read without a null check, so the caller must always pass them.
        Bundle bundle = getIntent().getExtras();
        // The "Config" preferences hold the "hld" value (default 17) and the "firstSongStart"
        // flag.
        SharedPreferences preferences = getSharedPreferences("Config", 0);
        // ViewModelProvider hands back the same ScoreData when the activity is recreated, so state
        // such as noteCursor carries over.
        mData = new ViewModelProvider(this).get(ScoreData.class);
        mData.initialize(this,bundle.getString("filename"),bundle.getBoolean("custom"),bundle.getByte("progress"),bundle.getInt("bpm"),bundle.getBoolean("premium"),bundle.getBoolean("listen"));
        // A song that could not be read closes the screen again. The stored line distance goes
        // back as "size", so the caller keeps it.
        if (mData.fullScore == null) {
            Toast.makeText(this, "The song could not be read", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED, new Intent().putExtra("size", (byte) preferences.getInt("hld", 17)));
            finish();
            return;
        }
        sw = new Alvonix(mData.fullScore, this, (byte) preferences.getInt("hld",17),0.5f,0.35f,mData.bpm);
        setContentView(sw);
        // Registers this activity as the receiver, so key messages arrive in onSend.
        Global.global.getReceiver().setReceiver(this);
        // The overlay holds the song name, rect, back button, heat bar and score text. These are
        // only found by findViewById after it has been added.
        addOverlay();

        final TextView songName = findViewById(R.id.songname);
        final ImageView rect = findViewById(R.id.rect);
        songName.setText(bundle.getString("filename"));
        // Alpha runs from 3 down to 0. While the value is above 1 the title stays fully visible
        // and rect stays at 0.7, then both fade out; at value 0.5, for example, rect is at 0.35.
        final ValueAnimator songNameAnimator = ValueAnimator.ofFloat(3.0f, 0.0f);
        songNameAnimator.setDuration(4000);
        songNameAnimator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            songName.setAlpha(value);
            rect.setAlpha(Math.min(value * 0.7f, 0.7f));
            // Once the fade reaches 1 and mData.close is set, the menu is dismissed and both flags
            // are cleared, so this happens only once.
            if (value <= 1.0f && mData.close) {
                if (menu != null) menu.dismiss();
                mData.close = false;
                mData.toggleMenu = false;
            }
        });
        songNameAnimator.start();
        ImageButton backButton = findViewById(R.id.backButton);
        // The on-screen back button goes through the same pause path as the system back key.
        backButton.setOnClickListener(v -> onBackPressed());

        // The heat bar and percentage stay hidden until startPerformance shows them.
        heatbar = findViewById(R.id.heat);
        heatbar.setVisibility(View.INVISIBLE);
        percent = findViewById(R.id.cScore);
        percent.setVisibility(View.INVISIBLE);
        // Without a MIDI device the screen still runs; only a short notice is shown.
        if (!Global.global.getMidiState())
            Toast.makeText(this, getResources().getString(R.string.noMidi), Toast.LENGTH_SHORT).show();

        // The flag is cleared before the dialog is shown, so the welcome appears once even if the
        // screen is left early. The dialog can only be closed with its close button.
        if (preferences.getBoolean("firstSongStart", true)) {
            preferences.edit().putBoolean("firstSongStart", false).apply();
            final Dialog welcome = new Dialog(this);
            welcome.setCancelable(false);
            welcome.requestWindowFeature(Window.FEATURE_NO_TITLE);
            welcome.setContentView(R.layout.welcome2);
            Objects.requireNonNull(welcome.getWindow()).getDecorView().setBackgroundColor(Color.TRANSPARENT);
            welcome.setCanceledOnTouchOutside(false);
            welcome.show();
            final Button close = welcome.findViewById(R.id.close);
            close.setOnClickListener(v -> welcome.dismiss());
        }
    }

    /**
     * Inflated with a null root and added at full size on top of the content view set in onCreate.
     */
    private void addOverlay() {
        final View overlay = LayoutInflater.from(getBaseContext()).inflate(R.layout.overlay_practise, null);
        addContentView(overlay,new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        // Only pauses when not already paused, so a second back press shows no second dialog.
        // super is never called, so back never closes the activity; leaving goes through
        // backToMenu.
        if (!mData.paused) {
            sw.swipeVelocity = 0.0f;
            mData.paused = true;
            showPause();
            sw.engine.pause();
            mData.albeza.stop();
        }
    }

    @Override
    public void onSurfaceReCreated() {
        // Runs when the surface comes back after onSurfaceDestroyed set paused. Outside
        // PERFORMANCE, and while the heat bar is not full, the pause dialog is shown so the player
        // resumes on purpose.
        if (mData.practiseMode != PractiseMode.PERFORMANCE && heatbar.getProgress() < heatbar.getMax())
            showPause();
    }

    @Override
    public void onSurfaceCreated() {
        // Starts before the first note by four seconds' worth of ticks: PPQN ticks per beat times
        // bpm/60 beats per second times 4. At 120 bpm that is 8 beats, or -8·PPQN.
        showMenu();
        sw.engine.positionToTick(-Global.PPQN * mData.bpm / 60 * 4);
        // In LISTEN, playback starts at the same lead-in tick so sound and score begin together.
        if (mData.practiseMode == PractiseMode.LISTEN) mData.albeza.start(-Global.PPQN * mData.bpm / 60 * 4);
        // Points the cursor at the first event that the current hands must play.
        mData.noteCursor = getNoteCursor(0, mData.handMode);
    }

    @Override
    public void onSurfaceDestroyed() {
        // Marks the session paused and stops playback. Both popups are dismissed so they are not
        // left on a window that is going away.
        mData.paused = true;
        mData.albeza.stop();
        if (menu != null) menu.dismiss();
        if (pause != null) pause.dismiss();
    }

    @Override
    public void onSurfaceSingleTouch(MotionEvent event) {
        // A single tap toggles the menu, except in PERFORMANCE, where a tap can only dismiss it.
        // Each showMenu call builds a fresh popup.
        if (!mData.toggleMenu && mData.practiseMode != PractiseMode.PERFORMANCE) {
            showMenu();
            mData.toggleMenu = true;
        }
        else {
            menu.dismiss();
            mData.toggleMenu = false;
        }
    }

    @Override
    public void onSurfaceDoubleTouch(MotionEvent event) {
        // A double tap resumes: the cursor is recomputed from the current index and any swipe
        // motion stops. LISTEN and PERFORMANCE also restart sound at the tick that sw.interpolate
        // gives for the shown position.
        resume(sw.getCurrentIndex());
        sw.swipeVelocity = 0.0f;
        if (mData.practiseMode == PractiseMode.LISTEN || mData.practiseMode == PractiseMode.PERFORMANCE)
            mData.albeza.start(sw.interpolate(sw.index,sw.imageX - sw.hRef,true));
    }

    @Override
    public void onSurfaceScroll(float distX, float distY) {
        // Scrolling is ignored in PERFORMANCE. Otherwise the scroll distance becomes the swipe
        // velocity and engine.pause() is called.
        if (mData.practiseMode != PractiseMode.PERFORMANCE) {
            sw.swipeVelocity = distX;
            sw.invalidate();
            sw.engine.pause();
            // Only the first scroll event of a gesture clears the note marks and stops playback.
            // Later ones find state already SCROLLING.
            if (mData.state != State.SCROLLING) {
                mData.state = State.SCROLLING;
                deselectAllNotes();
                mData.albeza.stop();
            }
        }
    }

    @Override
    public void onSurfaceFling(float velX, float velY) {
        // A fling adds momentum opposite to its x velocity, scaled down by 100; velX 2000 takes 20
        // off swipeVelocity.
        if (mData.practiseMode != PractiseMode.PERFORMANCE)
            sw.swipeVelocity -= velX /100.0f;
    }

    /**
     * Returns the first index at or after index whose event has a note that is not a tied
     * continuation (previousTied null) and lies on a staff the mode wants. mode != 2 admits treble
     * notes and mode != 1 admits bass notes. If no event qualifies, or index is already past the
     * end, the song size is returned. Example: index 3, mode 1, event 3 holds only bass notes and
     * event 4 a treble note gives 4.
     */
    public int getNoteCursor(int index, byte mode) {
        if (index >= sw.getSong().size())
            return sw.getSong().size();
        int move = index - 1;
        boolean sync = false;
        while (!sync) {
            move ++;
            if (move == sw.getSong().size())
                break;
            for (byte i = 0; i < sw.getSong().get(move).noteList.size(); i++) {
                if (sw.getSong().get(move).noteList.get(i).note.previousTied == null &&
                        (sw.getSong().get(move).noteList.get(i).note.noteGroup.staff.treble && mode != 2 || !sw.getSong().get(move).noteList.get(i).note.noteGroup.staff.treble && mode != 1))
                    sync = true;
            }
        }
        return move;
    }

    /**
     * Collects the pitches the player must press at counter, using the same tie and staff filter
     * as getNoteCursor. The result is empty at the end of the song.
     */
    public ArrayList<Byte> getEventDemand(int counter, byte mode) {
        ArrayList<Byte> demand = new ArrayList<>();
        if (counter == sw.getSong().size()) return demand;
        for (byte i = 0; i < sw.getSong().get(counter).noteList.size(); i++) {
            if (sw.getSong().get(counter).noteList.get(i).note.previousTied == null &&
                    (sw.getSong().get(counter).noteList.get(i).note.noteGroup.staff.treble && mode != 2 || !sw.getSong().get(counter).noteList.get(i).note.noteGroup.staff.treble && mode != 1))
                demand.add((byte) sw.getSong().get(counter).noteList.get(i).getPitch());
        }
        return demand;
    }

    /**
     * Decides whether the held keys in input satisfy the event at cursor. releaseKeys holds keys
     * already used for a matched event; any of them no longer held is dropped first, so a key
     * counts again only after it has been lifted.
     */
    public boolean checkKeys(int cursor, byte mode, ArrayList<Byte> input, boolean animate, byte pressedKey) {
        boolean correct = false;
        for (int i = 0; i < mData.releaseKeys.size(); i++) {
            if (!input.contains(mData.releaseKeys.get(i))) {
                // Removing shifts the next element into slot i, so i steps back to avoid skipping
                // it.
                mData.releaseKeys.remove(i);
                i--;
            }
        }
        // With animate set, only the notes at cursor whose pitch equals the key just pressed, and
        // whose staff fits the hand mode, are animated.
        if (animate && cursor < sw.getSong().size()) {
            NoteTimeTick noteTimeTick = sw.getSong().get(cursor);
            for (byte i = 0; i < noteTimeTick.noteList.size(); i++) {
                Note noteImage = noteTimeTick.noteList.get(i);
                if (pressedKey == noteImage.getPitch() &&
                        (sw.getSong().get(cursor).noteList.get(i).note.noteGroup.staff.treble && mode != 2 || !sw.getSong().get(cursor).noteList.get(i).note.noteGroup.staff.treble && mode != 1))
                    noteImage.animate(sw);
            }
        }
        ArrayList<Byte> demand = getEventDemand(cursor, mode);
        // A match counts only when cursor is at most four events ahead of sw.index. An empty
        // demand at the end gives count 0 equal to size 0, so it reports true within that range.
        if (cursor - sw.index <= 4) {
            int count = 0;
            for (int i = 0; i < demand.size(); i++) {
                if (input.contains(demand.get(i)))
                    count++;
                // A demanded key that has not been lifted since the last match blocks the match at
                // once. Example: demand {60,64} with both held matches, but fails while 60 is
                // still in releaseKeys.
                if (mData.releaseKeys.contains(demand.get(i))) return false;
            }
            if (count == demand.size()) correct = true;
        }
        return correct;
    }

    /**
     * Clears marks 1 and 2, the same marks markEvent sets for the two hands, on every event of the
     * song.
     */
    public void deselectAllNotes() {
        ArrayList<Integer> mark = new ArrayList<>();
        mark.add(1); mark.add(2);
        for (int i = 0; i < sw.getSong().size(); i++) {
            sw.getSong().get(i).unMark(sw, mark);
        }
    }

    /**
     * Connection changes are ignored here; the MIDI state is only checked once in onCreate.
     */
    @Override
    public void deviceConnect() {}

    @Override
    public void deviceDisconnect() {}

    /**
     * Reads a status byte, a pitch and a velocity from the start of bytes. The high nibble of the
     * status is the message type, and the channel nibble is dropped.
     */
    @Override
    public void onSend(byte[] bytes, int offset, int count, long timestamp) {
        final byte event = (byte) ((bytes[0] >> 4) & 0xF);
        final byte pitch = bytes[1];
        final byte intensity = bytes[2];
        // Type 9 is a MIDI note-on. A velocity of 0 is handled as a release, as MIDI allows.
        if (event == 9) {
            if (intensity == 0) {
                // Every copy of the pitch is removed. checkKeys then reruns without animation so
                // releaseKeys drops what is no longer held.
                for (int i = 0; i < mData.activeKeys.size(); i++) {
                    if (mData.activeKeys.get(i) == pitch) {
                        mData.activeKeys.remove(i);
                        i--;
                        checkKeys(mData.noteCursor, mData.handMode, mData.activeKeys, false, pitch);
                    }
                }
            }
            else {
                // A note-on for a key already in activeKeys is taken as a release of that key, not
                // as a new press.
                boolean found = false;
                for (int i = 0; i < mData.activeKeys.size(); i++) {
                    if (mData.activeKeys.get(i) == pitch) {
                        mData.activeKeys.remove(i);
                        i--;
                        checkKeys(mData.noteCursor, mData.handMode, mData.activeKeys, false, pitch);
                        found = true;
                    }
                }
                if (!found) {
                    mData.activeKeys.add(pitch);
                    // In PRACTISE, a correct chord puts all held keys into releaseKeys so they
                    // must be lifted before counting again. The event is marked, and the cursor
                    // moves past it to the next event the hands must play before playback carries
                    // on.
                    if (mData.practiseMode == PractiseMode.PRACTISE && checkKeys(mData.noteCursor, mData.handMode, mData.activeKeys, true, pitch)) {
                        mData.releaseKeys.addAll(mData.activeKeys);
                        markEvent(mData.noteCursor);
                        mData.noteCursor ++;
                        mData.noteCursor = getNoteCursor(mData.noteCursor, mData.handMode);
                        mData.state = State.RUNNING;
                        sw.engine.carryOn();
                    }
                    if (mData.practiseMode == PractiseMode.PERFORMANCE) {
                        int counter = sw.index;
                        // Picks whichever of the current or next event starts nearer to
                        // engine.tick. Example: starts 960 and 1200 with tick 1100 give 140 > 100,
                        // so counter is the next event.
                        if (sw.index < sw.getSong().size() - 1 && sw.engine.tick - sw.getSong().get(sw.index).data.getStartTick() > sw.getSong().get(sw.index + 1).data.getStartTick() - sw.engine.tick)
                            counter = sw.index + 1;
                        // An event before the cursor was already matched; striking it again
                        // scores nothing.
                        if (checkKeys(counter, mData.handMode, mData.activeKeys, true, pitch) && counter >= mData.noteCursor) {
                            mData.releaseKeys.addAll(mData.activeKeys);
                            markEvent(counter);
                            // Every demanded event jumped over adds heat: a cursor of 8 matched at
                            // counter 11 adds 3.
                            heatbar.setProgress(heatbar.getProgress() + counter - mData.noteCursor);
                            mData.noteCursor = counter + 1;
                            mData.noteCursor = getNoteCursor(mData.noteCursor, mData.handMode);
                            mData.state = State.RUNNING;
                        }
                    }
                }
            }
        }
        // Type 8 is an explicit MIDI note-off and is handled like a zero-velocity note-on.
        if (event == 8) {
            for (int i = 0; i < mData.activeKeys.size(); i++) {
                if (mData.activeKeys.get(i) == pitch) {
                    mData.activeKeys.remove(i);
                    i--;
                    checkKeys(mData.noteCursor, mData.handMode, mData.activeKeys, false, pitch);
                }
            }
        }
    }

    /**
     * Picks marks by hand mode: 0 sets marks 1 and 2, 1 sets only 1, and 2 sets only 2. Past the
     * last event nothing is marked.
     */
    private void markEvent(int cursor) {
        if (cursor >= sw.getSong().size())
            return;
        ArrayList<Integer> marks = new ArrayList<>();
        if (mData.handMode == 0 || mData.handMode == 1)
            marks.add(1);
        if (mData.handMode == 0 || mData.handMode == 2)
            marks.add(2);
        sw.getSong().get(cursor).mark(sw, marks);
    }

    @Override
    public void onUpdate(long tick, int index) {
        if (mData.practiseMode == PractiseMode.PERFORMANCE && !mData.resetProgress && !mData.paused) {
            // View text changes go through runOnUiThread. Example: cursor 45 of 180 events shows
            // 25.
            runOnUiThread(() -> percent.setText(String.format(getString(R.string.progress), mData.noteCursor * 100 / sw.getSong().size())));

            // A full heat bar ends the run. paused is set so later updates skip this whole block,
            // and the score is passed to game over as a byte percent.
            if (heatbar.getProgress() >= heatbar.getMax()) {
                sw.engine.pause();
                mData.paused = true;
                runOnUiThread(() -> showGameOver((byte) (mData.noteCursor * 100 / sw.getSong().size())));
            }
            // Once the last event's start plus four beats of ticks has passed, the run counts as
            // finished with progress 100 and the screen closes.
            if (sw.index == sw.getSong().size() - 1 && tick >= sw.getSong().get(sw.getSong().size() - 1).data.getStartTick() + Global.PPQN * 4) {
                sw.engine.pause();
                mData.progress = 100;
                backToMenu();
            }
            // The allowed heat grows with position, index/10 + 5: 5 at the start and 10 at index
            // 57. It is set after the full-bar check above, so that check uses the previous max.
            heatbar.setMax(sw.index / 10 + 5);
            // When playback has passed the cursor, that event counts as missed and adds one heat.
            // The cursor moves on to the next tick that demands notes of the chosen hands.
            if (sw.index > mData.noteCursor) {
                mData.noteCursor = getNoteCursor(mData.noteCursor + 1, mData.handMode);
                heatbar.setProgress(heatbar.getProgress() + 1);
            }
        }
        // In PRACTISE, once playback passes the start of the cursor event, it is paused and moved
        // back to that start. It stays in WAITING until onSend gets the right keys.
        if (mData.practiseMode == PractiseMode.PRACTISE && mData.noteCursor < sw.getSong().size() &&
        sw.getSong().get(mData.noteCursor).data.getStartTick() - tick < 0) {
            sw.engine.pause();
            sw.engine.positionToTick(sw.getSong().get(mData.noteCursor).data.getStartTick());
            mData.state = State.WAITING;
        }
        // The flag is consumed on the next update. It also skips the PERFORMANCE block for that
        // update, since the block requires the flag to be clear.
        if (mData.resetProgress) {
            mData.resetProgress = false;
            heatbar.setProgress(0);
        }
    }

    /**
     * Gives other classes the event list through this activity.
     */
    public ArrayList<NoteTimeTick> getSong() {
        return sw.getSong();
    }

    public int getBpm() {
        return mData.bpm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets RUNNING and recomputes the cursor. When sw.getImageX() - sw.getHRef() is negative, the
     * search includes index; otherwise it starts at index + 1.
     */
    private void resume(int index) {
        mData.state = State.RUNNING;
        if (sw.getImageX() -sw.getHRef() < 0) mData.noteCursor = getNoteCursor(index, mData.handMode);
        else mData.noteCursor = getNoteCursor(index + 1, mData.handMode);
    }

    private void startPerformance() {
        // Without premium, only requestAbo is set; it reaches the caller as "abo" in backToMenu.
        if (mData.premiumRequired) {
            mData.requestAbo = true;
            Toast.makeText(this,getResources().getString(R.string.buyFullV),Toast.LENGTH_SHORT).show();
        }
        else {
            mData.resetProgress = true;
            mData.albeza.stop();
            // Track 0 is muted and every other track unmuted, so the player supplies track 0 while
            // the rest plays along.
            mData.albeza.trackInfo.get(0).muteTrack();
            for (int i = 1; i < mData.albeza.trackInfo.size(); i++)
                mData.albeza.trackInfo.get(i).unMuteTrack();
            mData.paused = false;
            mData.practiseMode = PractiseMode.PERFORMANCE;
            deselectAllNotes();
            mData.bpm = mData.originalBpm;
            // A three-second lead-in in ticks at the original tempo, built like the four-second
            // one in onSurfaceCreated.
            int startTick = -Global.PPQN * mData.bpm / 60 * 3;
            // The wall-clock time at which tick 0 is due: now plus the lead-in in milliseconds. At
            // 120 bpm, startTick is -6·PPQN, which gives now + 3000 when both PPQN constants
            // agree.
            long systemTime = -startTick * 60 * 1000 / mData.bpm / Alvonix.PPQN + System.currentTimeMillis();
            sw.engine.bpmChange(mData.bpm, systemTime);
            mData.albeza.bpmChange(mData.bpm, systemTime);
            mData.toggleMenu = false;
            menu.dismiss();
            mData.noteCursor = getNoteCursor(0, mData.handMode);
            mData.albeza.start(startTick);
            // Playback is synchronised to the time that engine.carryOn returns for the same start
            // tick.
            mData.albeza.synchronize(sw.engine.carryOn(startTick));
            percent.setVisibility(View.VISIBLE);
            heatbar.setVisibility(View.VISIBLE);
            heatbar.setProgress(0);
            mData.state = State.RUNNING;
        }
    }

    /**
     * Builds a new non-cancelable dialog, so it can only be left through its menu or resume
     * buttons. An exception is printed and the screen goes on without the dialog.
     */
    private void showPause() {
        try {
            pause = new Dialog(this);
            pause.setContentView(R.layout.pause);
            Objects.requireNonNull(pause.getWindow()).getDecorView().setBackgroundColor(Color.TRANSPARENT);
            pause.getWindow().setGravity(Gravity.CENTER);
            pause.setCanceledOnTouchOutside(false);
            pause.setCancelable(false);
            pause.show();
            final ImageButton menu = pause.findViewById(R.id.menu);
            menu.setOnClickListener(v -> backToMenu());
            final ImageButton resume = pause.findViewById(R.id.resume);
            resume.setOnClickListener(v -> {
                pause.dismiss();
                mData.paused = false;
                // While WAITING, the search starts one index earlier, so resume's +1 does not skip
                // the event still being waited for.
                if (mData.state == State.WAITING) resume(sw.getCurrentIndex() - 1);
                else resume(sw.getCurrentIndex());
                sw.swipeVelocity = 0.0f;
                // engine.tick is set from the scrolled position before carryOn, so play resumes
                // where the player left the view.
                sw.engine.tick = sw.interpolate(sw.index,sw.imageX - sw.hRef,true);
                long systemTime = sw.engine.carryOn();
                // Only LISTEN and PERFORMANCE restart sound; PRACTISE resumes silently.
                if (mData.practiseMode == PractiseMode.LISTEN || mData.practiseMode == PractiseMode.PERFORMANCE) {
                    mData.albeza.start(sw.interpolate(sw.index, sw.imageX - sw.hRef, true));
                    mData.albeza.synchronize(systemTime);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In PERFORMANCE the stored progress is raised to the percentage reached, if higher. complete
     * is true only when the cursor reached the end, giving 100. The returned extras are progress,
     * size (sw.hld), complete and abo.
     */
    void backToMenu() {
        boolean complete = false;
        if (mData.practiseMode == PractiseMode.PERFORMANCE) {
            if (mData.noteCursor * 100 / sw.getSong().size() > mData.progress) {
                mData.progress = (byte) (mData.noteCursor * 100 / sw.getSong().size());
            }
            if (mData.noteCursor * 100 / sw.getSong().size() == 100)
                complete = true;
        }
        final Intent intent = new Intent();
        intent.putExtra("progress", mData.progress);
        intent.putExtra("size", sw.hld);
        intent.putExtra("complete", complete);
        intent.putExtra("abo", mData.requestAbo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The dialog can't be cancelled, so one of its four buttons must be used. Sound stops, track 0
     * is unmuted again and the backing flag is cleared.
     */
    private void showGameOver(byte progress) {
        try {
            final Dialog gameOver = new Dialog(this);
            gameOver.setContentView(R.layout.gameover);
            Objects.requireNonNull(gameOver.getWindow()).getDecorView().setBackgroundColor(Color.TRANSPARENT);
            gameOver.getWindow().setGravity(Gravity.CENTER);
            gameOver.setCanceledOnTouchOutside(false);
            gameOver.setCancelable(false);
            gameOver.show();
            mData.albeza.stop();
            mData.albeza.trackInfo.get(0).unMuteTrack();
            mData.backingTrackMuted = false;

            final TextView highscore = gameOver.findViewById(R.id.highscore);
            // The run's percentage is compared with the stored best; a higher one replaces it and
            // the new-highscore text is shown.
            if (progress > mData.progress) {
                highscore.setText(String.format(getString(R.string.newHighscore), progress));
                mData.progress = progress;
            }
            else
                highscore.setText(String.format(getString(R.string.score), progress, mData.progress));

            final ImageButton menu = gameOver.findViewById(R.id.menu);
            menu.setOnClickListener(v -> backToMenu());
            final ImageButton again = gameOver.findViewById(R.id.retry);
            again.setOnClickListener(v -> {
                gameOver.dismiss();
                startPerformance();
            });
            final ImageButton playback = gameOver.findViewById(R.id.playback);
            // Playback leaves PERFORMANCE for LISTEN and restarts sound from the tick where the
            // run stopped. resetProgress zeroes the heat bar on the next update.
            playback.setOnClickListener(v -> {
                mData.paused = false;
                percent.setVisibility(View.INVISIBLE);
                heatbar.setVisibility(View.INVISIBLE);
                mData.resetProgress = true;
                mData.practiseMode = PractiseMode.LISTEN;
                gameOver.dismiss();
                mData.albeza.stop();
                mData.albeza.start(sw.engine.tick);
                mData.albeza.synchronize(sw.engine.carryOn(sw.engine.tick));
                mData.state = State.RUNNING;
            });
            final ImageButton practise = gameOver.findViewById(R.id.practise);
            // Practise switches to PRACTISE and recomputes the cursor from one index back, so the
            // current event is not skipped.
            practise.setOnClickListener(v -> {
                mData.paused = false;
                percent.setVisibility(View.INVISIBLE);
                heatbar.setVisibility(View.INVISIBLE);
                mData.resetProgress = true;
                mData.practiseMode = PractiseMode.PRACTISE;
                gameOver.dismiss();
                resume(sw.getCurrentIndex() - 1);
                mData.state = State.RUNNING;
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new non-focusable popup, anchored at the top end, on every call. All handlers below
     * read mData when clicked, not when built.
     */
    void showMenu() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            final ViewGroup container = findViewById(R.id.popup);
            final View containerView = layoutInflater.inflate(R.layout.menu, container);
            menu = new PopupWindow(containerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            menu.setAnimationStyle(R.style.menu_animation);
            menu.showAtLocation(containerView, Gravity.TOP | Gravity.END, 0, 0);

            final ImageButton stop = containerView.findViewById(R.id.ab);
            // The stop button's icon is set only in LISTEN: with a MIDI file it shows the backing
            // track's mute state; otherwise a plain icon is shown.
            if (mData.practiseMode == PractiseMode.LISTEN) {
                if (mData.midFile) {
                    if (mData.backingTrackMuted) stop.setImageResource(R.drawable.hud_playmidi);
                    else stop.setImageResource(R.drawable.hud_stop);
                }
                else stop.setImageResource(R.drawable.hud_rect);
            }
            stop.setOnClickListener(v -> {
                // Toggles tracks 1 and up together while track 0 keeps sounding. It acts only in
                // LISTEN with a MIDI file.
                if (mData.practiseMode == PractiseMode.LISTEN && mData.midFile) {
                    if (mData.backingTrackMuted) {
                        for (int i = 1; i < mData.albeza.trackInfo.size(); i++)
                            mData.albeza.trackInfo.get(i).unMuteTrack();
                        mData.backingTrackMuted = false;
                        stop.setImageResource(R.drawable.hud_stop);
                    }
                    else {
                        for (int i = 1; i < mData.albeza.trackInfo.size(); i++)
                            mData.albeza.trackInfo.get(i).muteTrack();
                        mData.backingTrackMuted = true;
                        stop.setImageResource(R.drawable.hud_playmidi);
                    }
                }
            });
            final Spinner hands = containerView.findViewById(R.id.hands);
            final SimpleImageArrayAdapter handsAdapter = new SimpleImageArrayAdapter(this,
                    new Integer[]{R.drawable.hud_hands, R.drawable.hud_hand_r, R.drawable.hud_hand_l});
            hands.setAdapter(handsAdapter);
            hands.setSelection(mData.handMode, false);
            hands.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // ArrayAdapter uses the position as the item id, so id is 0 for both hands, 1
                    // for the right hand and 2 for the left hand.
                    mData.handMode = (byte) id;
                    // Outside LISTEN the cursor is recomputed for the new hands, stepping back one
                    // index while WAITING as in the pause dialog. In LISTEN the choice instead
                    // selects which staff of track 0 sounds.
                    if (mData.practiseMode != PractiseMode.LISTEN) {
                        if (mData.state == State.WAITING) resume(sw.getCurrentIndex() - 1);
                        else resume(sw.getCurrentIndex());
                    }
                    else {
                        if (id == 0) mData.albeza.trackInfo.get(0).unMuteTrack();
                        if (id == 1) {
                            mData.albeza.trackInfo.get(0).unMuteStaff(1);
                            mData.albeza.trackInfo.get(0).muteStaff(2);
                        }
                        if (id == 2) {
                            mData.albeza.trackInfo.get(0).muteStaff(1);
                            mData.albeza.trackInfo.get(0).unMuteStaff(2);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            final ImageButton modeButton = containerView.findViewById(R.id.mode);
            if (mData.practiseMode != PractiseMode.LISTEN) modeButton.setImageResource(R.drawable.hud_playback);
            else modeButton.setImageResource(R.drawable.hud_practise);
            modeButton.setOnClickListener(v -> {
                // Without premium, switching modes only sets requestAbo and shows a notice.
                if (mData.premiumRequired) {
                    mData.requestAbo = true;
                    Toast.makeText(this,getResources().getString(R.string.buyFullV),Toast.LENGTH_SHORT).show();
                }
                else {
                    // From LISTEN to PRACTISE sound stops and the cursor is recomputed. The other
                    // way, sound restarts from the shown position and the stop icon is refreshed.
                    if (mData.practiseMode == PractiseMode.LISTEN) {
                        mData.albeza.stop();
                        resume(sw.getCurrentIndex());
                        mData.practiseMode = PractiseMode.PRACTISE;
                        modeButton.setImageResource(R.drawable.hud_playback);
                    } else {
                        mData.practiseMode = PractiseMode.LISTEN;
                        long startTick = sw.interpolate(sw.index, sw.imageX - sw.hRef, true);
                        mData.albeza.start(startTick);
                        mData.albeza.synchronize(sw.engine.carryOn(startTick));
                        if (mData.midFile) {
                            if (mData.backingTrackMuted) stop.setImageResource(R.drawable.hud_playmidi);
                            else stop.setImageResource(R.drawable.hud_stop);
                        } else stop.setImageResource(R.drawable.hud_rect);
                        resume(sw.getCurrentIndex());
                        mData.state = State.RUNNING;
                        modeButton.setImageResource(R.drawable.hud_practise);
                    }
                }
            });
            final ImageButton drill = containerView.findViewById(R.id.show);
            drill.setOnClickListener(v -> startPerformance());

            final TextView tempo = containerView.findViewById(R.id.tempo);
            final SeekBar tempoSize = containerView.findViewById(R.id.size);
            // The bar's progress is bpm - 20, so bar 0 means 20 bpm.
            tempoSize.setProgress(mData.bpm - 20);
            tempo.setText(String.valueOf(mData.bpm));
            // Posted so the thumb bounds are known after layout. The label is centred over the
            // thumb using the thumb's left edge plus half the gap between thumb and label widths.
            tempo.post(() -> tempo.setX(tempoSize.getX() + tempoSize.getPaddingStart() + tempoSize.getThumb().getBounds().left +
                    (tempoSize.getThumb().getIntrinsicWidth() - tempo.getMinimumWidth()) / 2.0f));
            tempoSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The current tick is read at the old tempo before bpm changes. systemTime is
                    // then when tick 0 would fall at the new tempo: with tick 4·PPQN and a new bpm
                    // of 60, that is 4000 ms before now.
                    final long startTick = sw.engine.getCurrentTick(mData.bpm);
                    mData.bpm = progress + 20;
                    final long systemTime = -startTick * 60 * 1000 / mData.bpm / Alvonix.PPQN + System.currentTimeMillis();
                    sw.engine.bpmChange(mData.bpm, systemTime);
                    mData.albeza.bpmChange(mData.bpm, systemTime);
                    tempo.setText(String.valueOf(progress + 20));
                    tempo.setX(tempoSize.getX() + tempoSize.getPaddingStart() + tempoSize.getThumb().getBounds().left +
                            (tempoSize.getThumb().getIntrinsicWidth() - tempo.getMinimumWidth()) / 2.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each drawable as the background of a new ImageView, in both the spinner and its
     * drop-down. Convert views are not reused.
     */
    private static class SimpleImageArrayAdapter extends ArrayAdapter<Integer>
    {
        private Integer[] images;

        SimpleImageArrayAdapter(Context context, Integer[] images) {
            super(context, android.R.layout.simple_spinner_item, images);
            this.images = images;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getImageForPosition(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getImageForPosition(position);
        }

        private View getImageForPosition(int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(images[position]);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }
    }
}
