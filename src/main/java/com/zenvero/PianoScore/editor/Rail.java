/*
 * Custom strip view that records its measured size, consumes every touch through a listener
 * returning true, and can draw a downward-pointing triangle marker sized by the view's height.
 */
package com.zenvero.PianoScore.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenvero.PianoScore.R;

public class Rail extends View {
   private Paint            paint = new Paint();
   private GestureDetector  gestureDetector;
   private byte             onObj;
   private boolean          inEditor;
   private int              height, width, lineColor, mark, mark2;
   private Rail             rail;
   private Overview         overview;

   public Rail(Context context, AttributeSet attrs) {
      super(context, attrs);
      paint.setAntiAlias(true);
      rail      = this;
      lineColor = Color.parseColor("#656F7E");
      mark      = ContextCompat.getColor(context, R.color.editorLight);
      mark2     = Color.parseColor("#BBBFCC");
      gestureDetector = new GestureDetector(getContext(), new Gesture());
      setOnTouchListener(new OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // Consumes each event without passing it to gestureDetector, so parent views do not
            // receive these touches.
            return true;
         }
      });
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      width = MeasureSpec.getSize(widthMeasureSpec);
      // Takes the full spec sizes whatever the measure mode, so the view fills the space it is
      // offered.
      height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(width, height);
   }

   /**
    * The tip sits at (x, height) and the base runs across 20% of the height, 0.7 * height each
    * side of x; with height 50 the base spans x - 35 to x + 35 at y = 10.
    */
   private void drawTriangle(Canvas c, int x, Paint paint) {
      Path path = new Path();
      path.moveTo(x, height);
      path.lineTo(x - height * 0.7f, height * 0.2f);
      path.lineTo(x + height * 0.7f, height * 0.2f);
      path.lineTo(x, height);
      path.close();
      c.drawPath(path, paint);
   }

   private class Gesture extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDown(MotionEvent e) {
         return true;
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      if (inEditor) {}
      else {}
   }

   public void setPlayButton(boolean status) {

   }
}
