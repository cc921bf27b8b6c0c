/*
 * Shows the home screen of the watch face pack: five live watch face previews, each with a label,
 * and each opens its own config screen. onCreate wires up the views, fonts, click handling and
 * fade animations, starts billing through PurchaseHelper and counts visits to decide whether to
 * show the rating popup. onStart applies each face's saved settings from that face's own
 * SharedPreferences file to its preview. A tap fades out everything except the chosen face, then
 * starts that face's config activity with a shared-element transition. onResume fades the rest
 * back in and leaves that face untouched.
 */
package com.seldevik.watchfacepack;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.seldevik.watchfacepack.radii.RadiiConfig;
import com.seldevik.watchfacepack.radii.RadiiView;
import com.seldevik.watchfacepack.radii.Theme;
import com.seldevik.watchfacepack.roto360.Roto360Config;
import com.seldevik.watchfacepack.roto360.Roto360View;
import com.seldevik.watchfacepack.rotogears.RotoGearsConfig;
import com.seldevik.watchfacepack.rotogears.RotoGearsView;
import com.seldevik.watchfacepack.timetuner.TimeTunerConfig;
import com.seldevik.watchfacepack.timetuner.TimeTunerView;
import com.seldevik.watchfacepack.tymometer.TymometerConfig;
import com.seldevik.watchfacepack.tymometer.TymometerView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    Roto360View roto360View;
    TymometerView tymometerView;
    RotoGearsView rotoGearsView;
    TimeTunerView timeTunerView;
    RadiiView radiiView;
    TextView title;
    View bg;
    View headerGradient;
    Typeface montserratBold;
    Typeface montserratRegular;
    TextView rateLabel;

    View container_roto360;
    View container_tymometer;
    View container_rotogears;
    View container_timetuner;
    View container_radii;
    TextView labelRadii, labelRoto360, labelRotogears, labelTimetuner, labelTymometer;
    /**
     * Containers and labels are only walked as whole groups, for click listeners and fades, so the
     * two lists do not need to share an order.
     */
    List<View> watchfaceViews;
    List<View> watchfaceLabels;
    Animation fadeIn;
    Animation fadeOut;
    Animation clearAnimation;
    /**
     * Set by gotoConfigPage to the tapped container and read in onResume; it stays null until the
     * first tap.
     */
    View selectedWatchface;
    AlertDialog ratingPopup;
    /**
     * Holds the visitCount and showDialog keys that drive the rating popup. The single editor is
     * reused by onCreate and by popupClickListener.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set. The scene transition
        // in gotoConfigPage depends on this feature.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Mode 0 is MODE_PRIVATE.
        sharedPreferences = getSharedPreferences("COMMON_PREFERENCES",0);
        editor = sharedPreferences.edit();

        headerGradient = findViewById(R.id.header_gradient);
        container_roto360 = findViewById(R.id.roto360);
        container_tymometer = findViewById(R.id.tymometer);
        container_rotogears = findViewById(R.id.rotogears);
        container_radii = findViewById(R.id.radii);
        container_timetuner = findViewById(R.id.timetuner);

        title = (TextView) findViewById(R.id.header_title);
        bg = findViewById(R.id.bg_wallpaper);

        container_timetuner = findViewById(R.id.timetuner);
        container_radii = findViewById(R.id.radii);
        container_rotogears = findViewById(R.id.rotogears);

        labelRadii = (TextView) findViewById(R.id.label_radii);
        labelRoto360 = (TextView) findViewById(R.id.label_roto360);
        labelRotogears = (TextView) findViewById(R.id.label_rotogears);
        labelTimetuner = (TextView) findViewById(R.id.label_timetuner);
        labelTymometer = (TextView) findViewById(R.id.label_tymometer);


        watchfaceViews = new ArrayList<View>();

        watchfaceViews.add(container_roto360);
        watchfaceViews.add(container_rotogears);
        watchfaceViews.add(container_tymometer);
        watchfaceViews.add(container_timetuner);
        watchfaceViews.add(container_radii);

        watchfaceLabels = new ArrayList<View>();
        watchfaceLabels.add(labelRadii);
        watchfaceLabels.add(labelRoto360);
        watchfaceLabels.add(labelRotogears);
        watchfaceLabels.add(labelTymometer);
        watchfaceLabels.add(labelTimetuner);

        roto360View = (Roto360View) findViewById(R.id.roto360view);
        tymometerView = (TymometerView) findViewById(R.id.tymometerView);
        rotoGearsView = (RotoGearsView) findViewById(R.id.rotogearsView);
        timeTunerView = (TimeTunerView) findViewById(R.id.timetunerView);
        radiiView = (RadiiView) findViewById(R.id.radiiView);
        
        title = (TextView) findViewById(R.id.header_title);
        bg = findViewById(R.id.bg_wallpaper);

        montserratBold = Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf");
        montserratRegular = Typeface.createFromAsset(getAssets(), "montserrat_regular.ttf");

        title.setTypeface(montserratBold);

        // Labels and containers share this activity's onClick, which sends either id of a face to
        // the same config screen.
        for (View view : watchfaceLabels){
            TextView labelView = (TextView) view;
            labelView.setTypeface(montserratBold);
            view.setOnClickListener(this);
        }

        for (View view : watchfaceViews){
            view.setOnClickListener(this);
        }

        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        clearAnimation = AnimationUtils.loadAnimation(this, R.anim.clear_anim);

        rateLabel = (TextView) findViewById(R.id.rate_tv);
        rateLabel.setTypeface(montserratRegular);

        // setupBillingClient must run first, because getPurchasesCached queries through the client
        // that it creates.
        PurchaseHelper.setupBillingClient(this);
        PurchaseHelper.getPurchasesCached();

        // The count is incremented before the check. A stored 2 becomes 3, and 3 % 3 == 0 shows
        // the popup. The first run stores 1 and shows nothing. So the popup appears on every third
        // onCreate until a rate or close tap sets showDialog to false.
        int visitCount = sharedPreferences.getInt("visitCount",0);
        boolean showDialog = sharedPreferences.getBoolean("showDialog",true);
        editor.putInt("visitCount",++visitCount);
        editor.apply();

        if (visitCount%3 == 0 && showDialog){
            //Show rating popup
            showRatingPopup();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fades back in everything that gotoConfigPage faded out before the config screen opened.
        title.startAnimation(fadeIn);

        for (View view : watchfaceViews){
            // gotoConfigPage never faded out the chosen face. It gets clearAnimation set instead
            // of a fade-in while it returns as the shared element.
            if (selectedWatchface!=null){
                if (view==selectedWatchface){
                    view.setAnimation(clearAnimation);
                    continue;
                }
            }
            view.startAnimation(fadeIn);
        }

        for (View view : watchfaceLabels){
            view.startAnimation(fadeIn);
        }
    }

    /**
     * Reads each face's settings from that face's own preferences file, using the given default
     * for any missing key, and pushes them into the matching preview. Key names differ between
     * files (BACKGROUND_COLOR, BG_COLOR, BACKGROUND), so each block has to use its own file's
     * keys.
     */
    private void loadPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("ROTO_360_PREFS",0);
        int backgroundColor = sharedPreferences.getInt("BACKGROUND_COLOR", Color.parseColor("#0D0D0D"));
        int foregroundColor = sharedPreferences.getInt("FOREGROUND_COLOR", Color.WHITE);
        int accentColor = sharedPreferences.getInt("ACCENT_COLOR", Color.parseColor("#C1272D"));
        roto360View.setColors(backgroundColor,foregroundColor,accentColor);

        sharedPreferences = getSharedPreferences("TYMO_PREFS",0);
        backgroundColor = sharedPreferences.getInt("BACKGROUND_COLOR", Color.parseColor("#0a0a0a"));
        foregroundColor = sharedPreferences.getInt("FOREGROUND_COLOR", Color.WHITE);
        accentColor = sharedPreferences.getInt("ACCENT_COLOR", Color.rgb(237,28,36));
        boolean is24hour = sharedPreferences.getBoolean("HOUR_24", false);
        boolean isLargeDigits = sharedPreferences.getBoolean("LARGE_DIGITS", false);
        boolean showRangeIndicator = sharedPreferences.getBoolean("RANGE_INDICATOR_TEXT", true);

        tymometerView.setColors(backgroundColor,foregroundColor,accentColor);
        tymometerView.set24HourMode(is24hour);
        // Large digits select size 83; otherwise the size is 70.
        tymometerView.setDigitSize(isLargeDigits?83:70);
        tymometerView.setRangeIndicator(showRangeIndicator);

        sharedPreferences = getSharedPreferences("ROTO_GEARS_PREFERENCES",0);
        backgroundColor = sharedPreferences.getInt("BG_COLOR", Color.parseColor("#0a0a0a"));
        foregroundColor = sharedPreferences.getInt("FG_COLOR", Color.WHITE);
        accentColor = sharedPreferences.getInt("DOT_COLOR", Color.rgb(237,28,36));
        boolean halfHourStop = sharedPreferences.getBoolean("HALF_HOUR_STOP", false);
        is24hour = sharedPreferences.getBoolean("HOUR_24",false);

        rotoGearsView.setBackgroundColor(backgroundColor);
        rotoGearsView.setFgColor(foregroundColor);
        rotoGearsView.setDotColor(accentColor);
        // RotoGears stores no separate text color, so its text reuses the foreground color.
        rotoGearsView.setTextColor(foregroundColor);
        rotoGearsView.setHalfHourStop(halfHourStop);
        rotoGearsView.setHour24(is24hour);

        sharedPreferences = getSharedPreferences("TIMETUNER_PREFS",0);
        backgroundColor = sharedPreferences.getInt("BACKGROUND", Color.BLACK);
        foregroundColor = sharedPreferences.getInt("TEXT_COLOR", Color.WHITE);
        accentColor = sharedPreferences.getInt("INDEX_COLOR",Color.rgb(237,28,36));
        is24hour = sharedPreferences.getBoolean("HOUR_24",false);

        timeTunerView.setBackgroundColor(backgroundColor);
        // The one stored TEXT_COLOR drives both the markings and the text of TimeTuner.
        timeTunerView.setMarkingColor(foregroundColor);
        timeTunerView.setTextColor(foregroundColor);
        timeTunerView.setIndexColor(accentColor);
        timeTunerView.setHour24(is24hour);

        sharedPreferences = getSharedPreferences("RADII_PREFS",0);
        // A THEME of -1, which is also the value when the key is missing, means custom colors,
        // each read from its own key. Any other value is handed to the Theme as a preset code, and
        // the per-part color keys are then ignored.
        int theme = sharedPreferences.getInt("THEME",-1);
        Theme t = new Theme();
        if (theme==-1) {
            t.setBackgroundColor(sharedPreferences.getInt("BACKGROUND_COLOR", Color.BLACK))
                    .setDayCircleColor(sharedPreferences.getInt("DAY_CIRCLE_COLOR", Color.WHITE))
                    .setDayTextColor(sharedPreferences.getInt("DAY_TEXT_COLOR", Color.BLACK))
                    .setDateColor(sharedPreferences.getInt("DATE_COLOR", Color.WHITE))
                    .setBubbleColor(sharedPreferences.getInt("BUBBLE_COLOR", Color.WHITE))
                    .setMinuteColor(sharedPreferences.getInt("MINUTE_COLOR", Color.BLACK))
                    .setDotColor(sharedPreferences.getInt("DOT_COLOR", Color.parseColor("#FF1D25")))
                    .setTickColor(sharedPreferences.getInt("TICK_COLOR", Color.WHITE))
                    .setHourColor(sharedPreferences.getInt("HOUR_COLOR", Color.WHITE))
                    .setBoltColor(sharedPreferences.getInt("BOLT_COLOR", Color.WHITE))
                    .setBatteryGutterColor(sharedPreferences.getInt("BATTERY_GUTTER_COLOR", Color.WHITE))
                    .setBatteryFillColor(sharedPreferences.getInt("BATTERY_FILL_COLOR", Color.parseColor("#FF1D25")))
                    .commit();
        } else {
            t.setThemeCode(theme);
        }
        // These are read after either branch, so the 24-hour flag and the first weekday also apply
        // with a preset theme.
        boolean radiiIs24 = sharedPreferences.getBoolean("HOUR_24",false);
        int firstDayOfWeek = sharedPreferences.getInt("FIRST_DAY_OF_WEEK",0);

        radiiView.setTheme(t);
        radiiView.setIs24(radiiIs24);
        radiiView.setFirstDayOfWeek(firstDayOfWeek);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here instead of in onCreate reapplies the settings each time the activity
        // becomes visible again, for example on return from a config screen.
        loadPreferences();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Extras are cleared only when the launching intent carried some.
        if (getIntent().getExtras()!=null){
            getIntent().getExtras().clear();
        }
    }


    private void gotoConfigPage(final Class<?> activity, final View watchview, final String transitionName){
        // Recorded so that onResume can skip the fade-in for this view.
        selectedWatchface = watchview;

        // The tapped container stays visible because it is the view that animates into the config
        // screen.
        for (View view : watchfaceViews){
            if (view==watchview){
                continue;
            }
            view.startAnimation(fadeOut);
        }

        for (View view : watchfaceLabels){
            view.startAnimation(fadeOut);
        }

        // The config screen is started from the fade-out's end callback, so the other faces are
        // gone before the transition runs.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent i = new Intent(MainActivity.this,activity);
                // The tapped container, header gradient and background are passed as shared
                // elements. Views in the config activity must carry the same transition names for
                // these to animate across.
                Pair transitionPair = Pair.create(watchview,transitionName);
                Pair headerPair = Pair.create(headerGradient,"headerGradient");
                Pair bgPair = Pair.create(bg,"bgTransition");
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, transitionPair, headerPair, bgPair);
                startActivity(i, optionsCompat.toBundle());
                // Clearing the listener stops a later end of this shared fadeOut animation from
                // starting the activity again.
                fadeOut.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        title.startAnimation(fadeOut);
    }

    @Override
    public void onClick(View view) {
        // A face's label and its container both open the same config screen, and the container is
        // always the view passed as the shared element.
        switch (view.getId()){
            case R.id.label_roto360:
            case R.id.roto360:
                gotoConfigPage(Roto360Config.class,container_roto360,"roto360Transition");
                break;
            case R.id.label_tymometer:
            case R.id.tymometer:
                gotoConfigPage(TymometerConfig.class,container_tymometer,"tymometerTransition");
                break;
            case R.id.label_rotogears:
            case R.id.rotogears:
                gotoConfigPage(RotoGearsConfig.class,container_rotogears,"rotogearsTransition");
                break;
            case R.id.label_timetuner:
            case R.id.timetuner:
                gotoConfigPage(TimeTunerConfig.class,container_timetuner,"timetunerTransition");
                break;
            case R.id.label_radii:
            case R.id.radii:
                gotoConfigPage(RadiiConfig.class,container_radii,"radiiTransition");
                break;
        }
    }

    /**
     * Both the rate button, which also opens the store, and the close button turn off showDialog
     * for good. The remind button matches no case, so it only dismisses the dialog, and the popup
     * returns at the next multiple of three visits.
     */
    View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.popup_rate_button:
                    gotoPlayStore(view);
                    editor.putBoolean("showDialog",false);
                    editor.apply();
                    break;

                case R.id.popup_close:
                    editor.putBoolean("showDialog",false);
                    editor.apply();
                    break;
            }
            ratingPopup.dismiss();
        }
    };

    // The launcher entry is the Launcher alias of this activity; hiding it leaves the app itself enabled.
    public static void setLauncherIconHidden(Context context, boolean hidden) {
        // DEFAULT restores the state declared in the manifest rather than forcing the component
        // on. DONT_KILL_APP keeps the running process alive through the change.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, "com.seldevik.watchfacepack.Launcher"),
                hidden ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    public void gotoPlayStore(View view) {
        try {
            // The market scheme is handled by whatever store app is installed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.seldevik.watchfacepack")));
        } catch (ActivityNotFoundException e) {
            // No app store on this device: there is nothing to open.
        }
    }

    /**
     * The dialog is built fresh on each call and stored in ratingPopup so that popupClickListener
     * can dismiss it. All three buttons share that listener.
     */
    private void showRatingPopup(){
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.rating_popup,null);
        TextView title = (TextView) view.findViewById(R.id.popup_title);
        title.setTypeface(montserratRegular);
        TextView text = (TextView) view.findViewById(R.id.popup_rate_text);
        text.setTypeface(montserratRegular);
        view.findViewById(R.id.popup_rate_button).setOnClickListener(popupClickListener);
        view.findViewById(R.id.popup_close).setOnClickListener(popupClickListener);
        TextView remind = (TextView) view.findViewById(R.id.popup_remind_button);
        remind.setTypeface(montserratRegular);
        remind.setOnClickListener(popupClickListener);
        popupBuilder.setView(view);
        ratingPopup = popupBuilder.show();
    }
}
