/*
 * Draws a watch face from two wheels in a fixed 320-unit square: an hour wheel centered off the
 * left edge and a minute wheel centered near the right edge. Each wheel is turned so the current
 * value faces a center dot between them, at x 116.8. Setters store colors and flags and request a
 * redraw, and onDraw copies the colors into the paints on every frame. onDraw also asks for the
 * next frame one second ahead, and onSizeChanged clears the scale so the next frame recomputes it
 * from the canvas width.
 */
package com.seldevik.watchfacepack.rotogears;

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

public class RotoGearsView extends View {
    private final int SCALE = 360;
    /**
     * Wheel radius in 320-unit face coordinates, reset to 160 on every frame; it is also the y of
     * both wheel centers and the center and radius of the round border.
     */
    float radius;
    /**
     * Negative, so most of the hour wheel lies off the left edge and only its right rim, at -73.6
     * + 160 = 86.4, shows.
     */
    float hourCenterX;
    /**
     * The minute wheel's left rim falls at 307.2 - 160 = 147.2, right of the center dot.
     */
    float minuteCenterX;
    /**
     * Reference width the drawing is laid out for; the canvas is scaled by its actual width over
     * this.
     */
    final int scaledForWidth = 320;
    String[] months = new String[] {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    String[] days = new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Degrees between adjacent hour labels, 360 / 12 = 30.
     */
    int hourUnitAngle = 360 / 12;
    int textSize = 32;
    int dayTextSize = 20;
    /**
     * Canvas scale factor; 0 means not yet computed, which onSizeChanged restores.
     */
    float scale = 0;
    /**
     * Replaced on each frame; the hour loop shifts it, so it no longer holds the current time
     * afterwards.
     */
    Calendar calendar;
    Typeface light;
    Typeface semibold;

    int bgColor;
    int fgColor;
    int dotColor;
    int dateColor;
    boolean is24;
    boolean circleBorder;
    boolean halfHourStop;
    int hourFontSize;
    int minuteFontSize;
    int bigTickSize;
    int smallTickSize;
    Paint paintBg;
    Paint paintBigTick;
    Paint paintSmallTick;
    Paint paintDot;
    Paint paintHour;
    Paint paintMinute;

    /** Shape of a watch screen */
    int shape;
    /**
     * When true, onDraw recomputes the scale on every frame instead of only after a size change.
     */
    boolean isDaydream;
    static final int SHAPE_ROUND = 0;
    static final int SHAPE_SQUARE = 1;

    Paint paintHighlightTick;
    Paint datePaint;
    Paint monthPaint;
    Paint dayPaint;
    Paint borderPaint;

    /**
     * Loads both fonts from assets and builds the paints; sizes and stroke widths are in 320-unit
     * face coordinates because onDraw scales the canvas before drawing.
     */
    public RotoGearsView(Context context, AttributeSet attrs) {
        super(context,attrs);

        light = Typeface.createFromAsset(context.getAssets(), "opensans_light.ttf");
        semibold = Typeface.createFromAsset(context.getAssets(), "opensans_semibold.ttf");

        bgColor = Color.BLACK;
        fgColor = Color.WHITE;
        dotColor = Color.RED;
        dateColor = Color.parseColor("#C1C1C1");

        circleBorder = true;

        hourFontSize = 32;
        minuteFontSize = 32;

        bigTickSize = 20;
        smallTickSize = 10;

        paintBg = new Paint();
        paintBigTick = new Paint();
        paintBigTick.setStyle(Paint.Style.STROKE);
        paintBigTick.setAntiAlias(true);
        paintBigTick.setStrokeWidth(3);

        paintSmallTick = new Paint();
        paintSmallTick.setStyle(Paint.Style.STROKE);
        paintSmallTick.setAntiAlias(true);
        paintSmallTick.setStrokeWidth(2);

        paintDot = new Paint();
        paintDot.setAntiAlias(true);

        paintHour = new Paint();
        paintHour.setTextSize(hourFontSize);
        paintHour.setAntiAlias(true);

        paintMinute = new Paint();
        paintMinute.setTextSize(minuteFontSize);
        paintMinute.setAntiAlias(true);

        paintHighlightTick = new Paint(paintBigTick);
        paintHighlightTick.setColor(dotColor);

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
        dayPaint.setTypeface(light);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(dayTextSize);
        dayPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
    }

    public int getCanvasSize() {
        return 0;
    }

    /** Returns the background color. */
    public int getBgColor() {
        return bgColor;
    }

    /**
     * Overrides View's version without calling it: the color is only stored, and onDraw uses it
     * for the border disc or the full-canvas fill.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        bgColor = backgroundColor;
        invalidate();
    }

    /** Returns the foreground color. */
    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor(int fgColor) {
        this.fgColor = fgColor;
        invalidate();
    }

    /** Returns the center dot color. */
    public int getDotColor() {
        return dotColor;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
        invalidate();
    }

    /** Returns the color of the date text. */
    public int getDateColor() {
        return dateColor;
    }

    /**
     * Sets dateColor, which onDraw applies to the date, month and day-name paints.
     */
    public void setTextColor(int textColor) {
        dateColor = textColor;
        invalidate();
    }

    /** Returns whether the user requested 24-hour time format. */
    public boolean isHour24() {
        return is24;
    }

    /**
     * No invalidate here; the change shows on the next frame, which onDraw schedules one second
     * after each draw.
     */
    public void setHour24(boolean is24) {
        this.is24 = is24;
    }

    /** Returns whether the face is clipped to a circle. */
    public boolean isCircleBorder() {
        return circleBorder;
    }

    public void setCircleBorder(boolean circleBorder) {
        this.circleBorder = circleBorder;
    }

    /** Returns whether the hour wheel stops at the half hour. */
    public boolean isHalfHourStop() {
        return halfHourStop;
    }

    public void setHalfHourStop(boolean halfHourStop) {
        this.halfHourStop = halfHourStop;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A non-square canvas is shifted vertically by half the size difference, so the face,
        // sized from the width, is centered; for example 320 by 360 moves down 20.
        if(canvas.getHeight() != canvas.getWidth()) {
            canvas.translate(0, canvas.getHeight()/2 - canvas.getWidth()/2);
        }

        // Scale is computed on the first frame after each size change, or on every frame in
        // daydream mode. For example, a 280-pixel canvas gives 0.875.
        if(scale == 0 || isDaydream) {
            scale = canvas.getWidth() / (float) scaledForWidth;
            Log.d("Scale", "" + scale);
            // Only below scale 1 is the day-name size divided by the scale, so after canvas
            // scaling it still renders 20 pixels tall; at 0.875 it becomes about 22.9 units.
            if (scale < 1) {
                dayPaint.setTextSize(dayTextSize * (1 / scale));
            }
        }

        // Colors are copied into the paints each frame, so the setters only need to store the
        // ints.
        datePaint.setColor(dateColor);
        monthPaint.setColor(dateColor);
        dayPaint.setColor(dateColor);

        paintBg.setColor(bgColor);
        paintBigTick.setColor(fgColor);
        paintSmallTick.setColor(fgColor);
        paintDot.setColor(dotColor);
        paintHour.setColor(fgColor);
        paintMinute.setColor(fgColor);

        calendar = Calendar.getInstance();

        // unused variables
        int second;
        int millSecond;

        int minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        millSecond = calendar.get(Calendar.MILLISECOND);

        int hour = is24 ? calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR);


        // This outer save, undone by the final restore, covers the face scaling and the round
        // clip.
        canvas.save();
        canvas.scale(scale, scale);
        // Geometry is fixed in the 320-unit space, so the same numbers fit any canvas after
        // scaling.
        radius = 160;
        hourCenterX = -73.6f;
        minuteCenterX = 307.2f;

        // With a border, a bgColor disc is painted and all later drawing is clipped to it;
        // otherwise the whole canvas is filled with bgColor.
        if(circleBorder) {
            borderPaint.setColor(bgColor);

            canvas.drawCircle(radius, radius, radius, borderPaint);
            Path path = new Path();
            path.addCircle(radius, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        } else {
            canvas.drawPaint(paintBg);
        }

        boolean halfStop = halfHourStop;

        canvas.save();

        // Turns the hour wheel back 90 degrees, so that after the label loop adds 30 degrees six
        // times the current hour lands at 0 degrees, pointing at the center dot.
        canvas.rotate(-3*hourUnitAngle, hourCenterX, radius);

        // From minute 30 on, an extra 15-degree turn moves hour h to -15 and h+1 to +15, which
        // puts the half-hour tick between them on the center line.
        if(halfStop) {
            /** Turn back by half an hour step. */
            if(minute >= 30) {
                canvas.rotate(-15, hourCenterX, radius);
            }
        }

        // Six half-hour ticks, 15 degrees off the labels at -75 to 75; this save keeps their
        // rotation from shifting the labels.
        canvas.save();
        canvas.rotate(-15, hourCenterX, radius);
        for ( int i = 0; i < 6 ; i++ ) {
            canvas.rotate(hourUnitAngle, hourCenterX, radius);
            canvas.drawLine(hourCenterX + radius, radius, hourCenterX + radius + smallTickSize, radius, paintSmallTick);
        }
        canvas.restore();

        // Reset Hours
        calendar.add(Calendar.HOUR,-3);

        // Starting 3 hours back and adding one per turn, the labels read h-2 to h+3 at -60 to 90
        // degrees; for example, at 4:10 in 12-hour mode they read 02, 03, 04, 05, 06, 07.
        for(int segment=0; segment<6; segment++) {
            canvas.rotate(hourUnitAngle, hourCenterX, radius);
            // Add Hours to get the next One
            calendar.add(Calendar.HOUR,1);
            String hourNow = String.valueOf(calendar.get(is24 ? Calendar.HOUR_OF_DAY : Calendar.HOUR));
            // Calendar.HOUR is 0 at noon and midnight, and that is shown as 12; at 11:00 the
            // labels read 09, 10, 11, 12, 01, 02.
            if(!is24 && calendar.get(Calendar.HOUR) == 0) {
                hourNow = "12";
            }
            if(hourNow.length() == 1)
                hourNow = "0" + hourNow;
            // The label sits 45 units inside the rim with its baseline 14 units below the tick
            // line, while the tick points outward from the rim.
            canvas.drawText(hourNow, hourCenterX + radius - 45, radius + 14, paintHour);
            canvas.drawLine(hourCenterX + radius, radius, hourCenterX + radius + bigTickSize, radius, paintBigTick);
        }
        canvas.restore();

        // The minute wheel turns 6 degrees per minute and each segment is drawn 6 degrees further
        // back, so segment m comes back to the wheel's starting angle.
        canvas.save();

        canvas.rotate(6*minute, minuteCenterX, radius);

        if(calendar.get(Calendar.SECOND)>0 ) {
            calendar.add(Calendar.MINUTE,-5);
        } else {
            calendar.add(Calendar.MINUTE,-10);
        }


        // Labels sit on the wheel's left edge beside the center dot; for example, at minute 27 the
        // wheel turns 162 degrees, segment 27 comes back to 0, and label 25 is 12 degrees from it.
        // Only every fifth segment gets a label and a long tick.
        for(int segment=0; segment<60; segment++) {
            if(segment%5==0) {
                String text = String.valueOf(segment);
                if(segment<10) {
                    text = "0" + text;
                }
                canvas.drawText(text, minuteCenterX - radius + 15, radius + 14, paintMinute);
                canvas.drawLine(minuteCenterX + radius, radius, minuteCenterX + radius + bigTickSize, radius, paintBigTick);
            } else {
                canvas.drawLine(minuteCenterX + radius, radius, minuteCenterX + radius + smallTickSize,radius,paintSmallTick);
            }
            canvas.rotate(-6,minuteCenterX,radius);
        }
        canvas.restore();

        /** Center Dot */
        canvas.drawCircle((hourCenterX + minuteCenterX) / 2, radius, 3, paintDot);

        Rect rect = new Rect();

        // Fetched again because the hour loop moved the previous instance hours ahead, which could
        // show the wrong day.
        calendar = Calendar.getInstance();
        String date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        float rightX = minuteCenterX;
        datePaint.getTextBounds(date, 0, date.length(), rect);
        int dateWidth = rect.width();

        rect = new Rect();
        String month = months[calendar.get(Calendar.MONTH)];
        monthPaint.getTextBounds(month, 0, 3, rect);
        int monthWidth = rect.width();

        // The date column is centered 47 units left of the minute wheel center, at x 260.2.
        float dateX = minuteCenterX - 45 - 2;

        // Both texts are center-aligned at dateX: the day number's baseline is 22 units below the
        // center line (y 182) and the day name's is 7 above (y 153).
        canvas.drawText(date, dateX, radius + dayTextSize + 2, datePaint);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, hence the -1 to index days.
        canvas.drawText(days[calendar.get(Calendar.DAY_OF_WEEK) - 1], dateX, radius - 7, dayPaint);

        canvas.restore();

        // Asks for the next frame one second later, which keeps the face updating without a
        // separate timer.
        postInvalidateDelayed(1000);
    }

    public void setShape(int shape) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the scale makes the next onDraw recompute it from the new width.
        scale = 0;
    }
}
