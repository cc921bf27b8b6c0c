/*
 * Draws a Radii watch face in a custom View at 60 frames per second: a zero-padded hour in the
 * centre, a minute bubble that orbits a 60-tick ring, a seconds dot that circles inside the
 * bubble, and, on full frames, a weekday and date strip and a battery gauge. Every drawing unit is
 * laid out for a 380-wide canvas and scaled to the real width in onDraw. The setters change the
 * shape, the 12/24-hour mode, the week start, the battery level and the Theme. refreshColors
 * copies the Theme's colours into the shared Paint objects. onDraw reads the current time on each
 * call and schedules its own next redraw.
 */
package com.seldevik.watchfacepack.radii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.seldevik.watchfacepack.R;

import java.util.Calendar;
import java.util.TimeZone;

public class RadiiView extends View {

    final String PREFERENCES = "PREFS";
    final String BATTERY_LEVEL_TYPE = "BATTERY_LEVEL_TYPE";

    static final int SHAPE_ROUND = 0;
    static final int SHAPE_SQUARE = 1;

    /**
     * Integer division gives 16 ms between frames, roughly 60 per second.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = 1000 / 60;

    private boolean isScreensaver;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so entry 0 is read for Sunday.
     */
    final String[] weekdays = getResources().getStringArray(R.array.weekday_short_names);

    final int HOUR_TEXT_SIZE = 54;
    final int MINUTE_TEXT_SIZE = 18;
    final int DAY_TEXT_SIZE = 14;
    final int DATE_TEXT_SIZE = 14;

    int shape;

    /**
     * batteryPercent is a fraction from 0 to 1; batteryAngle is that fraction of the 96-degree
     * gauge.
     */
    float batteryPercent = 0, batteryAngle = 0;

    Bitmap frameBitmap, frameScaledBitmap;

    /**
     * Rebuilds the calendar for the zone named in the "time-zone" extra and asks for a redraw.
     */
    final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(intent.getStringExtra("time-zone")));
            invalidate();
        }
    };

    float scale;
    /**
     * All coordinates in onDraw assume a canvas this many units wide.
     */
    float scaledForWidth = 380;

    boolean mIsRound = true, mAmbient;

    boolean is24;

    private Theme theme = new Theme();

    Typeface light, medium, bold;
    Paint backgroundPaint, bubblePaint, hourPaint, minutePaint, tickPaint;
    Paint dotPaint, dayCirclePaint, dayTextPaint, datePaint, boltPaint;
    Paint batteryGutterPaint, batteryFillPaint, borderPaint;

    /**
     * Half the pixel height of a sample glyph; adding it to a baseline places the glyph's visual
     * centre on the target y.
     */
    float HOUR_TEXT_Y_OFFSET = 0, MINUTE_TEXT_Y_OFFSET = 0, DAY_TEXT_Y_OFFSET = 0;

    Calendar calendar;

    boolean mRegisteredTimeZoneReceiver = false;

    int firstDayOfWeek;

    Paint watchFramePaint;

    /**
     * Loads the three Roboto weights from assets, creates every Paint, then applies the Theme
     * colours and measures the text offsets. refreshColors must run after all the Paint objects
     * exist, because it writes to each of them.
     */
    public RadiiView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        Resources resources = getResources();

        light = Typeface.createFromAsset(resources.getAssets(), "roboto_light.ttf");
        medium = Typeface.createFromAsset(resources.getAssets(), "roboto_medium.ttf");
        bold = Typeface.createFromAsset(resources.getAssets(), "roboto_bold.ttf");

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        boltPaint = new Paint();
        boltPaint.setAntiAlias(true);

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);

        hourPaint = new Paint();
        hourPaint.setAntiAlias(true);
        hourPaint.setTypeface(light);
        hourPaint.setTextSize(HOUR_TEXT_SIZE);
        hourPaint.setTextAlign(Paint.Align.CENTER);

        minutePaint = new Paint();
        minutePaint.setAntiAlias(true);
        minutePaint.setTypeface(medium);
        minutePaint.setTextSize(MINUTE_TEXT_SIZE);
        minutePaint.setTextAlign(Paint.Align.CENTER);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(1.5f);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);

        dayCirclePaint = new Paint();
        dayCirclePaint.setAntiAlias(true);

        dayTextPaint = new Paint();
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setTypeface(bold);
        dayTextPaint.setTextSize(DAY_TEXT_SIZE);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);

        datePaint = new Paint();
        datePaint.setAntiAlias(true);
        datePaint.setTypeface(bold);
        datePaint.setTextSize(DATE_TEXT_SIZE);

        batteryGutterPaint = new Paint();
        batteryGutterPaint.setStyle(Paint.Style.STROKE);
        batteryGutterPaint.setAntiAlias(true);
        batteryGutterPaint.setStrokeWidth(2);
        batteryGutterPaint.setStrokeCap(Paint.Cap.ROUND);

        batteryFillPaint = new Paint();
        batteryFillPaint.setStyle(Paint.Style.STROKE);
        batteryFillPaint.setAntiAlias(true);
        batteryFillPaint.setStrokeWidth(4);
        batteryFillPaint.setStrokeCap(Paint.Cap.ROUND);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.LTGRAY);

        refreshColors();

        // Rect.height() is an int, so the halving truncates, for example 39 / 2 = 19.
        Rect hourBounds = new Rect(), minuteBounds = new Rect(), dayBounds = new Rect();
        hourPaint.getTextBounds("1", 0, 1, hourBounds);
        HOUR_TEXT_Y_OFFSET = hourBounds.height() / 2;

        minutePaint.getTextBounds("1", 0, 1, minuteBounds);
        MINUTE_TEXT_Y_OFFSET = minuteBounds.height() / 2;

        dayTextPaint.getTextBounds("W", 0, 1, dayBounds);
        DAY_TEXT_Y_OFFSET = dayBounds.height() / 2;

        calendar = Calendar.getInstance();

        // 0 puts Sunday first in the day strip; 1 would put Monday first.
        firstDayOfWeek = 0;

        watchFramePaint = new Paint();
        watchFramePaint.setAntiAlias(true);

        // Starts with a half-full gauge until a real level is supplied.
        setBatteryPercent(.5f);
    }

    public void setScreensaver(boolean screensaver) {
        isScreensaver = screensaver;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * Only SHAPE_ROUND gives the round layout; any other value takes the square branch in onDraw.
     */
    public void setShape(int shape) {
        this.shape = shape;
        mIsRound = shape == SHAPE_ROUND;
        invalidate();
    }

    public void setIs24(boolean is24) {
        this.is24 = is24;
    }

    public void setBatteryPercent(float batteryPercent) {
        this.batteryPercent = batteryPercent;
        // The gauge spans 96 degrees, so 0.5 gives 48 degrees and 1.0 fills it.
        this.batteryAngle = batteryPercent * 96;
        invalidate();
    }

    /**
     * Copies each Theme colour into its Paint and redraws; borderPaint stays light grey and
     * watchFramePaint is not set here.
     */
    void refreshColors() {
        backgroundPaint.setColor(theme.getBackgroundColor());
        bubblePaint.setColor(theme.getBubbleColor());
        tickPaint.setColor(theme.getTickColor());
        dotPaint.setColor(theme.getDotColor());
        hourPaint.setColor(theme.getHourColor());
        minutePaint.setColor(theme.getMinuteColor());
        boltPaint.setColor(theme.getBoltColor());
        dayCirclePaint.setColor(theme.getDayCircleColor());
        datePaint.setColor(theme.getDateColor());
        dayTextPaint.setColor(theme.getDayTextColor());
        batteryFillPaint.setColor(theme.getBatteryFillColor());
        batteryGutterPaint.setColor(theme.getBatteryGutterColor());
        invalidate();
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        refreshColors();
    }

    /**
     * Builds a lightning-bolt outline about 8 units wide and 15 units tall, then moves it so that
     * offsetY falls near its vertical middle.
     */
    Path getBoltPath(float offsetX, float offsetY) {
        Path path = new Path();

        path.moveTo(10.6f, .6f); //Starting point

        path.lineTo(4.1f, 9); // left
        path.rLineTo(3.5f, 0.3f); // left top
        path.rLineTo(-2.2f, 6.1f); // bottom
        path.lineTo(11.9f, 7f); // right bottom
        path.lineTo(8.4f, 6.7f); // right top
        path.lineTo(10.6f, .6f); // top

        path.close();

        path.offset(offsetX, offsetY - 8);
        return path;
    }

    /**
     * Builds a teardrop-shaped bubble about 40 units wide with a small notch at the bottom tip. It
     * is shifted by -20 in x so that offsetX becomes its horizontal centre.
     */
    Path getBubblePath(float offsetX, float offsetY) {

        Path path = new Path(); //Main bubble

        path.moveTo(32.7f, 5.5f); //Starting point

        path.cubicTo(29.2f, 2, 24.6f, .3f, 20, .3f); // top

        path.rCubicTo(-4.6f, 0, -9.2f, 1.8f, -12.7f, 5.3f); //top left

        path.rCubicTo(-7.1f, 7.1f, -7, 18.6f, .1f, 25.6f); //left

        path.rCubicTo(2.4f, 2.4f, 5.4f, 4, 8.5f, 4.8f); //left bottom

        path.rCubicTo(1.8f, 0.5f, 3.3f, 1.8f, 3.9f, 3.5f); //bottom left

        path.rCubicTo(0, 0, 0.1f, 0.3f, 0.4f, 0.3f); //Cut out circle - top
        path.rCubicTo(0.2f, 0, 0.4f, -0.3f, 0.4f, -0.3f);//Cut out circle - bottom

        path.rCubicTo(0.6f, -1.7f, 2.1f, -3.1f, 3.9f, -3.5f); //bottom right

        path.rCubicTo(3.1f, -0.8f, 6, -2.4f, 8.4f, -4.8f); //right bottom

        path.cubicTo(39.8f, 24.1f, 39.8f, 12.6f, 32.7f, 5.5f); //right top

        path.close();

        path.offset(offsetX - 20, offsetY);

        return path;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // On a 380-pixel canvas the scale is 1; on a 320-pixel canvas it is about 0.84.
        scale = canvas.getWidth() / scaledForWidth;

        canvas.scale(scale, scale);

        calendar = Calendar.getInstance();

        // The face is a 360 by 360 square inset by 10 on each side, so radius is 180, and bubbleY
        // (360 / 1.52) is about 236.8.
        float w = scaledForWidth - 20, h = scaledForWidth - 20;

        float radius = w / 2, bubbleY = w / 1.52f; //Best Fit factors

        final float x_offset = 10, y_offset = 10;

        canvas.translate(x_offset, y_offset);

        if (mIsRound) {
            // A radius of 185 overshoots the 180 face by 5 so the background reaches the canvas
            // edge.
            canvas.drawCircle(radius, radius, radius +5, backgroundPaint);

            // A pure white background gets a light grey ring so the face edge stays visible.
            if (backgroundPaint.getColor() == Color.WHITE)
                canvas.drawCircle(radius, radius, radius + 2, borderPaint);
        } else {
            // Square faces shrink to 87 percent around the centre, which leaves room for the side
            // strips.
            canvas.scale(0.87f, 0.87f, radius, h / 2);
            canvas.drawRect(0, 0, w, h, backgroundPaint);
        }

        float centerY = h / 2;

        int minutes = calendar.get(Calendar.MINUTE);
        float ROTATION_ANGLE_DELTA = 360.0f / 60.0f;
        final float MINUTE_ROTATION = ROTATION_ANGLE_DELTA * minutes;

        // Milliseconds are included so the seconds dot moves smoothly and does not jump each
        // second.
        float seconds = calendar.get(Calendar.SECOND) + (calendar.get(Calendar.MILLISECOND) / 1000.0f);
        final float SECOND_ROTATION = ROTATION_ANGLE_DELTA * seconds;

        int hours = is24 ? calendar.get(Calendar.HOUR_OF_DAY) : calendar.get(Calendar.HOUR);

        // In 12-hour mode Calendar.HOUR returns 0 at noon and midnight, so it is shown as 12.
        if (!is24 && hours == 0)
            hours = 12;

        String hourString = hours < 10 ? "0" + hours : String.valueOf(hours);

        canvas.save();

        // Ticks are drawn at about 57 to 64 units below centre and rotated 6 degrees at a time
        // around it. Every fifth tick is the longer line from bubbleY - 2 to bubbleY + 7.
        float outerTickStart = bubbleY - 2, outerTickEnd = bubbleY + 7;

        canvas.drawLine(radius, outerTickStart, radius, outerTickEnd, tickPaint);

        for (int i = 1; i < 60; i++) {
            canvas.rotate(ROTATION_ANGLE_DELTA, radius, h / 2);
            if (i % 5 == 0)
                canvas.drawLine(radius, outerTickStart, radius, outerTickEnd, tickPaint);
            else
                canvas.drawLine(radius, bubbleY, radius, bubbleY + 5, tickPaint);
        }

        canvas.restore();

        //Draw Hour
        canvas.drawText(hourString, radius, HOUR_TEXT_Y_OFFSET + radius, hourPaint);

        // With the default sizes, minutesY is 236.8 - 180 + 12 = 68.8, so the bubble sits from
        // about 69 to 109, inside the tick ring.
        float minutesY = bubbleY - radius + 12;
        float minutePointsY = 24 + minutesY;

        canvas.save();

        //Draw Bubble
        canvas.rotate(MINUTE_ROTATION, radius, centerY);
        canvas.drawPath(getBubblePath(radius, minutesY), bubblePaint);

        String minutesString = minutes > 9 ? String.valueOf(minutes) : "0" + minutes;
        canvas.save();

        //Draw Minute
        canvas.rotate(-MINUTE_ROTATION, radius, MINUTE_TEXT_SIZE + minutesY);
        canvas.drawText(minutesString, radius, minutePointsY, minutePaint);
        canvas.restore();

        //Draw Seconds Dot
        canvas.save();

        final float DOT_Y_OFFSET = 2;
        // Nested in the minute rotation, the dot orbits a point about 20 units below the bubble
        // top (360 / 17.77) at a distance of about 24 units, so it stays inside the bubble.
        canvas.rotate(SECOND_ROTATION, radius, minutesY + (w / 17.77f));
        canvas.drawCircle(radius, (w / 3.25f) + DOT_Y_OFFSET, 2, dotPaint);
        canvas.restore();

        canvas.restore();

        // Screensaver mode keeps only the time and skips the day strip and battery gauge.
        if (isScreensaver) {
            postInvalidateDelayed(INTERACTIVE_UPDATE_RATE_MS);
            return;
        }

        if (mIsRound) {
            //Day Circle
            canvas.save();

            final float MARGIN = 8;

            final int NUM_DAYS = 7;
            // The seven day markers start 42 degrees left of the top and step 16 degrees
            // anticlockwise, covering the left side of the rim.
            canvas.rotate(-42, radius, centerY);

            final float DAY_RADIUS = 12;
            float dayX = radius, dayY = MARGIN + DAY_RADIUS, dayPointsY = dayY + 5;

            for (int i = 1; i <= NUM_DAYS; i++) {

                // With firstDayOfWeek 1, i = 7 gives rawDay 8, which wraps to 1 (Sunday), so the
                // week runs Monday to Sunday.
                int rawDay = firstDayOfWeek + i;
                int day = rawDay > 7 ? rawDay - 7 : rawDay;

                if (calendar.get(Calendar.DAY_OF_WEEK) == day) {
                    canvas.drawCircle(dayX, dayY, DAY_RADIUS, dayCirclePaint);
                    canvas.save();

                    // The weekday name and date are turned 90 degrees to read along the rim.
                    canvas.rotate(90, dayX, dayY);

                    canvas.drawText(weekdays[day - 1], dayX, dayPointsY, dayTextPaint);
                    float dateY = dayPointsY, dateX = dayX + 15;
                    canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), dateX, dateY, datePaint);
                    canvas.restore();
                } else {
                    canvas.drawCircle(dayX, dayY, 5, dayCirclePaint);
                }

                canvas.rotate(-16, radius, centerY);
            }

            canvas.restore();

            final float rimProtection = 15;

            RectF batteryArcRectF = new RectF(rimProtection, rimProtection, w - rimProtection, h - rimProtection);

            // Angles start at three o'clock, so the gutter runs from -48 to +48 degrees. The fill
            // starts at the bottom end (48) and sweeps back; at 0.5 it reaches 0 degrees.
            float batteryArcStart = -48, batteryGutterSweep = 96, batteryFillSweep = -batteryAngle;
            //Battery Gutter and Fill
            canvas.drawArc(batteryArcRectF, batteryArcStart, batteryGutterSweep, false, batteryGutterPaint);
            canvas.drawArc(batteryArcRectF, 48, batteryFillSweep, false, batteryFillPaint);

            canvas.drawPath(getBoltPath(w - 40, radius), boltPaint);
        } else {
            final float dayX = 20;
            final float NUM_DAYS = 7;
            // Seven days plus one spacing gives 45-unit steps on a 360 face, placing days from y
            // 45 to 315.
            final float daySeparator = h / (NUM_DAYS + 1);

            float batteryX = w - 15;
            float batteryStartY = daySeparator, batteryEndY = h - daySeparator, batteryHeight = batteryEndY - batteryStartY;
            // The fill rises from the bottom: at 0.5 it is 45 + (270 - 135) = 180, the middle of
            // the 270-unit track.
            float batteryFillY = daySeparator + (batteryHeight - (batteryPercent * batteryHeight));

            for (int i = 1; i <= NUM_DAYS; i++) {

                int rawDay = firstDayOfWeek + i;
                int day = rawDay > 7 ? rawDay - 7 : rawDay;

                float dayY = i * daySeparator, dayPointsY = dayY - 5;

                if (calendar.get(Calendar.DAY_OF_WEEK) == day) {
                    canvas.drawCircle(dayX, dayPointsY, 12, dayCirclePaint);

                    canvas.drawText(weekdays[day - 1], dayX, dayY, dayTextPaint);
                    float dateX = 35, dateY = dayY;
                    canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), dateX, dateY, datePaint);
                } else {
                    canvas.drawCircle(dayX, dayPointsY, 5, dayCirclePaint);
                }
            }

            canvas.drawLine(batteryX, batteryStartY, batteryX, batteryEndY, batteryGutterPaint);
            canvas.drawLine(batteryX, batteryEndY, batteryX, batteryFillY, batteryFillPaint);

            canvas.drawPath(getBoltPath(w - 40, radius), boltPaint);
        }

        canvas.restore();

        // Each frame books the next one, so the face keeps animating as long as the view is drawn.
        postInvalidateDelayed(INTERACTIVE_UPDATE_RATE_MS);
    }
}
