/*
 * Draws a watch face as two horizontal number tapes in a fixed 340-unit square: hours above the
 * center and minutes below, sliding left under a vertical index line at x 170. The hour tape moves
 * with the minute and the minute tape with the second, so the index falls between labels in
 * proportion to elapsed time. initialize sets the layout numbers and runs on construction, on
 * every frame and on each size change, so changes to those fields made elsewhere last at most
 * until the next frame. Color setters update the paints directly because onDraw does not reapply
 * colors, and each draw schedules the next one a second later.
 */
package com.seldevik.watchfacepack.timetuner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * Custom watch face view to draw time wheels
 */
public class TimeTunerView extends View{
    /**
     * Frame thickness.
     */
    final int frameThickness = 0;

    Typeface light;
    Typeface regular;

    Paint hourPaint;
    Paint minutePaint;
    int minuteHeight;
    Paint fullMarkingsPaint;
    Paint halfMarkingsPaint;
    Paint indexPaint;
    Paint backgroundPaint;

    float indexStrokeWidth;
    float fullMarkingStrokeWidth;
    float halfMarkingStrokeWidth;

    /**
     * Horizontal units per hour on the hour tape; hourOffset is the part of it already passed.
     */
    double hourWidth;
    double minuteWidth;
    /**
     * Vertical gap between the two text rows; each row's baseline is offset from the center by
     * this divided by 1.7.
     */
    double hourMinuteGap;
    double textMarkingsGap;
    /**
     * Leftward slide of the hour tape, minute / 60 * hourWidth; minuteOffset does the same for the
     * minute tape with seconds.
     */
    double hourOffset;
    double minuteOffset;

    /**
     * Loop bounds: hourCount 4 gives hour offsets -1 to 3, and minuteCount 5 gives minute offsets
     * -2 to 3.
     */
    int hourCount;
    int minuteCount;

    int backgroundColor = Color.BLACK;
    int textColor = Color.WHITE;
    int markingColor = Color.WHITE;
    int indexColor = Color.RED;

    int hourFontSize;
    int minuteFontSize;

    /**
     * Canvas scale factor, 0 until computed from the first frame's width.
     */
    float scale;
    private final int SCALED_FOR_WIDTH = 340;

    Calendar mTime;

    Path clipSquarePath;
    Path clipCirclePath;

    /**
     * Set to 340 on each draw, so it reads 0 before the first frame.
     */
    private int canvasSize;

    int fullMarkingHeight;
    int halfMarkingHeight;
    /**
     * Distance of tick bases from the top edge for hour ticks and from the bottom edge for minute
     * ticks.
     */
    int markerOffset;

    /** Shape of the canvas. */
    int shape;
    static final int SHAPE_ROUND = 0;
    static final int SHAPE_SQUARE = 1;

    public int getCanvasSize() {
        return canvasSize;
    }

    /**
     * Calls initialize before creating the paints so they take its sizes; minutePaint is still
     * null then, so the minute height is measured here instead.
     */
    public TimeTunerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        light = Typeface.createFromAsset(context.getAssets(), "lato_light.ttf");
        regular = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");

        initialize();

        hourPaint = new Paint();
        hourPaint.setTypeface(regular);
        hourPaint.setTextSize(hourFontSize);
        hourPaint.setStyle(Paint.Style.FILL);
        hourPaint.setColor(textColor);
        hourPaint.setTextAlign(Paint.Align.CENTER);
        hourPaint.setAntiAlias(true);
        // Draws this view through a software layer; hourPaint only serves as the paint used to
        // composite that layer.
        setLayerType(LAYER_TYPE_SOFTWARE, hourPaint);

        minutePaint = new Paint();
        minutePaint.setTypeface(light);
        minutePaint.setTextSize(minuteFontSize);
        minutePaint.setStyle(Paint.Style.FILL);
        minutePaint.setColor(textColor);
        minutePaint.setTextAlign(Paint.Align.CENTER);
        minutePaint.setAntiAlias(true);

        Rect rect = new Rect();
        // Height of the digit 1 at the minute size, used to push the minute baseline below its
        // gap.
        minutePaint.getTextBounds("1", 0, 1, rect);
        minuteHeight = rect.height();

        fullMarkingsPaint = new Paint();
        fullMarkingsPaint.setColor(markingColor);
        fullMarkingsPaint.setStyle(Paint.Style.STROKE);
        fullMarkingsPaint.setStrokeWidth(fullMarkingStrokeWidth);

        halfMarkingsPaint = new Paint();
        halfMarkingsPaint.setColor(markingColor);
        halfMarkingsPaint.setStyle(Paint.Style.STROKE);
        halfMarkingsPaint.setStrokeWidth(halfMarkingStrokeWidth);
        halfMarkingsPaint.setAntiAlias(true);

        indexPaint = new Paint();
        indexPaint.setColor(indexColor);
        indexPaint.setStyle(Paint.Style.STROKE);
        indexPaint.setStrokeWidth(indexStrokeWidth);
        indexPaint.setShadowLayer(3, 0, 0, Color.argb(50, 0, 0, 0));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Resets all layout numbers; the minutePaint check skips the measurement on the first call,
     * which comes from the constructor before that paint exists.
     */
    private void initialize() {
        fullMarkingStrokeWidth = 2;
        halfMarkingStrokeWidth = 1;
        indexStrokeWidth = 2.5f;

        hourWidth = 110;
        minuteWidth = 100;
        hourMinuteGap = 45;
        textMarkingsGap = 25;

        hourCount = 4;
        minuteCount = 5;

        hourFontSize = 52;
        minuteFontSize = 52;

        fullMarkingHeight = 30;
        halfMarkingHeight = 20;

        markerOffset = 50;

        if (minutePaint != null) {
            Rect rect = new Rect();
            minutePaint.getTextBounds("1", 0, 1, rect);
            minuteHeight = rect.height();
        }
    }

    /**
     * Overrides View's version without calling it; the color goes to backgroundPaint, which onDraw
     * fills the face with.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.hourPaint.setColor(textColor);
        this.minutePaint.setColor(textColor);
        invalidate();
    }

    public void setMarkingColor(int markingColor) {
        this.markingColor = markingColor;
        fullMarkingsPaint.setColor(markingColor);
        halfMarkingsPaint.setColor(markingColor);
        invalidate();
    }

    public void setIndexColor(int indexColor) {
        this.indexColor = indexColor;
        indexPaint.setColor(indexColor);
        invalidate();
    }

    /**
     * Sets watch's canvas shape.
     * @param shape square(1) or round(0)
     */
    public void setShape(int shape) {
        // Values other than SHAPE_ROUND and SHAPE_SQUARE leave the face unclipped.
        this.shape = shape;
        invalidate();
    }

    /** Sets 24 hour mode.
     *
     * @param is24Hour 24 Hour mode enabled or not
     */
    public void setHour24(boolean is24Hour) {
        hour24 = is24Hour;
        invalidate();
    }

    boolean hour24;

    /** Draws the hour and minute wheels and the index line on the canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // If a scale hasn't been set
        if(scale==0) {
            // Computed from the first frame's width after each size change. For example, 280 pixels
            // gives 280 / 340, about 0.82.
            scale = canvas.getWidth() / (float) SCALED_FOR_WIDTH;
        }
        // This scale is not inside a save, so it applies to everything drawn below; from here on
        // all coordinates are 340-unit.
        canvas.scale(scale,scale);

        mTime = Calendar.getInstance();

        canvasSize = SCALED_FOR_WIDTH;

        // The square shape clips to a 250-unit square inset 45 units on each side, from 45 to 295.
        if(shape == SHAPE_SQUARE) {
            canvas.clipRect(
                    45,
                    45,
                    SCALED_FOR_WIDTH - 45,
                    SCALED_FOR_WIDTH - 45
            );
        } else if (shape == SHAPE_ROUND) {
            // The circle path is built once and kept; it is in 340-unit space, so it stays valid
            // after size changes.
            if(clipCirclePath == null) {
                clipCirclePath = new Path();
                clipCirclePath.addOval(
                        new RectF(
                                0,
                                0,
                                SCALED_FOR_WIDTH,
                                SCALED_FOR_WIDTH
                        ),
                        Path.Direction.CW);
            }
            canvas.clipPath(clipCirclePath);
        }

        // Called every frame, so the layout numbers are back at their defaults before use.
        initialize();

        canvas.drawRect(0, 0, SCALED_FOR_WIDTH, SCALED_FOR_WIDTH, backgroundPaint);
        int centerPoint = (SCALED_FOR_WIDTH / 2);

        // At 10:30, 30 / 60 * 110 = 55, so hour 10's tick sits at 115 and its half tick at 170,
        // under the index.
        hourOffset = (double) mTime.get(Calendar.MINUTE) / 60 * hourWidth ;

        // At 15 seconds, 15 / 60 * 100 = 25, which moves the current minute's label to x 145.
        minuteOffset = (double) mTime.get(Calendar.SECOND) / 60 * minuteWidth;

        // The hour baseline is about 26.5 units above center (y 143.5); the minute baseline is the
        // same distance below plus one digit height, so the tops of the minute digits sit about
        // 26.5 below center.
        float hourTextY = (float) (
                centerPoint
                        - (hourMinuteGap / 1.7)
        );
        float minuteTextY = (float) (
                centerPoint
                        + (hourMinuteGap / 1.7)
                        + minuteHeight
        );

        /**
         * Picks an hour from the sequence and displays text(time), half and full ticks
         */
        for(int hourSequence=-1;hourSequence<hourCount;hourSequence++) {
            // Hour labels are hourWidth apart; starting at -1 keeps the previous hour in view once
            // the tape has slid left.
            float hourHalfTickX = (float) ( centerPoint + (hourSequence * hourWidth) - hourOffset + hourWidth / 2);

            float hourTickX = (float) ( centerPoint + (hourSequence * hourWidth) - hourOffset );

            // Shifted here and shifted back at the end of the loop, so each pass is relative to
            // the current time.
            mTime.add(Calendar.HOUR,hourSequence);

            // In 12-hour mode Calendar.HOUR is 0 at noon and midnight, shown as 12; single digits
            // are padded, so 9 becomes 09.
            String hourString = hour24 ? String.valueOf(mTime.get(Calendar.HOUR_OF_DAY)) :
                    String.valueOf(mTime.get(Calendar.HOUR) == 0 ? "12" : mTime.get(Calendar.HOUR));

            if (hourString.length() == 1) {
                hourString = "0" + hourString;
            }

            canvas.drawText(
                    hourString,
                    hourTickX,
                    hourTextY,
                    hourPaint
            );

            // Full ticks run down from y 50 to 80 at each hour, and half ticks to 70 at each half
            // hour.
            canvas.drawLine(
                    hourTickX,
                    markerOffset,
                    hourTickX,
                    markerOffset + fullMarkingHeight,
                    fullMarkingsPaint
            );

            canvas.drawLine(
                    hourHalfTickX,
                    markerOffset,
                    hourHalfTickX,
                    markerOffset + halfMarkingHeight,
                    halfMarkingsPaint
            );

            mTime.add(Calendar.HOUR,-hourSequence);
        }


        /**
         * Picks minute from the sequence and displays text(minutes) at full markings.
         */
        for (int segment = -2; segment < minuteCount - 1; segment++) {
            // Labels are one minute and minuteWidth units apart, from two before to three after
            // the current minute; at 10:30:15 minutes 28 to 33 fall at -55, 45, 145, 245, 345 and
            // 445, and those past the edges lie outside the face.
            mTime.add(Calendar.MINUTE, segment);
            float minuteTickX = (float) (centerPoint + (segment * minuteWidth) - minuteOffset);
            float minuteHalfTickX = (float) (minuteTickX + minuteWidth / 2);

            String minuteString = String.valueOf(mTime.get(Calendar.MINUTE));

            if(minuteString.length()==1) {
                minuteString = "0"+minuteString;
            }

            canvas.drawText(
                    minuteString,
                    minuteTickX,
                    minuteTextY,
                    minutePaint
            );

            // Minute ticks grow upward from y 290 (340 minus 50), full ones to 260 and half ones
            // to 270.
            canvas.drawLine(
                    minuteTickX,
                    SCALED_FOR_WIDTH - markerOffset,
                    minuteTickX,
                    SCALED_FOR_WIDTH - markerOffset - fullMarkingHeight,
                    fullMarkingsPaint
            );

            canvas.drawLine(
                    minuteHalfTickX,
                    SCALED_FOR_WIDTH - markerOffset,
                    minuteHalfTickX,
                    SCALED_FOR_WIDTH - markerOffset - halfMarkingHeight,
                    halfMarkingsPaint
            );

            mTime.add(Calendar.MINUTE,-segment);
        }
        // The index line spans the full height at the center x; the shadow set in the constructor
        // is drawn around it.
        canvas.drawLine(
                centerPoint,
                0,
                centerPoint,
                SCALED_FOR_WIDTH,
                indexPaint
        );

        // Schedules the next frame one second later, matching the minute tape's per-second
        // movement.
        postInvalidateDelayed(1000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int w_old, int h_old) {
        super.onSizeChanged(w, h, w_old, h_old);

        // Restores layout constants, and clears scale so the next frame takes it from the new width.
        initialize();
        scale = 0;
    }
}
