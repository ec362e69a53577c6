/*
 * Draws a piano roll for the current track: black-key stripes and pitch lines down the side,
 * quarter-note lines across, and each note as a bar from its start tick for its length. The
 * visible window lives in EditorData as startX and scaleX in ticks and startY and scaleY in
 * pitches, which tickToX and pitchToY map onto the view. Dragging pans and pinching zooms that
 * window, repainting this view and the attached keyboard, so attachKeyboard must come before any
 * gesture.
 */
package com.zenvero.PianoScore.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.domain.NoteGroup;
import com.domain.NoteOrRest;
import com.domain.NoteTimeTick;
import com.zenvero.PianoScore.Global;

import java.util.ArrayList;

public class RollView extends View {
   private Keyboard      keyboard;
   /**
    * Initialised with the view, so it must be inflated in an Editor activity, whose EditorData it
    * shares.
    */
   private EditorData data = new ViewModelProvider((Editor) getContext()).get(EditorData.class);
   private float         factorX, factorY;
   private int           width, height, stripeColor, lineColor, cursorX, cursorX2;
   private float         cursorY, cursorY2;
   public boolean        editing;
   private boolean       scaling, selecting;
   private int           selectIndex, patternLength, size;
   /**
    * onObj is 0 for no hit, 1 for a press on a selected note's body and 2 for its end handle; 1
    * and 2 stop the scroll gesture from panning.
    */
   private byte          selMinPitch = 120, selMaxPitch, onObj;
   private ArrayList<Note> selected = new ArrayList<>();
   private Paint         paint = new Paint();

   public RollView(Context context, AttributeSet attrs) {
      super(context, attrs);
      scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
      lineColor     = Color.parseColor("#404A50");
      stripeColor   = Color.parseColor("#14242A");
      paint.setColor(lineColor);
      this.setOnTouchListener((view, event) -> {
         int action = event.getAction() & MotionEvent.ACTION_MASK;
         if (event.getPointerCount() > 1) {
            // factorX and factorY are the cosine and sine of the angle between the two pointers,
            // used as exponents on the pinch scale; pointers 300 px apart on a level line give 1
            // and 0, so the pinch zooms time only.
            float dist    = (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow((event.getY(0) - event.getY(1)), 2));
            factorX = Math.abs(event.getX(0) - event.getX(1)) / dist;
            factorY = Math.abs(event.getY(0) - event.getY(1)) / dist;
         }
         if (editing) {
            if (action == MotionEvent.ACTION_DOWN) {
               Note note = selected.get(selectIndex);
               // End handle: a press within 50 px of the point 35 px right of the note's end, at
               // the vertical middle of its pitch row.
               if (Math.sqrt(Math.pow(event.getX() - 35 - tickToX(note.tick + note.duration), 2) + Math.pow(event.getY() - pitchToY(note.pitch + 0.5f), 2)) < 50) {
                  onObj = 2;
                  if (selected.size() == 1) {
                     cursorX = note.duration;
                  }
               }
               else if (event.getX() > tickToX(note.tick) && event.getX() < tickToX(note.tick + note.duration)) {
                  onObj = 1;
                  cursorX = selected.get(0).tick;
                  cursorY = selected.get(0).pitch;
               }
            }
            if (action == MotionEvent.ACTION_UP ) {
               onObj = 0;
            }
         }
         // While selecting, moves only update the rectangle's far corner and neither detector sees
         // the event, so the view cannot pan or zoom.
         if (selecting) {
            if (action == MotionEvent.ACTION_MOVE ) {
               cursorX2 = (int) event.getX();
               cursorY2 = event.getY();
            }
         }
         else {
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
         }
         return true;
      });
   }

   void attachKeyboard(Keyboard keyboard) {
      this.keyboard = keyboard;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      width  = MeasureSpec.getSize(widthMeasureSpec);
      height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(width, height);
   }

   /**
    * Ticks to pixels across the window; with startX 960, scaleX 1920 and width 1080, tick 1920
    * maps to x 540.
    */
   private int tickToX(long tick) {
      return (int) ((tick - data.startX) * width / (int) data.scaleX);
   }

   /**
    * Pitch grows upward from the bottom edge; with height 1200, scaleY 24 and startY 60, pitch 66
    * maps to y 900.
    */
   private int pitchToY(float pitch) {
      return (int) (height - (height / data.scaleY) * (pitch - data.startY));
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      paint.setColor(stripeColor);
      // Fractional part of startY, which offsets every row so the grid scrolls smoothly between
      // whole pitches.
      float startPitch = data.startY - (int) data.startY;
      for (byte i = 0; i < data.scaleY + 1; i++) {
         byte m = (byte) (((int)data.startY + i) % 12);
         // Pitch classes of the black keys, counting C as 0 in MIDI numbering.
         if (m == 1 || m == 3 || m == 6 || m == 8 || m == 10) {
            int y = (int) (height - height / data.scaleY * (i - startPitch));
            int y2 = (int) (height - height / data.scaleY * (i + 1 - startPitch));
            canvas.drawRect(0, y, width, y2, paint);
         }
      }
      //H_LINES
      paint.setColor(lineColor);
      paint.setStrokeWidth(2);
      startPitch  = data.startY - (int) data.startY;
      for (byte i = 0; i < data.scaleY + 1; i++) {
         int y = (int) (height - height / data.scaleY * (i - startPitch));
         // Lines at pitch class 0 are drawn thicker; the width carries over and is reset at the
         // next pitch.
         if (((int)data.startY + i) % 12 == 0) paint.setStrokeWidth(5);
         if (((int)data.startY + i) % 12 == 1) paint.setStrokeWidth(2);
         canvas.drawLine(0, y, width, y, paint);
      }
      //V_LINES
      paint.setStrokeWidth(2);
      // One line per PPQN ticks, starting at the quarter boundary at or before startX; with PPQN
      // 480 and startX 1000 the first line is tick 960, drawn 40 ticks left of the edge.
      for (int i = 0; i < data.scaleX + Global.PPQN; i += Global.PPQN) {
         if ((data.startX / Global.PPQN * Global.PPQN + i) % data.cellTick == 0) paint.setStrokeWidth(5);
         if ((data.startX / Global.PPQN * Global.PPQN + i) % data.cellTick == Global.PPQN) paint.setStrokeWidth(2);
         int x = (i - data.startX % Global.PPQN) * width / (int) data.scaleX;
         canvas.drawLine(x, 0, x, height, paint);
      }
      //NOTES
      paint.setColor(data.track.getColor());
      // Bar index is tick / cellTick; the loop visits the bars touched by the window and stops at
      // the track's last bar.
      for(int i = 0; i < data.scaleX / data.cellTick + 1 && data.startX/data.cellTick + i != data.track.getData().bars.size(); i++)
         for(NoteTimeTick t : data.track.getData().getBar(data.startX/data.cellTick + i).noteTimeTicks)
            for(NoteGroup g : t.noteGroups)
               for(NoteOrRest n : g.noteOrRests)
                  if(n instanceof com.domain.Note){
                     int pitch = ((com.domain.Note)n).pitch;
                     // Each note spans from its tick's start to start plus the group's realValue,
                     // one pitch row high, inset by a pixel.
                     canvas.drawRect(tickToX(t.getStartTick()) + 1, pitchToY(pitch) - 1, tickToX(t.getStartTick() + g.realValue) - 1, pitchToY(pitch + 1) + 1, paint);
                  }

      if (selecting) {
         paint.setStrokeWidth(2);
         paint.setColor(Color.WHITE);
         paint.setAlpha(20);
         canvas.drawRect(cursorX, cursorY, cursorX2, cursorY2, paint);
         paint.setStyle(Paint.Style.STROKE);
         paint.setAlpha(255);
         canvas.drawRect(cursorX, cursorY, cursorX2, cursorY2, paint);
         // Restores the fill style, which the stripe and note rectangles of the next frame rely
         // on.
         paint.setStyle(Paint.Style.FILL);
         paint.setColor(lineColor);
      }
   }








   private class Gesture extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDown(MotionEvent e) {
         return true;
      }
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
         if(onObj != 2 && onObj != 1) {
            // Drag distance is converted from pixels to ticks in proportion to the window, then
            // clamped to 0 through songMaxTick - scaleX.
            data.startX = Math.min(Math.max(data.startX + (int) (distanceX / width * data.scaleX), 0), (int) (data.songMaxTick - data.scaleX));
            // distanceY is subtracted because screen y grows downward while pitch grows upward;
            // the window stays within 21 and 109.
            data.startY = Math.min(Math.max(data.startY - distanceY / height * data.scaleY, 21), 109 - data.scaleY);
            keyboard.invalidate();
         }
         invalidate();
         return true;
      }
   }

   private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
      private float bStartX, bScaleX, bStartY, bScaleY;
      private int   focusX, focusY;

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
         // Zooms time by the scale factor raised to factorX, keeping scaleX between one cell and
         // the smaller of 24 cells and songMaxTick.
         data.scaleX     = Math.min(Math.max(data.scaleX / (float) Math.pow(detector.getScaleFactor(), factorX), data.cellTick), Math.min(data.cellTick * 24, data.songMaxTick));
         data.startX     = Math.min(Math.max((int) (bStartX + ((float) focusX / width) * (bScaleX - data.scaleX)), 0), (int) (data.songMaxTick - data.scaleX));
         data.scaleY     = Math.min(Math.max(data.scaleY / (float) Math.pow(detector.getScaleFactor(), factorY), 12), 48);
         data.startY     = Math.min(Math.max(bStartY + ((float) focusY / height) * (bScaleY - data.scaleY), 21), 109 - data.scaleY);
         keyboard.invalidate();
         invalidate();
         return true;
      }
      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
         scaling    = true;
         bScaleX    = data.scaleX;
         bStartX    = data.startX;
         focusX     = (int) detector.getFocusX();
         bScaleY    = data.scaleY;
         bStartY    = data.startY;
         // Measured from the bottom edge to match pitchToY, where startY sits at the bottom.
         focusY     = height - (int) detector.getFocusY();
         return super.onScaleBegin(detector);
      }
      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
         scaling = false;
         super.onScaleEnd(detector);
      }
   }

   private ScaleGestureDetector scaleDetector;
   private GestureDetector gestureDetector = new GestureDetector(new Gesture());

   private void addNote(int x, int y, byte channelIndex, boolean polyIsOn, int lowerVariance, byte upperVariance) {
   }

   public void sortBackIn() {
  }
}
