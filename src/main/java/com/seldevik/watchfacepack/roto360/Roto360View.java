/*
 * Draws a rotating-dial watch face on a 320-unit design square that is scaled to the canvas width.
 * Hour numbers stay fixed on the outer ring. The hour pointer turns with the hour, and a minute
 * ring turns so that the current minute sits under that pointer. A dot turns with the seconds, and
 * the date and weekday are drawn at the center. setColors feeds the paints, and the shadow and
 * glow strengths come from the background's brightness. Each onDraw schedules the next frame one
 * second later, and onSizeChanged clears the scale so it is recomputed.
 */
package com.seldevik.watchfacepack.roto360;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class Roto360View extends View {

    final int BLACK_THEME = 0;
    final int WHITE_THEME = 1;
    final int ORANGE_THEME = 2;
    final int BLUE_THEME = 3;
    final int LIGHT_GREEN_THEME = 4;
    final int PINK_THEME = 5;
    final int AQUA_GREEN_THEME = 6;
    final int RED_THEME = 7;


    final float hourRadiusFraction = 0.85f;

    final int frameThickness = 21;
    Shader reflectionShaderTop;
    Shader reflectionShaderBottom;
    /**
     * textSize sets both the date and month paints; dayTextSize also sets how far below center the
     * date is drawn.
     */
    int textSize = 32;
    int dayTextSize = 20;
    int backgroundColor, foregroundColor, accentColor;

    /**
     * Indexed by Time.month, where 0 is January, and by Time.weekDay, where 0 is Sunday.
     */
    String months[] = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    String days[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    // width the drawing coordinates are designed for
    int scaledForWidth = 320;

    int radius = 0;
    int hour1Xoffset = 6;
    int hour1Yoffset = 11;
    int hour2Xoffset = -7;
    int hour2Yoffset = 4;

    /**
     * Hour numbers sit 133 units from center. The dial has radius 110, so its top edge is at y 50
     * in the 320 space.
     */
    float hourRadius = 133f;
    float dialRadius = 110f;
    /**
     * These two values are y positions from the top of the 320 square. A minuteTextY of 80 puts
     * labels 160 - 80 = 80 units from center.
     */
    float minuteMarkerY = 95f;
    float minuteTextY = 80f;

    /**
     * Canvas pixels per design unit; 0 means it must be recomputed on the next draw.
     */
    float scale;
    Path clipCirclePath;

    Typeface light, semibold;
    boolean changed;
    /**
     * Reused by setToNow on each frame instead of being allocated inside onDraw.
     */
    Time mTime;
    Paint antiAlias, datePaint, monthPaint, dayPaint, bgPaint, hourPaint, pointerPaint, dialPaint, dialShadowPaint, minutePaint, bigMarkerPaint, smallMarkerPaint, borderPaint, innerGlowPaint, innerShadowPaint;
    Resources resources;

    /**
     * Fonts load from assets, and every paint is built before setColors runs, because setColors
     * writes into those paints and would throw on a null one.
     */
    public Roto360View(Context context, AttributeSet attrs) {
        super(context, attrs);
        light = Typeface.createFromAsset(context.getAssets(), "opensans_light.ttf");
        semibold = Typeface.createFromAsset(context.getAssets(), "opensans_semibold.ttf");
        mTime = new Time();

        antiAlias = new Paint();
        antiAlias.setAntiAlias(true);
        antiAlias.setFilterBitmap(true);
        antiAlias.setDither(true);

        resources = getResources();

        datePaint = new Paint();
        datePaint.setTypeface(light);
        datePaint.setTextSize(textSize);
        datePaint.setTextAlign(Paint.Align.CENTER);
        datePaint.setAntiAlias(true);

        monthPaint = new Paint();
        monthPaint.setTypeface(light);
        monthPaint.setTextSize(textSize);
        monthPaint.setAntiAlias(true);

        dayPaint = new Paint();
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(dayTextSize);
        dayPaint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);

        hourPaint = new Paint();
        hourPaint.setTextSize(20);
        hourPaint.setTypeface(semibold);
        hourPaint.setAntiAlias(true);
        hourPaint.setTextAlign(Paint.Align.CENTER);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);

        dialPaint = new Paint();
        dialPaint.setAntiAlias(true);

        minutePaint = new Paint();
        minutePaint.setAntiAlias(true);
        minutePaint.setTextSize(16);
        minutePaint.setTextAlign(Paint.Align.CENTER);
        minutePaint.setTypeface(semibold);

        bigMarkerPaint = new Paint();
        bigMarkerPaint.setStrokeWidth(1);
        bigMarkerPaint.setAntiAlias(true);

        smallMarkerPaint = new Paint();
        smallMarkerPaint.setStrokeWidth(0.5f);
        smallMarkerPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        innerGlowPaint = new Paint();
        innerGlowPaint.setStyle(Paint.Style.STROKE);
        innerGlowPaint.setAntiAlias(true);
        innerShadowPaint = new Paint();
        innerShadowPaint.setStyle(Paint.Style.STROKE);
        innerShadowPaint.setAntiAlias(true);

        dialShadowPaint = new Paint();
        dialShadowPaint.setAntiAlias(true);
        dialShadowPaint.setStyle(Paint.Style.FILL);
        dialShadowPaint.setColor(Color.BLACK);

        // set theme colors
        setColors(Color.parseColor("#0D0D0D"), Color.WHITE, Color.parseColor("#C1272D"));

    }

    /**
     * Background is stored in a field because the shadow and glow alphas derive from its
     * brightness. Foreground and accent go only into paints. The shaders are rebuilt on each call,
     * and invalidate asks for a redraw.
     */
    public void setColors(int backgroundColor, int foregroundColor, int accentColor) {
        this.backgroundColor = backgroundColor;
        datePaint.setColor(foregroundColor);
        monthPaint.setColor(foregroundColor);
        dayPaint.setColor(foregroundColor);
        pointerPaint.setColor(accentColor);
        hourPaint.setColor(foregroundColor);
        minutePaint.setColor(foregroundColor);
        bigMarkerPaint.setColor(foregroundColor);
        smallMarkerPaint.setColor(foregroundColor);
        dialPaint.setColor(backgroundColor);
        bgPaint.setColor(backgroundColor);

        // set up shadows
        int shadowColor = Color.argb(getOuterShadowAlpha(), 0, 0, 0);
        // The shadow blurs over 20 units and drops 5 units down; it sits behind the dial disc
        // drawn in onDraw.
        dialShadowPaint.setShadowLayer(20, 0, 5, shadowColor);

        // set up glow / border paints
        reflectionShaderTop = new LinearGradient(0, 0, 0, 150, Color.WHITE, Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP);
        innerGlowPaint.setShader(reflectionShaderTop);
        innerGlowPaint.setAlpha(getInnerGlowAlpha());
        reflectionShaderBottom = new LinearGradient(0, 320, 0, 150, Color.BLACK, Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
        innerShadowPaint.setShader(reflectionShaderBottom);
        innerShadowPaint.setAlpha(getInnerShadowAlpha());

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        mTime.setToNow();

        // This save is paired with the final restore so the scale does not build up across frames.
        canvas.save();
        // Scale is taken from the first canvas drawn after each size change; 0 means not yet set.
        // A 400-pixel canvas gives 1.25.
        if (scale == 0) {
            scale = (float) canvas.getWidth() / scaledForWidth;
        }
        canvas.scale(scale, scale);

        // Center of the design square; this local hides the field of the same name.
        int radius = scaledForWidth / 2;
        changed = false;

        canvas.drawCircle(radius, radius, radius, bgPaint);

        // 0.523598 rad is 30 degrees, and subtracting 3 puts the 3 at angle 0 (right) and the 12
        // at the top. For i = 12 this gives x = 160 and y = 160 - 133 + 9 = 36; the extra 9 lowers
        // the baseline so the digits center on the ring.
        for (int i = 1; i <= 12; i++) {
            float y = (float) (radius + hourRadius * Math.sin(0.523598 * (i - 3))) + 9;
            double x = radius + hourRadius * Math.cos(0.523598 * (i - 3));
            canvas.drawText(String.valueOf(i), (float) x, y, hourPaint);
        }

        // Outer triangle: apex at y 38, base at y 49 from x 154 to 166, just outside the dial edge
        // at y 50. Inner triangle: base at y 51 from x 156 to 164, apex at y 58 pointing inward.
        Point top = new Point(radius, radius - (int) hourRadius + 11);
        Point topLeft = new Point(top);
        topLeft.offset(-6, 11);
        Point topRight = new Point(top);
        topRight.offset(6, 11);

        Point bottom = new Point(radius, topRight.y - 7 + 16);
        Point bottomLeft = new Point(bottom);
        bottomLeft.offset(-4, -7);
        Point bottomRight = new Point(bottom);
        bottomRight.offset(4, -7);


        float cx = scaledForWidth / 2f, cy = scaledForWidth / 2f;

        // A second or a minute is 6 degrees and an hour is 30. Hour runs 0 to 23, so 13 gives 390,
        // the same angle as 1. Minutes do not move the hour pointer, so it steps once an hour.
        float secondRotation = mTime.second * 6;
        float minuteRotation = mTime.minute * 6;
        float hourRotation = mTime.hour * 30;

        Path outerPointerPath = new Path();
        outerPointerPath.moveTo(top.x, top.y);
        outerPointerPath.lineTo(topLeft.x, topLeft.y);
        outerPointerPath.lineTo(topRight.x, topRight.y);
        outerPointerPath.close();

        Path innerPointerPath = new Path();
        innerPointerPath.moveTo(bottom.x, bottom.y);
        innerPointerPath.lineTo(bottomLeft.x, bottomLeft.y);
        innerPointerPath.lineTo(bottomRight.x, bottomRight.y);
        innerPointerPath.close();

        // The shadow disc is 2 units smaller than the dial and is drawn first, so only its blurred
        // edge shows around the dial.
        canvas.drawCircle(cx, cy, dialRadius - 2, dialShadowPaint);

        // hour pointer
        canvas.save();
        canvas.rotate(hourRotation, cx, cy);
        canvas.drawPath(outerPointerPath, pointerPaint);
        canvas.drawCircle(cx, cy, dialRadius, dialPaint);
        canvas.drawPath(innerPointerPath, pointerPaint);
        canvas.restore();

        // The rim glow and shade are drawn unrotated, so the light stays at the top and the shade
        // at the bottom.
        canvas.drawCircle(cx, cy, dialRadius, innerGlowPaint);
        canvas.drawCircle(cx, cy, dialRadius, innerShadowPaint);

        // minutes
        canvas.save();
        // Label m ends at hourRotation - 6m + 6m = hourRotation, under the pointer. At 3:20 the
        // ring turns 90 - 120 = -30 degrees, and the 20 label, 120 degrees round the ring, lands
        // at 90.
        canvas.rotate(hourRotation - minuteRotation, cx, cy);
        canvas.drawText("00", radius, minuteTextY, minutePaint);
        canvas.drawLine(radius, minuteMarkerY - 2, radius, minuteMarkerY + 7, bigMarkerPaint);
        // Each step adds 6 degrees to the current rotation, so the loop draws the other 59
        // positions. Every fifth one gets a two-digit label and a long tick, and the rest get a
        // short tick.
        for (int i = 1; i < 60; i++) {
            canvas.rotate(6, cx, cy);
            if (i % 5 == 0) {
                String minute = (i > 9 ? String.valueOf(i) : "0" + i);
                canvas.drawText(minute, radius, minuteTextY, minutePaint);
                canvas.drawLine(radius, minuteMarkerY - 2, radius, minuteMarkerY + 7, bigMarkerPaint);
            } else {
                canvas.drawLine(radius, minuteMarkerY, radius, minuteMarkerY + 5, smallMarkerPaint);
            }
        }
        canvas.restore();

        canvas.save();
        canvas.rotate(secondRotation, cx, cy);
        // The seconds dot sits at y 113, 47 units from center, inside the minute ring.
        canvas.drawCircle(radius, minuteMarkerY + 18, 1.75f, pointerPaint);
        canvas.restore();

        Rect bounds = new Rect();

        String date = String.valueOf(mTime.monthDay);
        datePaint.getTextBounds(date, 0, date.length(), bounds);
        int dateWidth = bounds.width();

        String month = months[mTime.month];
        monthPaint.getTextBounds(month, 0, 3, bounds);
        int monthWidth = bounds.width();

        // The date is drawn 22 units below center and the weekday name 7 units above it, both
        // centered by their paints.
        canvas.drawText(date, cx, cy + dayTextSize + 2, datePaint);

        canvas.drawText(days[mTime.weekDay], cx, cy - 7, dayPaint);

        canvas.restore();

        // Schedules the next frame about one second later, which keeps the face ticking.
        postInvalidateDelayed(1000);
    }

    /**
     * HSV value scaled to 0 to 100: 0 for black, and 100 for any color with one channel at 255.
     */
    private float getBackgroundColorBrightness() {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor), hsv);
        return hsv[2] * 100;
    }

    /**
     * Darker backgrounds get a stronger shadow: percent = min(70, 500 / brightness + 5).
     * Brightness 10 gives 55 percent, alpha 140; brightness 100 gives 10 percent, alpha 25;
     * brightness 0 skips the division and keeps 70, alpha 178.
     */
    public int getOuterShadowAlpha() {
        float brightness = getBackgroundColorBrightness();
        Log.d("Brightness", "" + brightness);
        float percent = 70.0f;
        if (brightness != 0) percent = Math.min(70, 500 / (brightness) + 5);
        int alpha = (int) (percent / 100 * 255);
        Log.d("Shadow", "" + percent);
        return alpha;
    }

    /**
     * The glow has a floor of 15 percent. Brightness 100 gives 100 - 40 = 60 percent, alpha 153;
     * brightness 50 gives -15, raised to 15, alpha 38.
     */
    public int getInnerGlowAlpha() {
        float brightness = getBackgroundColorBrightness();
        return (int) (Math.max(15, brightness * brightness / 100 - 40) / 100 * 255);
    }

    /**
     * The shade is clamped between 15 and 100 percent. Brightness 10 gives 83 percent, alpha 211;
     * brightness 100 gives 11, raised to 15, alpha 38. At brightness 0 the float division gives
     * infinity, and the clamp gives 255.
     */
    public int getInnerShadowAlpha() {
        float brightness = getBackgroundColorBrightness();
        return (int) (Math.min(100, Math.max(800 / brightness + 3, 15)) / 100 * 255);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the scale makes the next onDraw recompute it from the new canvas width.
        scale = 0;
    }
}
