/*
 * Draws a 270-degree ring gauge made of a gradient progress arc, two divider notches, three stars
 * that light at 33, 66 and 100 percent, and a percent label. onMeasure forces a square size and
 * derives the center, ring thickness, radius, text size, rotated gradient and star bitmap, so
 * drawing depends on a measure pass having run first. animateProgress sets at once the final
 * percentage that the stars and label use, while a 1.5-second animator sweeps the arc from 0 up to
 * it.
 */
package com.zenvero.PianoScore.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenvero.PianoScore.R;

public class CircularProgressBar extends View {
    private Paint paint = new Paint();
    private Paint dividerPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * The target percentage; the stars and the label compare against this value, not the animated
     * one.
     */
    private byte progress;
    /**
     * Sweep of the progress arc in degrees: 0 to 270 for 0 to 100 percent.
     */
    private float progressAngle;
    private int centerX;
    private int thickness;
    private int radius;
    private SweepGradient sweepGradient;
    private Matrix matrix = new Matrix();
    private Bitmap star;
    /**
     * Multiplying by black and adding dark grey turns every pixel dark grey while keeping its
     * alpha; unearned stars are drawn this way.
     */
    private LightingColorFilter grey = new LightingColorFilter(0x000000, Color.parseColor("#333333"));

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setColor(Color.parseColor("#000000"));
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int desiredSize = Math.min(desiredWidth, desiredHeight);
        setMeasuredDimension(desiredSize, desiredSize);
        // Because the view is square, centerX also serves as the vertical center.
        centerX = desiredSize / 2;
        thickness = (int) (desiredSize * 0.08F);
        // The radius is pulled in by half the stroke so the thick arc stays inside the bounds; for
        // example, size 200 gives thickness 16 and radius 92.
        radius = desiredSize / 2 - thickness / 2;
        textPaint.setTextSize(desiredSize * 0.15F);

        int[] colors = {Color.parseColor("#206084"), Color.parseColor("#188084")};
        // The 90-degree rotation moves the gradient's start to the bottom. Positions 0.125 and
        // 0.875 then fall at 135 and 405 degrees, which are exactly where the gauge arc starts and
        // ends.
        sweepGradient = new SweepGradient(centerX, centerX, colors, new float[]{0.125f, .875f});
        matrix.setRotate(90, centerX, centerX);
        sweepGradient.setLocalMatrix(matrix);
        star = VectorToBitmap(getContext(), R.drawable.hud_vstar, (int) (desiredSize * 0.2F), (int) (desiredSize * 0.2F));
    }

    public void animateProgress(byte p) {
        progress = p;
        // Each call animates from 0 rather than from the previously shown value.
        ValueAnimator anim = ValueAnimator.ofFloat(0, p);
        anim.setDuration(1500);
        anim.addUpdateListener(animation -> {
            setProgress((float) animation.getAnimatedValue());
            invalidate();
        });
        anim.start();
    }

    /**
     * Draws a drawable resource into a new ARGB bitmap by stretching its bounds over the whole
     * canvas. Both sizes must be above zero, because createBitmap requires it.
     */
    public static Bitmap VectorToBitmap(Context context, int id, int width, int height) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, id);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    private void setProgress(float p) {
        // Maps a percentage onto the 270-degree gauge; 50 gives 135 degrees.
        progressAngle = 270 * p / 100;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#000000"));
        paint.setStrokeWidth(thickness);
        // Three strokes share one oval: a black base, a slightly thinner grey track, then the
        // gradient progress arc. All of them start at 135 degrees (lower left) and run clockwise.
        canvas.drawArc(centerX - radius, centerX - radius, centerX + radius, centerX + radius, 135, 270, false, paint);
        paint.setColor(Color.parseColor("#333333"));
        paint.setStrokeWidth(thickness * 0.8F);
        canvas.drawArc(centerX - radius, centerX - radius, centerX + radius, centerX + radius, 135, 270, false, paint);
        paint.setShader(sweepGradient);
        canvas.drawArc(centerX - radius, centerX - radius, centerX + radius, centerX + radius, 135, progressAngle, false, paint);
        // Cleared so the next frame's base arcs draw in a plain color.
        paint.setShader(null);
        dividerPaint.setStrokeWidth(thickness);
        drawDivider(canvas, 135);
        drawDivider(canvas, 225);
        drawStar(canvas, 80, progress >= 33);
        drawStar(canvas, 180, progress >= 66);
        drawStar(canvas, 280, progress >= 100);
        String text = progress + "%";
        // The label is centered horizontally, with its baseline at the bottom of the ring, inside
        // the gauge's open gap.
        canvas.drawText(text, centerX - textPaint.measureText(text) / 2, centerX + radius, textPaint);


    }

    private void drawDivider(Canvas canvas, int angle) {
        // Angles passed in count from the bottom, and adding 90 converts them to Canvas degrees.
        // 135 becomes 225, a 5-degree notch at the upper left, and 225 becomes 315; together they
        // split the gauge into thirds.
        canvas.drawArc(centerX - radius, centerX - radius, centerX + radius, centerX + radius, (angle + 90) % 360, 5, false, dividerPaint);
    }

    private void drawStar(Canvas canvas, int angle, boolean fill) {
        // Uses the same bottom-based angles, converted to approximate radians, and places each
        // star 40% of the radius out from the center; angle 180 puts it at the top.
        double x = radius * .4F * Math.cos(((angle + 90) % 360) * 3.14F / 180);
        double y = radius * .4F * Math.sin(((angle + 90) % 360) * 3.14F / 180);
        // An earned star is drawn without a paint. An unearned one is drawn through the grey
        // filter, which is removed afterward so the arcs drawn in the next frame are unaffected.
        if (fill) {
            canvas.drawBitmap(star, centerX - star.getWidth() / 2F + ((int) x), centerX - star.getHeight() / 2F + ((int) y), null);
        } else {
            paint.setColorFilter(grey);
            canvas.drawBitmap(star, centerX - star.getWidth() / 2F + ((int) x), centerX - star.getHeight() / 2F + ((int) y), paint);
            paint.setColorFilter(null);
        }
    }
}
