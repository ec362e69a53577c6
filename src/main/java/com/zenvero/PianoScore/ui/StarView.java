/*
 * Shows three star icons (bottom-left, top-center and bottom-right) that are lit or greyed
 * according to a progress percentage set through setProgress. onMeasure takes the full offered
 * size and renders the star drawable into a square bitmap 40% of the width. onDraw places that
 * bitmap, so a measure pass must come before drawing.
 */
package com.zenvero.PianoScore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenvero.PianoScore.R;

public class StarView extends View {
    private Bitmap star;
    private int starSize;
    private int width, height;
    private byte progress;
    private LightingColorFilter grey = new LightingColorFilter(0x000000, Color.parseColor("#333333"));
    private Paint paint = new Paint();

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(byte p) {
        progress = p;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Star size follows the width only; for example, width 100 gives 40 px stars.
        starSize = (int) (width * 0.4F);
        star = VectorToBitmap(getContext(), R.drawable.hud_vstar, starSize, starSize);
    }

    /**
     * Same conversion as in CircularProgressBar: the drawable is stretched to fill a new ARGB
     * bitmap of the given size.
     */
    public static Bitmap VectorToBitmap(Context context, int id, int width, int height) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, id);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grey filter carries over from one star to the next, so once a star is greyed every
        // later one stays grey, which fits the rising 33, 66, 100 thresholds. For example,
        // progress 70 lights the first two stars and greys the last. Clearing first stops the
        // previous frame's grey from carrying in.
        paint.setColorFilter(null);
        if (progress < 33) {
            paint.setColorFilter(grey);
        }
        canvas.drawBitmap(star, 0, height - starSize, paint);
        if (progress < 66) {
            paint.setColorFilter(grey);
        }
        canvas.drawBitmap(star, width / 2F - starSize / 2F, 0, paint);
        if (progress < 100) {
            paint.setColorFilter(grey);
        }
        canvas.drawBitmap(star, width - starSize, height - starSize, paint);
    }
}
