/*
 * Draws a clock face in a fixed 320-unit space scaled to the canvas width. It shows a background
 * circle, an accent fill whose right edge advances along a 60-tick row with the minutes and
 * seconds, stacked hour and minute digits, labels for the current and next hour, and, when
 * mIsRound is set, a dot circling once a minute. The setters change colors, digit size, 24-hour
 * mode or the labels, then invalidate. onDraw reads the time afresh on each frame and schedules
 * its own next frame.
 */
package com.seldevik.watchfacepack.tymometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

public class TymometerView extends View {

    /**
     * All drawing uses a 320-unit square; onDraw scales the canvas by its width divided by this,
     * e.g. a 400 px canvas gives 1.25.
     */
    final float SCALE_WIDTH = 320f;

    final int RANGE_DIGIT_SIZE = 22;
    final int TICKS_X_OFFSET = 38;
    final int SMALL_TICK_HEIGHT = 10;
    final int BIG_TICK_HEIGHT = 20;
    /**
     * Not final: setDigitSize overwrites it, while hourY and minuteY stay based on the digit
     * height measured at construction.
     */
    int MAIN_DIGIT_SIZE = 70;

    boolean is24; // 24 hour enabled
    boolean rangeIndicatorText = true; // show hour range text below the ticks
    float scale; // factor used to scale to 320 x 320
    float tickInterval; // space between each minute tick
    float fillWidth; // calculated width of minute rect

    // center of face
    float center;

    // used to draw ticks
    float bigTickTop, bigTickBottom, smallTickTop, smallTickBottom;

    Path clipCircle;
    Path clipCircle2;

    // used for text
    String hourText;
    String minuteText;
    String rangeText1;
    String rangeText2;

    // paints
    Paint backgroundPaint;
    Paint ringPaint;
    Paint mainDigitsPaint;
    Paint tickPaint;
    Paint tickDotPaint;
    Paint secondDotPaint;
    Paint rangeDigitsPaint;
    Paint backgroundFillPaint;

    // typeface
    Typeface mediumTypeface;

    // y positions for minute and hour text
    float hourY;
    float minuteY;
    float radius;

    int mainDigitSizePx;

    Calendar calendar;

    boolean mIsRound = true;


    public TymometerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(16);
        ringPaint.setAntiAlias(true);

        mediumTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "rawline_500.ttf");

        mainDigitsPaint = new Paint();
        mainDigitsPaint.setTextSize(MAIN_DIGIT_SIZE);
        mainDigitsPaint.setTypeface(mediumTypeface);
        mainDigitsPaint.setTextAlign(Paint.Align.CENTER);
        mainDigitsPaint.setAntiAlias(true);

        rangeDigitsPaint  = new Paint();
        rangeDigitsPaint.setTextAlign(Paint.Align.CENTER);
        rangeDigitsPaint.setAntiAlias(true);
        rangeDigitsPaint.setTextSize(RANGE_DIGIT_SIZE);
        rangeDigitsPaint.setTypeface(mediumTypeface);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(1.5f);

        tickDotPaint = new Paint();
        tickDotPaint.setAntiAlias(true);
        tickDotPaint.setStyle(Paint.Style.FILL);

        secondDotPaint = new Paint();
        secondDotPaint.setStyle(Paint.Style.FILL);
        secondDotPaint.setAntiAlias(true);


        backgroundFillPaint = new Paint();
        backgroundFillPaint.setStyle(Paint.Style.FILL);
        backgroundFillPaint.setAntiAlias(true);

        tickInterval = 4;
        center = 160 ;

        // With center 160, big ticks span y 150 to 170 and small ticks 155 to 165, centered on the
        // face's horizontal midline.
        bigTickTop = center - BIG_TICK_HEIGHT / 2;
        bigTickBottom = center + BIG_TICK_HEIGHT / 2 ;
        smallTickTop = center - SMALL_TICK_HEIGHT / 2 ;
        smallTickBottom = center + SMALL_TICK_HEIGHT / 2 ;


        // Measures the height of a 0 glyph at the initial size to place the digit baselines.
        Rect r = new Rect();
        mainDigitsPaint.getTextBounds("0", 0, 1, r);
        mainDigitSizePx = r.height();

        radius = 160;
        // The hour baseline sits near the middle of the top half and the minute baseline near the
        // middle of the bottom half; with a 50 px glyph they are 110 and 260.
        hourY = radius / 2 + mainDigitSizePx / 2 + 5;
        minuteY = (radius / 2) * 3 + mainDigitSizePx / 2 - 5;
        calendar = Calendar.getInstance();

        setColors(Color.parseColor("#0A0A0A"), Color.WHITE, Color.rgb(237, 28, 36));
    }


    public void setColors(int background, int foreground, int accent) {
        backgroundPaint.setColor(background);
        ringPaint.setColor(background);

        backgroundFillPaint.setColor(accent);
        mainDigitsPaint.setColor(foreground);
        rangeDigitsPaint.setColor(foreground);
        secondDotPaint.setColor(accent);
        tickPaint.setColor(foreground);
        tickDotPaint.setColor(foreground);

        // Darker backgrounds get a stronger black shadow; see getOuterShadowAlpha.
        int shadowColor = Color.argb(getOuterShadowAlpha(background), 0, 0, 0);
        ringPaint.setShadowLayer(16, 0, 0, shadowColor);
        // Software rendering is needed for the ring's shadow layer, since hardware rendering
        // before API 28 applies shadow layers only to text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        invalidate();
    }

    public void setDigitSize(int size) {
        MAIN_DIGIT_SIZE = size;
        mainDigitsPaint.setTextSize(MAIN_DIGIT_SIZE);
        invalidate();
    }

    public void set24HourMode(boolean is24Hour){
        is24 = is24Hour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A fresh Calendar on each frame holds the current time. It is also shifted by one hour
        // further down, so the previous frame's value cannot be reused.
        calendar = Calendar.getInstance();

        canvas.save();

        // calculate scale
        scale = canvas.getWidth() / SCALE_WIDTH;
        canvas.scale(scale, scale);

        // get fill width based on minute
        fillWidth = TICKS_X_OFFSET + tickInterval * (calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND)/60f);

        // draw background
        canvas.drawCircle(center, center, radius, backgroundPaint);
        // Saves before clipping, so the circle clip applies only to the accent fill and is undone
        // by the restore below.
        canvas.save();
        // clip to main circle
        if(clipCircle == null) {
            clipCircle = new Path();
            clipCircle.addCircle(center, center, radius, Path.Direction.CW);
        }
        canvas.clipPath(clipCircle);
        // The accent fill spans x 0 to fillWidth: 38 plus 4 units per elapsed minute, counting the
        // seconds fraction. At 12:30:30 it reaches 160, the face center; just before the hour it
        // nearly reaches 278.
        canvas.drawRect(0, 0, fillWidth, canvas.getHeight(), backgroundFillPaint);
        canvas.restore();

        // draw digits
        if(is24){
            hourText = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            if(hourText.length() < 2)
                hourText = "0" + hourText;
        }else{
            // Calendar.HOUR runs 0 to 11, so 0 is shown as 12 and other single digits are padded;
            // for example, 7 becomes 07.
            hourText = String.valueOf(calendar.get(Calendar.HOUR));
            if(hourText.equals("0"))
                hourText = "12";
            else if(hourText.length() < 2)
                hourText = "0" + hourText;
        }

        minuteText = String.valueOf(calendar.get(Calendar.MINUTE));
        if(minuteText.length() < 2)
            minuteText = "0" + minuteText;

        canvas.drawText(hourText, center, hourY, mainDigitsPaint);
        canvas.drawText(minuteText, center, minuteY, mainDigitsPaint);

        // draw ticks
        for(int i=1; i<60; i++){
            float x = TICKS_X_OFFSET + i * tickInterval;
            // Every fifth minute gets a tall tick. i runs 1 to 59, which puts ticks at x 42
            // through 274; minutes 0 and 60 get the dots below instead.
            if(i%5 == 0){
                canvas.drawLine(x, bigTickTop, x, bigTickBottom, tickPaint);
            }else{
                canvas.drawLine(x, smallTickTop, x, smallTickBottom, tickPaint);
            }
        }

        // draw first and last tick with a dot
        canvas.drawCircle(TICKS_X_OFFSET - 1.5f, center, 2, tickDotPaint);
        canvas.drawCircle(TICKS_X_OFFSET + 60* tickInterval + 1.5f, center, 2, tickDotPaint);


        // draw indicator text
        if(rangeIndicatorText) {
            if (is24) {
                rangeText1 = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
                // Advancing the calendar gives the next hour, wrapping 23 to 0. It leaves the
                // seconds and milliseconds unchanged, and the seconds dot reads them later.
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                rangeText2 = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            } else {
                rangeText1 = String.valueOf(calendar.get(Calendar.HOUR));
                calendar.add(Calendar.HOUR, 1);
                rangeText2 = String.valueOf(calendar.get(Calendar.HOUR));
                // Range labels are not zero-padded; in 12-hour mode, 11 o'clock shows 11 and 12,
                // because the next hour reads 0.
                if (rangeText1.equals("0"))
                    rangeText1 = "12";
                if (rangeText2.equals("0"))
                    rangeText2 = "12";
            }

            canvas.drawText(rangeText1, TICKS_X_OFFSET, center + 30, rangeDigitsPaint);
            canvas.drawText(rangeText2, TICKS_X_OFFSET + 60 * tickInterval, center + 30, rangeDigitsPaint);
        }

        if(mIsRound) {
            // draw current seconds
            if (clipCircle2 == null) {
                clipCircle2 = new Path();
                clipCircle2.addCircle(center, center, 160, Path.Direction.CW);
            }
            canvas.clipPath(clipCircle2);
            // A 16-unit stroke in the background color at radius 148 covers radii 140 to 156, and
            // its blurred shadow darkens both sides of that band, clipped at the face edge.
            canvas.drawCircle(center, center, radius - 12, ringPaint);

            canvas.drawCircle(center, 12, 1.5f, tickDotPaint);
            // The dot turns six degrees per second, counting milliseconds; at 15.5 s it is rotated
            // 93 degrees clockwise from the top.
            float rotation = (calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) / 1000f) * 6;
            canvas.save();
            canvas.rotate(rotation, center, center);

            canvas.drawCircle(center, 12, 3, secondDotPaint);

            canvas.restore();
        }

        // Schedules the next frame about 20 ms later, so the view keeps redrawing about 50 times a
        // second.
        postInvalidateDelayed(20);
    }


    public void setRangeIndicator(boolean enabled){
        rangeIndicatorText = enabled;
        invalidate();
    }

    /**
     * Return the brightness of a color, a value between 0 and 100
     */
    private float getColorBrightness(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);

        // The HSV value is the largest RGB channel divided by 255, so scaling by 100 maps black to
        // 0 and any full channel to 100.
        return hsv[2] * 100;
    }

    /**
     * Return the shadow alpha based on brightness and a formula
     */
    public int getOuterShadowAlpha(int color){
        float colorBrightness = getColorBrightness(color);

        Log.d("Brightness", ""+colorBrightness);

        float alphaPercentage;

        // Zero brightness is handled separately to avoid dividing by zero, and it gets full
        // opacity.
        if(colorBrightness == 0) {
            alphaPercentage = 100f;
        } else {
            // Alpha falls as brightness rises. The default #0A0A0A has brightness of about 3.9,
            // which gives over 100 and is capped at 100; brightness 50 gives 25, and white gives
            // 20.
            alphaPercentage = Math.min(100f, 15f + (500f / colorBrightness));
        }

        int alpha = (int) (alphaPercentage / 100f * 255);

        Log.d("Shadow", ""+alphaPercentage);

        return alpha;
    }


}
