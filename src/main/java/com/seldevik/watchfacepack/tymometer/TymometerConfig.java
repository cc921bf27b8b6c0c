/*
 * Phone-side settings screen for the Tymometer watch face. It loads stored choices into switches,
 * color swatches and a live TymometerView preview. Each change is saved to the TYMO_PREFS
 * preferences and sent through the Wearable Data API to the /CONFIG path, tagged with the face
 * name. Colors come either from eight preset swatches split across two radio groups or from a
 * picker dialog for background, foreground and needle; both routes end in setWatchColors, which
 * updates the preview, the custom-color buttons, the watch and storage together. onCreate must
 * attach listeners and build the GoogleApiClient before it restores the theme, because restoring
 * fires the same checked-change listeners a user tap would. Each resume locks or unlocks the
 * option cards from the purchase state, and one Firebase read fills an optional promo card.
 */
package com.seldevik.watchfacepack.tymometer;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.seldevik.watchfacepack.PurchaseHelper;
import com.seldevik.watchfacepack.MainActivity;
import com.seldevik.watchfacepack.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The activity itself is the checked-change listener for the eight preset swatches. The data and
 * connection callbacks it declares take no action, so the client is only used to push data items.
 */
public class TymometerConfig extends Activity implements CompoundButton.OnCheckedChangeListener, DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    TextView title;
    View scrollView;
    Animation fadeIn;
    Animation fadeOut;
    View backbutton;
    TymometerView watchView;
    ViewGroup controlsContainer;
    Switch hour24Switch;
    /**
     * Built and connected in onCreate. Every send to the watch goes through this client, and
     * setWatchColors returns without doing anything while it is null.
     */
    private GoogleApiClient googleApiClient;
    boolean hours24;
    boolean peekCard;
    Switch peekCardSwitch;
    Switch ambientColorModeSwitch;
    TextView ambientColorWarningNote;
    Switch ambientPeekCardSwitch;
    View ambientPeekCardSwitchContainer;
    TextView hideLauncherIconNote;
    ViewGroup hideLauncherIconNoteContainer;
    boolean peekCardAmbient;
    boolean ambientColorMode;
    Switch largeDigitsSwitch;
    Switch rangeIndicatorSwitch;
    boolean rangeIndicator;
    boolean largeDigits;
    Typeface montserratBold;
    Typeface montserratRegular;
    /**
     * Current background, foreground and needle colors. setWatchColors assigns all three, so after
     * any color change they match the preview, storage and the last values sent to the watch.
     */
    int backgroundColor;
    int foregroundColor;
    int accentColor;
    int shape;

    Switch hideLauncherIconSwitch;

    boolean launcherIconHidden;

    View card1;
    View card2;
    View card3;
    View card4;
    View card5;

    View card1Lock;
    View card2Lock;
    View card3Lock;
    View card4Lock;
    View card5Lock;
    View lockButton;

    RadioGroup radioGroup1;
    RadioGroup radioGroup2;

    ImageView backgroundButton;
    ImageView foregroundButton;
    ImageView needleButton;

    Context context;

    SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every handler in the screen. Each handler calls apply() after its
     * puts, so changes are written asynchronously and never left pending.
     */
    SharedPreferences.Editor editor;

    Dialog colorPickerDialog;
    ColorPicker picker;
    SaturationBar saturationBar;
    ValueBar valueBar;
    Button colorCancel;
    Button colorSave;
    /**
     * These key strings are used both as SharedPreferences keys and as DataMap keys, so phone
     * storage and the watch config use the same names for the same setting.
     */
    final String KEY_BACKGROUND = "BACKGROUND_COLOR";
    final String KEY_TEXT = "TEXT_COLOR";
    final String KEY_FOREGROUND = "FOREGROUND_COLOR";
    final String KEY_ACCENT = "ACCENT_COLOR";
    final String KEY_SHAPE = "SHAPE";
    final String KEY_THEME = "THEME";
    final String KEY_PEEK_CARD = "PEEK_CARD";
    final String KEY_PEEK_CARD_AMBIENT = "PEEK_CARD_AMBIENT";
    final String KEY_AMBIENT_COLOR = "AMBIENT_COLOR";

    final String KEY_LARGE_DIGITS = "LARGE_DIGITS";

    /**
     * Stored when the colors come from the custom picker rather than a preset. No case in the
     * restore switch in onCreate matches it, so the stored custom colors are left as they are.
     */
    final int THEME_NONE = -1;
    final int THEME_DARK_RED = 0;
    final int THEME_DARK_YELLOW = 1;
    final int THEME_DARK_GREEN = 2;
    final int THEME_DARK_BLUE = 3;
    final int THEME_LIGHT_RED = 4;
    final int THEME_LIGHT_YELLOW = 5;
    final int THEME_LIGHT_GREEN = 6;
    final int THEME_LIGHT_BLUE = 7;

    /**
     * Accent colors for the light presets. These are paired with a white background and black
     * foreground in onCheckedChanged.
     */
    final int white_yellow = Color.rgb(255, 183, 21);
    final int white_blue = Color.rgb(36, 225, 255);
    final int white_green = Color.parseColor("#00D9AC");
    final int white_red = Color.rgb(237, 28, 36);


    /**
     * Accent colors for the dark presets. These are paired with a 0A0A0A background and white
     * foreground in onCheckedChanged; black_red is also the fallback accent when none is stored.
     */
    final int black_red = Color.rgb(237, 28, 36);
    final int black_yellow = Color.rgb(255, 151, 0);
    final int black_blue = Color.parseColor("#0A69F1");
    final int black_green = Color.parseColor("#00D9AC");

    int theme; //dark: red = 0, yellow=1, green=2, blue=3; light: red = 4, yellow=5, green=6, blue=7

    /**
     * These values are stored in customColorItem to record which color the open picker dialog
     * edits. They start at 1, so 0 can mean that no picker target is chosen.
     */
    final int PICKER_BACKGROUND = 1;
    final int PICKER_FOREGROUND = 2;
    final int PICKER_ACCENT = 3;

    /**
     * Set by customColorClickListener before the dialog opens, read by the Save handler, and reset
     * to 0 after a save.
     */
    int customColorItem;
    /**
     * Stays false while onCreate restores the saved theme and becomes true just before
     * loadFirebase. onCheckedChanged uses it to tell a restore apart from a user tap.
     */
    boolean loadComplete;

    /**
     * Set to "Black" only when the dark red swatch is checked after loading has finished. Any
     * other swatch or a custom color clears it to null.
     */
    String themeString;

    /**
     * Each fade-in waits 500 ms and then rises over 1000 ms. fillBefore keeps the views invisible
     * during the offset, and fillAfter keeps them fully opaque afterwards instead of snapping
     * back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        title.startAnimation(fadeIn);
        scrollView.startAnimation(fadeIn);
        backbutton.startAnimation(fadeIn);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_tymometer);

        context = this;

        title = (TextView) findViewById(R.id.header_title);
        scrollView = findViewById(R.id.scroll_view);
        backbutton = findViewById(R.id.back_button);

        // Both animations are built once and shared. Starting fadeIn on three views in onStart
        // runs them in step.
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(500);
        fadeIn.setDuration(1000);
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(true);

        // A 300 ms fade to transparent with an accelerating curve; fillAfter holds the end state.
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        // The picker dialog is built once here and reused. customColorClickListener primes it with
        // the current color and shows it each time.
        colorPickerDialog = new Dialog(context);
        colorPickerDialog.setTitle("Pick Color");
        colorPickerDialog.setContentView(R.layout.color_picker);
        picker = (ColorPicker) colorPickerDialog.findViewById(R.id.picker);

        saturationBar = (SaturationBar) colorPickerDialog.findViewById(R.id.saturationbar);
        valueBar = (ValueBar) colorPickerDialog.findViewById(R.id.valuebar);

        // Linking the bars makes saturation and value changes feed into the wheel's selected
        // color, which Save reads through getColor().
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        colorCancel = (Button) colorPickerDialog.findViewById(R.id.color_cancel);
        colorSave = (Button) colorPickerDialog.findViewById(R.id.color_save);

        colorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickerDialog.dismiss();
            }
        });

        // Save compares the chosen color with the current one for the selected target. Only a real
        // change drops the theme to THEME_NONE and pushes all three colors through setWatchColors.
        // For example, picking the same foreground color leaves the theme untouched.
        colorSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int color = picker.getColor();

                switch (customColorItem) {
                    case PICKER_BACKGROUND:

                        if (backgroundColor != color) {
                            theme = THEME_NONE;
                            backgroundColor = color;
                            setWatchColors(backgroundColor, foregroundColor, accentColor);
                            themeString = null;
                        }

                        break;
                    case PICKER_FOREGROUND:

                        if (foregroundColor != color) {
                            theme = THEME_NONE;
                            foregroundColor = color;
                            setWatchColors(backgroundColor, foregroundColor, accentColor);
                            themeString = null;
                        }

                        break;
                    // The accent field is not assigned before the call, unlike the other two
                    // branches. It does not need to be, because setWatchColors stores its third
                    // argument into accentColor.
                    case PICKER_ACCENT:

                        if (accentColor != color) {
                            theme = THEME_NONE;
                            setWatchColors(backgroundColor, foregroundColor, color);
                            themeString = null;
                        }

                        break;
                }

                // The theme is saved even when nothing changed, in which case the value it already
                // had is written again.
                editor.putInt(KEY_THEME, theme);
                editor.apply();

                // Resetting the target and clearing both radio groups removes the check from any
                // preset swatch. The clears fire onCheckedChanged with isChecked false, which does
                // nothing.
                customColorItem = 0;
                radioGroup1.clearCheck();
                radioGroup2.clearCheck();

                colorPickerDialog.dismiss();
            }
        });

        // Settings live in a private preferences file named TYMO_PREFS, with per-key defaults
        // applied when a key is missing.
        sharedPreferences = context.getSharedPreferences("TYMO_PREFS", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        theme = sharedPreferences.getInt(KEY_THEME, THEME_NONE);

        // On a first run the defaults give a near-black background, a white foreground and the
        // dark red accent.
        backgroundColor = sharedPreferences.getInt(KEY_BACKGROUND, Color.parseColor("#0a0a0a"));
        foregroundColor = sharedPreferences.getInt(KEY_FOREGROUND, Color.WHITE);
        accentColor = sharedPreferences.getInt(KEY_ACCENT, black_red);

        // Pure black with white maps to the dark red theme. The presets themselves store 0A0A0A
        // rather than Color.BLACK, so this only matches colors saved exactly as pure black.
        if (backgroundColor == Color.BLACK && foregroundColor == Color.WHITE) {
            theme = THEME_DARK_RED;
        }

        // Both fonts are loaded once from assets and applied to labels and switches further down.
        montserratBold = Typeface.createFromAsset(context.getAssets(), "montserrat_bold.ttf");
        montserratRegular = Typeface.createFromAsset(context.getAssets(), "montserrat_regular.ttf");

        title.setTypeface(montserratBold);


        RadioButton black_red_button = (RadioButton) findViewById(R.id.button_black_red);
        RadioButton black_yellow_button = (RadioButton) findViewById(R.id.button_black_yellow);
        RadioButton black_green_button = (RadioButton) findViewById(R.id.button_black_green);
        RadioButton black_blue_button = (RadioButton) findViewById(R.id.button_black_blue);

        RadioButton white_red_button = (RadioButton) findViewById(R.id.button_white_red);
        RadioButton white_yellow_button = (RadioButton) findViewById(R.id.button_white_yellow);
        RadioButton white_green_button = (RadioButton) findViewById(R.id.button_white_green);
        RadioButton white_blue_button = (RadioButton) findViewById(R.id.button_white_blue);

        watchView = (TymometerView) findViewById(R.id.tymometerView);
        watchView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        radioGroup1 = (RadioGroup) findViewById(R.id.group_1);
        radioGroup2 = (RadioGroup) findViewById(R.id.group_2);

        controlsContainer = (ViewGroup) findViewById(R.id.controls_container);
        hour24Switch = (Switch) findViewById(R.id.hours24);
        ambientPeekCardSwitch = (Switch) findViewById(R.id.switchPeekCardAmbient);
        peekCardSwitch = (Switch) findViewById(R.id.switchPeekCard);
        largeDigitsSwitch = (Switch) findViewById(R.id.largeDigits);

        card1 = findViewById(R.id.card_1);
        card2 = findViewById(R.id.card_2);
        card3 = findViewById(R.id.card_3);
        card4 = findViewById(R.id.card_4);
        card5 = findViewById(R.id.card_5);

        card1Lock = findViewById(R.id.card_1_lock_layer);
        card2Lock = findViewById(R.id.card_2_lock_layer);
        card3Lock = findViewById(R.id.card_3_lock_layer);
        card4Lock = findViewById(R.id.card_4_lock_layer);
        card5Lock = findViewById(R.id.card_5_lock_layer);

        lockButton = findViewById(R.id.lock_button);

        hideLauncherIconSwitch = (Switch) findViewById(R.id.switchHideLauncherIcon);
        hideLauncherIconNoteContainer = (ViewGroup) findViewById(R.id.switchHideLauncherIconContainter);
        hideLauncherIconNote = (TextView) findViewById(R.id.HideLauncherIconNote);
        // The stored flag is only reflected in the switch here. MainActivity.setLauncherIconHidden
        // runs only when the user toggles the switch.
        launcherIconHidden = sharedPreferences.getBoolean("LAUNCHER_ICON_HIDDEN", false);

        ambientColorMode = sharedPreferences.getBoolean(KEY_AMBIENT_COLOR, false);

        // The range indicator defaults to on when no preference is stored.
        rangeIndicator = sharedPreferences.getBoolean("RANGE_INDICATOR_TEXT", true);
        largeDigits = sharedPreferences.getBoolean(KEY_LARGE_DIGITS, false);

        watchView.setRangeIndicator(rangeIndicator);

        ambientColorModeSwitch = (Switch) findViewById(R.id.switchAmbientColor);
        ambientColorWarningContainer = findViewById(R.id.ambientColorWarningContainer);
        ambientColorWarningNote = (TextView) findViewById(R.id.tvAmbientColorWarning);

        rangeIndicatorSwitch = (Switch) findViewById(R.id.rangeIndicator);

        // Custom thumb and track drawables are only set on Lollipop and later. Older versions keep
        // the platform switch look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            hour24Switch.setThumbDrawable(getSwitchThumb());
            hour24Switch.setTrackDrawable(getSwitchTrack());

            hideLauncherIconSwitch.setThumbDrawable(getSwitchThumb());
            hideLauncherIconSwitch.setTrackDrawable(getSwitchTrack());

            peekCardSwitch.setThumbDrawable(getSwitchThumb());
            peekCardSwitch.setTrackDrawable(getSwitchTrack());

            rangeIndicatorSwitch.setThumbDrawable(getSwitchThumb());
            rangeIndicatorSwitch.setTrackDrawable(getSwitchTrack());

        }

        hideLauncherIconSwitch.setTypeface(montserratRegular);
        hideLauncherIconNote.setTypeface(montserratRegular);
        // setChecked runs before the listener is attached at 413, so restoring the stored value
        // does not call MainActivity.setLauncherIconHidden or change the note's visibility.
        hideLauncherIconSwitch.setChecked(launcherIconHidden);

        rangeIndicatorSwitch.setTypeface(montserratRegular);
        rangeIndicatorSwitch.setChecked(rangeIndicator);
        // The same save-then-send pattern is repeated by each switch. The preference is written
        // first, the preview updated, and the watch is told only when the client exists.
        rangeIndicatorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean mode) {

                rangeIndicator = mode;
                editor.putBoolean("RANGE_INDICATOR_TEXT", rangeIndicator);
                editor.apply();
                watchView.setRangeIndicator(mode);

                // Each send builds a fresh /CONFIG map that carries the face name plus only the
                // setting that changed.
                if (googleApiClient != null) {
                    PutDataMapRequest mapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap map = mapRequest.getDataMap();
                    map.putString("SELECTED_WATCHFACE", "TYMOMETER");
                    map.putBoolean("RANGE_INDICATOR_TEXT", rangeIndicator);

                    Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());
                }

            }
        });

        hideLauncherIconSwitch.setOnCheckedChangeListener(switchCheckedChangeListener);

        hour24Switch.setTypeface(montserratRegular);
        // This listener is attached before the stored value is applied at 439. So a stored true
        // flips the unchecked switch, fires the listener, and sends the value to the watch. A
        // stored false causes no change and no call to set24HourMode.
        hour24Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean is24Hour) {

                hours24 = is24Hour;
                editor.putBoolean("HOUR_24", hours24);
                editor.apply();

                watchView.set24HourMode(hours24);

                if (googleApiClient != null) {
                    PutDataMapRequest mapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap map = mapRequest.getDataMap();
                    map.putString("SELECTED_WATCHFACE", "TYMOMETER");
                    map.putBoolean("HOUR_24", hours24);

                    Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());
                }

            }
        });

        hours24 = sharedPreferences.getBoolean("HOUR_24", false);
        hour24Switch.setChecked(hours24);

        // The switch is set before its listener is attached at 488, so the preview size is applied
        // directly here: 83 for large digits, 70 otherwise.
        largeDigits = sharedPreferences.getBoolean(KEY_LARGE_DIGITS, false);
        largeDigitsSwitch.setChecked(largeDigits);
        watchView.setDigitSize(largeDigits ? 83 : 70);

        peekCardSwitch.setTypeface(montserratRegular);

        // Peek card defaults to on. The ambient peek card option below is shown only while it is
        // on.
        peekCard = sharedPreferences.getBoolean(KEY_PEEK_CARD, true);
        peekCardSwitch.setChecked(peekCard);

        ambientPeekCardSwitch.setTypeface(montserratRegular);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ambientPeekCardSwitch.setThumbDrawable(getSwitchThumb());
            ambientPeekCardSwitch.setTrackDrawable(getSwitchTrack());

            ambientColorModeSwitch.setThumbDrawable(getSwitchThumb());
            ambientColorModeSwitch.setTrackDrawable(getSwitchTrack());
        }

        ambientColorModeSwitch.setTypeface(montserratRegular);
        ambientColorWarningNote.setTypeface(montserratRegular);

        peekCardAmbient = sharedPreferences.getBoolean(KEY_PEEK_CARD_AMBIENT, false);
        ambientPeekCardSwitch.setChecked(peekCardAmbient);

        ambientPeekCardSwitchContainer = findViewById(R.id.switchPeekCardAmbientContainter);
        // Applied directly because peekCardSwitch gets its listener only at 472, after setChecked,
        // so restoring does not toggle this container.
        ambientPeekCardSwitchContainer.setVisibility(peekCard ? View.VISIBLE : View.GONE);

        scrollView = findViewById(R.id.scroll_view);

        peekCardSwitch.setOnCheckedChangeListener(switchCheckedChangeListener);
        ambientPeekCardSwitch.setOnCheckedChangeListener(switchCheckedChangeListener);

        // Here the listener is attached before setChecked. A stored true therefore runs the shared
        // listener, which saves the flag again and sends it to the watch. The next line also sets
        // the warning's visibility for the false case.
        ambientColorModeSwitch.setOnCheckedChangeListener(switchCheckedChangeListener);
        ambientColorModeSwitch.setChecked(ambientColorMode);
        ambientColorWarningContainer.setVisibility(ambientColorMode ? View.VISIBLE : View.GONE);

        largeDigitsSwitch.setTypeface(montserratRegular);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            largeDigitsSwitch.setThumbDrawable(getSwitchThumb());
            largeDigitsSwitch.setTrackDrawable(getSwitchTrack());

        }

        largeDigitsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {

                largeDigits = state;

                editor.putBoolean(KEY_LARGE_DIGITS, largeDigits);
                editor.apply();

                if (watchView != null) {
                    watchView.setDigitSize(largeDigits ? 83 : 70);
                }

                if (googleApiClient != null) {
                    PutDataMapRequest mapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap map = mapRequest.getDataMap();
                    map.putString("SELECTED_WATCHFACE", "TYMOMETER");
                    map.putBoolean(KEY_LARGE_DIGITS, largeDigits);

                    Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());
                }

            }
        });

        // All eight swatches report to this activity's onCheckedChanged. They are attached before
        // the theme restore below, so restoring applies that theme's preset colors.
        black_red_button.setOnCheckedChangeListener(this);
        black_yellow_button.setOnCheckedChangeListener(this);
        black_green_button.setOnCheckedChangeListener(this);
        white_blue_button.setOnCheckedChangeListener(this);

        black_blue_button.setOnCheckedChangeListener(this);
        white_green_button.setOnCheckedChangeListener(this);
        white_yellow_button.setOnCheckedChangeListener(this);
        white_red_button.setOnCheckedChangeListener(this);

        // Dark swatches get a dark ring and light swatches a light ring. The ring color is the
        // only effect of the second argument.
        black_blue_button.setBackground(makeColorButton(black_blue, true));
        black_red_button.setBackground(makeColorButton(black_red, true));
        black_yellow_button.setBackground(makeColorButton(black_yellow, true));
        black_green_button.setBackground(makeColorButton(black_green, true));

        white_yellow_button.setBackground(makeColorButton(white_yellow, false));
        white_blue_button.setBackground(makeColorButton(white_blue, false));
        white_red_button.setBackground(makeColorButton(white_red, false));
        white_green_button.setBackground(makeColorButton(white_green, false));

        // The client must exist before the theme restore at 559, because setWatchColors returns
        // early while googleApiClient is null.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // connect() is asynchronous. Data items may be put while the connection is still being set
        // up.
        googleApiClient.connect();

        ((TextView) findViewById(R.id.choose_color_tv)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_color_tv)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_background_color_label)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_foreground_color_label)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_needle_color_label)).setTypeface(montserratRegular);

        backgroundButton = (ImageView) findViewById(R.id.background_color_button);
        foregroundButton = (ImageView) findViewById(R.id.foreground_color_button);
        needleButton = (ImageView) findViewById(R.id.needle_color_button);

        // All three custom color rows share one click listener, which tells them apart by view id.
        backgroundColorSelector = findViewById(R.id.background_color_selector);
        foregroundColorSelector = findViewById(R.id.foreground_color_selector);
        needleColorSelector = findViewById(R.id.needle_color_selector);

        backgroundColorSelector.setOnClickListener(customColorClickListener);
        foregroundColorSelector.setOnClickListener(customColorClickListener);
        needleColorSelector.setOnClickListener(customColorClickListener);

        // setChecked(true) fires onCheckedChanged, which sets the fields to the preset's colors
        // and sends them. Clearing the other group keeps only one swatch checked across both
        // groups. THEME_NONE matches no case, so stored custom colors survive.
        switch (theme) {
            case THEME_DARK_BLUE:
                black_blue_button.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_DARK_GREEN:
                black_green_button.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_DARK_RED:
                black_red_button.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_DARK_YELLOW:
                black_yellow_button.setChecked(true);
                radioGroup2.clearCheck();
                break;

            case THEME_LIGHT_BLUE:
                white_blue_button.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_LIGHT_GREEN:
                white_green_button.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_LIGHT_RED:
                white_red_button.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_LIGHT_YELLOW:
                white_yellow_button.setChecked(true);
                radioGroup1.clearCheck();
                break;
        }

        // Sends whatever the color fields now hold, either the preset just applied or the stored
        // custom colors. This also draws the three custom-color buttons for the first time.
        setWatchColors(backgroundColor, foregroundColor, accentColor);

        ((TextView) findViewById(R.id.rate_tv)).setTypeface(montserratRegular);
        // The promo card views are wired here. They are filled only later, when the Firebase data
        // and avatar have both arrived.
        socialPromoButton = (TextView) findViewById(R.id.social_promo_button);
        socialPromoTextView = (TextView) findViewById(R.id.social_promo_text);
        socialPromoContainer = findViewById(R.id.social_promo_container);
        socialPromoReadmore = (TextView) findViewById(R.id.social_promo_readmore_button);
        socialPromoReadmore.setOnClickListener(socialClick);

        socialPromoButton.setTypeface(montserratRegular);
        socialPromoTextView.setTypeface(montserratRegular);
        socialPromoReadmore.setTypeface(montserratRegular);
        socialPromoButton.setOnClickListener(socialClick);

        socialAvatarBadge = findViewById(R.id.social_avatar_badge);
        socialAvatarContainer = findViewById(R.id.social_promo_avatar);
        avatarImageView = (CircleImageView) findViewById(R.id.social_promo_avatar_image);
        socialCloseButton = findViewById(R.id.social_promo_close);

        avatarImageView.setOnClickListener(socialClick);
        socialCloseButton.setOnClickListener(socialClick);

        ((LinearLayout) findViewById(R.id.cards_container)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        // Set before loadFirebase and after the restore, so a swatch checked from now on counts as
        // a user choice in onCheckedChanged.
        loadComplete = true;
        loadFirebase();
    }

    /**
     * Has the public void(View) form that an android:onClick layout attribute needs, and defers to
     * the normal back handling.
     */
    public void goback(View view) {
        super.onBackPressed();
    }

    /**
     * getPackageInfo throws when the package is not installed. Any exception here is treated as
     * not installed, so the method returns false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Two events must arrive before the promo card is built: the avatar image loading into
     * avatarImageView, and the Firebase read finding a card with text. They can come in either
     * order, and the card is built when the count reaches 2.
     */
    private void firebaseOnLoadedItem() {

        itemsLoaded++;

        if (itemsLoaded == 2) {
            setSocialPromoCards();
        }
    }

    /**
     * Three layouts are chosen from the texts. Short text starts collapsed with READ MORE when a
     * distinct full text exists. Full text alone is shown expanded. With neither text the promo
     * body is hidden and only the avatar stays.
     */
    private void setSocialPromoCards() {

        if (socialPromoTextShort != null) {
            socialPromoTextView.setText(socialPromoTextShort);

            if (socialPromoTextFull == null) {
                socialPromoReadmore.setVisibility(View.GONE);
                socialTextCollapsed = false;
            } else {
                socialPromoReadmore.setVisibility(View.VISIBLE);
                socialPromoReadmore.setText("READ MORE");
                socialPromoReadmore.setTextColor(getResources().getColor(R.color.button_color));
                socialTextCollapsed = true;
            }

            // The action button starts hidden. With both short and full text it appears only after
            // the user expands the card through READ MORE, where socialClick shows it.
            socialPromoButton.setVisibility(View.GONE);

            if (socialPromoButtonText != null && socialPromoButtonAction != null) {
                socialPromoButton.setText(socialPromoButtonText);

                if (socialPromoTextFull == null) {
                    socialPromoButton.setVisibility(View.VISIBLE);
                }
            }

            // The close button and avatar are moved off to their resting offsets. The avatar click
            // animates them back to 0.
            socialAvatarContainer.setVisibility(View.VISIBLE);
            socialCloseButton.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate));
            avatarImageView.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate));
            socialAvatarBadge.setVisibility(View.VISIBLE);

            // A card opens automatically unless its preference, keyed by socialCardName, was set
            // false after its button launched the promo. performClick runs the avatar case in
            // socialClick, which slides the views in, shows the card and hides the badge.
            if (socialCardName == null || sharedPreferences.getBoolean(socialCardName, true)) {
                // Open the promo card
                avatarImageView.performClick();


            }

        } else if (socialPromoTextFull != null) {
            // Without short text the full text is shown directly, so READ MORE is hidden and the
            // action button can show at once.
            socialPromoTextView.setText(socialPromoTextFull);
            socialPromoReadmore.setVisibility(View.GONE);
            socialTextCollapsed = false;

            socialPromoButton.setVisibility(View.GONE);

            if (socialPromoButtonText != null && socialPromoButtonAction != null) {
                socialPromoButton.setText(socialPromoButtonText);
                socialPromoButton.setVisibility(View.VISIBLE);
            }

            socialAvatarContainer.setVisibility(View.VISIBLE);
            socialCloseButton.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate));
            avatarImageView.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate));

            // The badge marks a card whose action has not been used; a stored false under the
            // card's key hides it.
            if (socialCardName == null || sharedPreferences.getBoolean(socialCardName, true)) {
                socialAvatarBadge.setVisibility(View.VISIBLE);
            } else {
                socialAvatarBadge.setVisibility(View.GONE);
            }
        } else {
            // With no text at all the promo body is hidden but the avatar container stays visible.
            socialPromoContainer.setVisibility(View.GONE);
            socialAvatarContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads promoCards/tymometer once, with its children ordered by their "order" value, and hands
     * the snapshot to promoCardValueEventListener.
     */
    private void loadFirebase() {

        firebaseQuery = FirebaseDatabase.getInstance().getReference("promoCards").child("tymometer").orderByChild("order");
        firebaseQuery.addListenerForSingleValueEvent(promoCardValueEventListener);
    }

    /**
     * The first matching state wins. Unchecked gives a black track at alpha 50 of 255 (about 20
     * percent), checked gives solid black, and the wildcard covers any other state with the
     * checked look. The corner radius of 25 scaled pixels rounds the track ends.
     */
    private StateListDrawable getSwitchTrack() {

        StateListDrawable trackShape = new StateListDrawable();
        GradientDrawable trackON = new GradientDrawable();
        trackON.setColor(Color.parseColor("#000000"));
        trackON.setCornerRadius(25 * getResources().getDisplayMetrics().scaledDensity);

        GradientDrawable trackOFF = new GradientDrawable();
        trackOFF.setColor(Color.BLACK);
        trackOFF.setAlpha(50);
        trackOFF.setCornerRadius(25 * getResources().getDisplayMetrics().scaledDensity);

        trackShape.addState(new int[]{-android.R.attr.state_checked}, trackOFF);
        trackShape.addState(new int[]{ android.R.attr.state_checked}, trackON);
        trackShape.addState(StateSet.WILD_CARD, trackON);

        return trackShape;
    }

    /**
     * The thumb is a 60 by 60 pixel white rounded shape. The 20 pixel transparent stroke pulls its
     * visible edge in from the bounds.
     */
    private Drawable getSwitchThumb() {

        GradientDrawable thumbShape = new GradientDrawable();
        thumbShape.setColor(Color.WHITE);
        thumbShape.setCornerRadius(15 * getResources().getDisplayMetrics().scaledDensity);
        thumbShape.setSize(60, 60);
        thumbShape.setStroke(20, Color.TRANSPARENT);

        return thumbShape;

    }

    /**
     * The button draws a filled circle of 20 dp radius with a 5 dp ring. Only the checked state
     * adds a tick. State order matters because a checked button is also enabled: listing checked
     * first lets it win, and an enabled unchecked button falls through to the plain circle.
     */
    private Drawable makeColorButton(int color, boolean darkStroke) {

        final Paint strokePaint = new Paint();
        // The ring is 333333 for dark swatches and E5E5E5 for light ones and for the custom-color
        // buttons.
        strokePaint.setColor(Color.parseColor(darkStroke ? "#333333" : "#E5E5E5"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpInPx(5));
        strokePaint.setAntiAlias(true);

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        fillPaint.setAntiAlias(true);

        final float radius = dpInPx(20);

        final Paint tickpaint = new Paint();

        // The tick image is drawn through this paint. For a light fill, LightingColorFilter(BLACK,
        // BLACK) multiplies every channel by 0 and adds 0, turning the tick black while keeping
        // its alpha. For example, white_yellow is light, so it gets a black tick.
        if (!isColorDark(color)) {
            tickpaint.setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
        }
        tickpaint.setAntiAlias(true);

        Drawable checkedDrawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {

                // The center comes from integer division before widening, so a 101-pixel-wide
                // canvas centers at 50, not 50.5.
                float cx = (canvas.getWidth() / 2);
                float cy = (canvas.getHeight() / 2);

                RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawOval(rectF, fillPaint);

                RectF strokeRect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawOval(strokeRect, strokePaint);

                // The tick is decoded and scaled to 70 percent of its size at the canvas density
                // on each draw, then centered on the circle.
                Bitmap tickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tick_white);

                double scaleFactor = 0.7;

                Bitmap tickBitmapScaled = Bitmap.createScaledBitmap(tickBitmap, (int) (tickBitmap.getScaledWidth(canvas) * scaleFactor), (int) (tickBitmap.getScaledHeight(canvas) * scaleFactor), true);

                canvas.drawBitmap(tickBitmapScaled, cx - (tickBitmapScaled.getScaledWidth(canvas) / 2), cy - (tickBitmapScaled.getScaledHeight(canvas) / 2), tickpaint);
            }

            // Alpha and color filter requests are ignored, so the circle always draws with its own
            // paints. getOpacity reports TRANSLUCENT because the area outside the circle is left
            // clear.
            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };

        // This is the same circle and ring as the checked state without the tick. It is shown for
        // any enabled button that is not checked.
        Drawable uncheckedDrawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                float cx = (canvas.getWidth() / 2);
                float cy = (canvas.getHeight() / 2);

                RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawOval(rectF, fillPaint);

                RectF strokeRect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawOval(strokeRect, strokePaint);
            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };

        final StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, uncheckedDrawable);

        return stateListDrawable;
    }

    /**
     * Converts dp to whole pixels using the screen density, truncating. At density 2.0, 5 dp gives
     * 10 px and 20 dp gives 40 px.
     */
    private int dpInPx(float dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Darkness is one minus the weighted channel sum over 255, and a color counts as dark when
     * darkness is at least 0.5, i.e. a weighted sum of at most 127.5. The weights add up to 1,
     * so white gives 1 - 1 = 0 (light). For (237, 28, 36): 70.86 + 16.44 + 4.10 = 91.40, /255
     * = 0.358, darkness 0.642 (dark).
     */
    private boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        if (darkness < 0.5) {
            return false;
        }

        return true;
    }

    /**
     * Handles the eight preset swatches. Only the newly checked button acts: clearing the other
     * group fires this method again with isChecked false, and that call only nulls themeString.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        themeString = null;

        if (isChecked) {

            // Dark swatches clear radioGroup2 and light swatches clear radioGroup1, so at most one
            // preset stays checked across the two groups.
            switch (buttonView.getId()) {
                case R.id.button_black_red:

                    // Dark presets use a 0A0A0A background with white, and light presets use white
                    // with black, so only the accent differs within each row.
                    setWatchColors(Color.parseColor("#0A0A0A"), Color.WHITE, black_red);

                    radioGroup2.clearCheck();
                    theme = THEME_DARK_RED;

                    themeString = "Black";

                    break;
                case R.id.button_black_yellow:

                    setWatchColors(Color.parseColor("#0A0A0A"), Color.WHITE, black_yellow);

                    radioGroup2.clearCheck();
                    theme = THEME_DARK_YELLOW;
                    break;
                case R.id.button_black_green:

                    setWatchColors(Color.parseColor("#0A0A0A"), Color.WHITE, black_green);

                    radioGroup2.clearCheck();
                    theme = THEME_DARK_GREEN;
                    break;
                case R.id.button_black_blue:

                    setWatchColors(Color.parseColor("#0A0A0A"), Color.WHITE, black_blue);

                    radioGroup2.clearCheck();
                    theme = THEME_DARK_BLUE;
                    break;

                case R.id.button_white_red:

                    setWatchColors(Color.WHITE, Color.BLACK, white_red);

                    radioGroup1.clearCheck();
                    theme = THEME_LIGHT_RED;
                    break;
                case R.id.button_white_yellow:

                    setWatchColors(Color.WHITE, Color.BLACK, white_yellow);

                    radioGroup1.clearCheck();
                    theme = THEME_LIGHT_YELLOW;
                    break;
                case R.id.button_white_green:

                    setWatchColors(Color.WHITE, Color.BLACK, white_green);

                    radioGroup1.clearCheck();
                    theme = THEME_LIGHT_GREEN;
                    break;
                case R.id.button_white_blue:

                    setWatchColors(Color.WHITE, Color.BLACK, white_blue);

                    radioGroup1.clearCheck();
                    theme = THEME_LIGHT_BLUE;
                    break;

            }

            // The preset's number is saved so the same swatch is checked again on the next launch.
            editor.putInt(KEY_THEME, theme);
            editor.apply();

            // During the restore in onCreate this runs before loadComplete is set, so a restored
            // dark red theme leaves themeString null. Only a tap after loading sets "Black".
            if (!loadComplete) {
                themeString = null;
            }

        }

    }

    /**
     * The single path for color changes. It updates the fields, the preview, the three
     * custom-color buttons, the watch's /CONFIG item and preferences, in that order. Each call
     * sends and saves all three colors, even when only one changed.
     */
    public void setWatchColors(int backgroundColor, int foregroundColor, int needleColor) {

        // It does nothing at all until the client exists. In onCreate the client is built before
        // any call that reaches here.
        if (googleApiClient == null) {
            return;
        }

        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.accentColor = needleColor;

        watchView.setColors(backgroundColor, foregroundColor, needleColor);

        Color.parseColor("#F1F1F1");

        // All three custom-color buttons get light rings, and their tick is black or white from
        // the fill's darkness.
        backgroundButton.setImageDrawable(makeColorButton(backgroundColor, false));
        foregroundButton.setImageDrawable(makeColorButton(foregroundColor, false));
        needleButton.setImageDrawable(makeColorButton(needleColor, false));


        PutDataMapRequest mapRequest = PutDataMapRequest.create("/CONFIG");
        DataMap map = mapRequest.getDataMap();
        map.putString("SELECTED_WATCHFACE", "TYMOMETER");
        map.putInt(KEY_BACKGROUND, backgroundColor);
        map.putInt(KEY_FOREGROUND, foregroundColor);
        map.putInt(KEY_ACCENT, needleColor);
        Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());

        // Colors are saved after the send. The theme number is saved by the callers, not here.
        editor.putInt(KEY_BACKGROUND, backgroundColor);
        editor.putInt(KEY_FOREGROUND, foregroundColor);
        editor.putInt(KEY_ACCENT, needleColor);
        editor.apply();

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Locking shows the lock button and each card's lock layer, fades all five cards to 60
     * percent, and switches the top margin of cards two to five to the locked dimension. Unlocking
     * reverses each step.
     */
    public void setLockedLayout(boolean lock) {

        int visibility = lock ? View.VISIBLE : View.GONE;

        lockButton.setVisibility(visibility);

        int marginTop = (int) getResources().getDimension(R.dimen.card_margin_top);

        if (lock) {
            marginTop = (int) getResources().getDimension(R.dimen.card_margin_top_locked);
        }

        // One LayoutParams built from card2's current params is shared by cards two to five, so
        // all four get the same size and margin. card1 keeps its own.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(card2.getLayoutParams());
        layoutParams.setMargins(0, marginTop, 0, 0);

        card2.setLayoutParams(layoutParams);
        card3.setLayoutParams(layoutParams);
        card4.setLayoutParams(layoutParams);
        card5.setLayoutParams(layoutParams);

        float alpha = lock ? 0.6f : 1;

        card1.setAlpha(alpha);
        card2.setAlpha(alpha);
        card3.setAlpha(alpha);
        card4.setAlpha(alpha);
        card5.setAlpha(alpha);

        card1Lock.setVisibility(visibility);
        card2Lock.setVisibility(visibility);
        card3Lock.setVisibility(visibility);
        card4Lock.setVisibility(visibility);
        card5Lock.setVisibility(visibility);
    }

    /**
     * Passes this activity and the same product number that onResume checks with isPurchased.
     */
    public void startPurchase(View view) {
        PurchaseHelper.showPurchaseOptions(TymometerConfig.this, 2);
    }

    /**
     * Disconnects the client built in onCreate when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Runs on every return to the front, so a purchase made in between is reflected on the cards
     * and sent to the watch as the tymometer and all-faces unlock flags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setLockedLayout(!PurchaseHelper.isPurchased(2));

        PutDataMapRequest mapRequest = PutDataMapRequest.create("/CONFIG");
        DataMap map = mapRequest.getDataMap();
        map.putString("SELECTED_WATCHFACE", "TYMOMETER");
        map.putBoolean("unlock_tymometer", PurchaseHelper.isPurchased(2));
        map.putBoolean("unlock_all", PurchaseHelper.isAllPurchased());
        Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());

    }

    Query firebaseQuery;
    /**
     * Counts arrivals toward the two events firebaseOnLoadedItem waits for.
     */
    int itemsLoaded = 0;

    TextView socialPromoButton;
    TextView socialPromoTextView;
    TextView socialPromoReadmore;

    /**
     * The promo fields hold the values of the last card that promoCardValueEventListener accepted.
     */
    String socialPromoTextFull;
    String socialPromoTextShort;

    String socialPromoButtonText;
    String socialPromoButtonAction;
    String socialPromoButtonTarget;

    View socialPromoContainer;
    View socialAvatarBadge;
    View socialCloseButton;
    CircleImageView avatarImageView;
    View socialAvatarContainer;
    /**
     * True while the short text is shown and READ MORE can expand it. The READ MORE branch of
     * socialClick flips it.
     */
    boolean socialTextCollapsed;

    View ambientColorWarningContainer;

    /**
     * Preference key "SOCIAL_" plus the card's Firebase key. Its stored boolean defaults to true
     * and is set false once the card's button has launched its action.
     */
    String socialCardName;

    View foregroundColorSelector;
    View backgroundColorSelector;
    View needleColorSelector;

    /**
     * Walks the cards in "order" sequence. An "avatar" child starts the image load, and the first
     * other child whose checkForApp package is installed, or that has no such field, fills the
     * promo fields. The loop then stops, so any later child, an avatar entry included, is not
     * read.
     */
    ValueEventListener promoCardValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                // The avatar value is used as a Firebase Storage URL. Any exception while
                // resolving it is printed and skipped, so that event never counts toward the two.
                if (snapshot.getKey().equalsIgnoreCase("avatar")) {
                    try {
                        Log.d("AVATAR", snapshot.getValue().toString());

                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        // Create a storage reference from our app
                        StorageReference avatarStorageRef = storage.getReferenceFromUrl(snapshot.getValue().toString());

                        // Glide loads the image through FirebaseImageLoader straight into
                        // avatarImageView. Only a successful load counts as one of the two events.
                        Glide.with(context)
                                .using(new FirebaseImageLoader())
                                .load(avatarStorageRef)
                                .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        // Returning false from either callback lets Glide carry on
                                        // with its usual handling, such as placing the loaded
                                        // image into the view.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        firebaseOnLoadedItem();
                                        return false;
                                    }
                                })
                                .into(avatarImageView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.d("firebase", "" + snapshot.toString());

                    // A card without checkForApp is always eligible. With it, the card is skipped
                    // unless that package is installed on the phone.
                    boolean checkForApp = true;

                    if (snapshot.child("checkForApp").exists()) {

                        String packageName = snapshot.child("checkForApp").getValue().toString();

                        Log.d("firebase", "URI=" + packageName);

                        checkForApp = isAppInstalled(packageName);

                        Log.d("firebase", "condition=" + checkForApp);
                    }

                    if (!checkForApp) {
                        continue;
                    }

                    // Each missing text field is reset to null, so a value from an earlier read
                    // cannot leak into this card.
                    if (snapshot.child("text_short").exists()) {
                        socialPromoTextShort = snapshot.child("text_short").getValue().toString();
                    } else {
                        socialPromoTextShort = null;
                    }

                    if (snapshot.child("text_full").exists()) {
                        socialPromoTextFull = snapshot.child("text_full").getValue().toString();

                        // A full text that only repeats the short text (ignoring case and
                        // surrounding spaces) is dropped, so the card shows no READ MORE toggle.
                        // For example, "Hi " and "hi" count as equal.
                        if (socialPromoTextShort != null && socialPromoTextFull.trim().equalsIgnoreCase(socialPromoTextShort.trim())) {
                            socialPromoTextFull = null;
                        }
                    } else {
                        socialPromoTextFull = null;
                    }

                    if (snapshot.child("buttonText").exists()) {
                        socialPromoButtonText = snapshot.child("buttonText").getValue().toString();
                    } else {
                        socialPromoButtonText = null;
                    }

                    // The target package is read only when an action exists. setPackage uses it in
                    // socialClick to send the link to that app.
                    if (snapshot.child("buttonAction").exists()) {
                        socialPromoButtonAction = snapshot.child("buttonAction").getValue().toString();
                        if (snapshot.child("buttonTarget").exists()) {
                            socialPromoButtonTarget = snapshot.child("buttonTarget").getValue().toString();
                        }
                    } else {
                        socialPromoButtonAction = null;
                    }

                    socialCardName = "SOCIAL_" + snapshot.getKey();

                    break;
                }
            }

            // The text side counts as loaded only when the accepted card has some text. A snapshot
            // with no eligible card never completes the pair.
            if (socialPromoTextShort != null || socialPromoTextFull != null) {
                firebaseOnLoadedItem();
            }

            // Detaches the listener from the query once the snapshot has been handled.
            firebaseQuery.removeEventListener(this);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Handles the avatar, action button, READ MORE and close controls of the promo card, telling
     * them apart by view id.
     */
    View.OnClickListener socialClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.social_promo_avatar_image:

                    // Opening slides the close button and avatar to offset 0, shows the card and
                    // hides the badge. setListener(null) removes the end listener that the close
                    // case puts on this same animator.
                    if (socialPromoContainer.getVisibility() != View.VISIBLE) {

                        socialCloseButton.animate()
                                .translationX(0)
                                .setInterpolator(new AnticipateOvershootInterpolator())
                                .start();

                        avatarImageView.animate()
                                .translationX(0)
                                .setInterpolator(new DecelerateInterpolator())
                                .setListener(null)
                                .start();

                        socialPromoContainer.setVisibility(View.VISIBLE);
                        socialAvatarBadge.setVisibility(View.GONE);
                    }

                    break;
                case R.id.social_promo_button:

                    // The action string is parsed as a URI and opened with ACTION_VIEW. Any
                    // failure, such as no app able to handle it, is printed and ignored.
                    if (socialPromoButtonAction != null) {
                        try {

                            // With a target the intent is first tied to that package. If that
                            // launch throws, it is retried without the package. Only the first
                            // attempt stores the card as used.
                            if (socialPromoButtonTarget != null) {
                                try {

                                    Intent promoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                    promoIntent.setPackage(socialPromoButtonTarget);

                                    startActivity(promoIntent);

                                    // Storing false for this card stops it from opening by itself
                                    // and from showing its badge on later launches.
                                    if (socialCardName != null) {
                                        editor.putBoolean(socialCardName, false);
                                        editor.apply();
                                    }


                                } catch (Exception e) {
                                    Intent promoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                    startActivity(promoIntent);
                                }

                            } else {
                                Intent promoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                startActivity(promoIntent);

                                if (socialCardName != null) {
                                    editor.putBoolean(socialCardName, false);
                                    editor.apply();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case R.id.social_promo_readmore_button:

                    // Expanding shows the full text and, when both button text and action exist,
                    // the action button. Collapsing hides the button again, so it is only
                    // reachable from the expanded view.
                    if (socialTextCollapsed) {
                        //Expand
                        socialPromoTextView.setText(socialPromoTextFull);
                        if (socialPromoButtonText != null && socialPromoButtonAction != null) {
                            socialPromoButton.setVisibility(View.VISIBLE);
                        } else {
                            socialPromoButton.setVisibility(View.GONE);
                        }

                        socialPromoReadmore.setTextColor(getResources().getColor(R.color.button_secondary_color));
                        socialPromoReadmore.setText("HIDE");
                        socialTextCollapsed = false;

                    } else {

                        socialPromoButton.setVisibility(View.GONE);

                        //Collapse
                        socialPromoTextView.setText(socialPromoTextShort);

                        socialPromoReadmore.setTextColor(getResources().getColor(R.color.button_color));
                        socialPromoReadmore.setText("READ MORE");

                        socialTextCollapsed = true;
                    }

                    break;
                case R.id.social_promo_close:

                    // Closing slides both views back to their resting offsets and hides the card
                    // at once. The badge returns only after the avatar animation ends, and only if
                    // the card's action has not been used.
                    if (socialPromoContainer.getVisibility() == View.VISIBLE) {
                        socialCloseButton.animate()
                                .translationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate))
                                .setInterpolator(new DecelerateInterpolator())
                                .start();

                        avatarImageView.animate()
                                .translationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate))
                                .setInterpolator(new DecelerateInterpolator())
                                .setListener(new Animator.AnimatorListener() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        // Reads the same per-card flag that the action button sets
                                        // false, defaulting to true.
                                        if (sharedPreferences.getBoolean(socialCardName, true)) {
                                            //Show badge
                                            socialAvatarBadge.setVisibility(View.VISIBLE);
                                        }


                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {


                                    }
                                })
                                .start();

                        socialPromoContainer.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    };

    /**
     * Points the picker at background, foreground or needle and loads the current color as both
     * the old and new center and as the wheel color. Save then has a baseline to compare with.
     */
    View.OnClickListener customColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.background_color_selector:
                    customColorItem = PICKER_BACKGROUND;

                    picker.setOldCenterColor(backgroundColor);
                    picker.setNewCenterColor(backgroundColor);
                    picker.setColor(backgroundColor);
                    break;
                case R.id.foreground_color_selector:

                    customColorItem = PICKER_FOREGROUND;

                    picker.setOldCenterColor(foregroundColor);
                    picker.setNewCenterColor(foregroundColor);
                    picker.setColor(foregroundColor);
                    break;
                case R.id.needle_color_selector:

                    customColorItem = PICKER_ACCENT;

                    picker.setOldCenterColor(accentColor);
                    picker.setNewCenterColor(accentColor);
                    picker.setColor(accentColor);
                    break;
            }

            // The dialog opens only after a known row set customColorItem. A click from any other
            // id leaves it at 0 on a first use.
            if (customColorItem > 0) {
                colorPickerDialog.show();
            }
        }
    };

    /**
     * Shared by the hide launcher icon, peek card, ambient peek card and ambient color switches.
     * Each case saves its preference; all but the launcher icon also send the value to the watch
     * when the client exists. Any other id has no effect.
     */
    CompoundButton.OnCheckedChangeListener switchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.switchHideLauncherIcon:
                    // MainActivity applies the icon change itself. This screen stores the flag and
                    // shows the note while the icon is hidden.
                    MainActivity.setLauncherIconHidden(TymometerConfig.this, isChecked);
                    launcherIconHidden = isChecked;
                    editor.putBoolean("LAUNCHER_ICON_HIDDEN", isChecked).apply();
                    hideLauncherIconNoteContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    break;
                case R.id.switchPeekCardAmbient:

                    peekCardAmbient = isChecked;

                    editor.putBoolean(KEY_PEEK_CARD_AMBIENT, peekCardAmbient);
                    editor.apply();

                    if (googleApiClient != null) {
                        PutDataMapRequest mapRequest = PutDataMapRequest.create("/CONFIG");
                        DataMap map = mapRequest.getDataMap();
                        map.putString("SELECTED_WATCHFACE", "TYMOMETER");
                        map.putBoolean(KEY_PEEK_CARD_AMBIENT, peekCardAmbient);

                        Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());
                    }

                    break;
                case R.id.switchPeekCard:

                    // The ambient peek card option only shows while peek card is on. Turning peek
                    // card off hides it but keeps its stored value.
                    ambientPeekCardSwitchContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                    peekCard = isChecked;

                    editor.putBoolean(KEY_PEEK_CARD, peekCard);
                    editor.apply();

                    if (googleApiClient != null) {
                        PutDataMapRequest mapRequest = PutDataMapRequest.create("/CONFIG");
                        DataMap map = mapRequest.getDataMap();
                        map.putString("SELECTED_WATCHFACE", "TYMOMETER");
                        map.putBoolean(KEY_PEEK_CARD, peekCard);

                        Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());
                    }

                    break;
                case R.id.switchAmbientColor:

                    // The warning note follows the switch. The flag is saved and sent, but the
                    // ambientColorMode field read in onCreate is not changed here.
                    ambientColorWarningContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                    editor.putBoolean(KEY_AMBIENT_COLOR, isChecked);
                    editor.apply();

                    if (googleApiClient != null) {
                        PutDataMapRequest mapRequest = PutDataMapRequest.create("/CONFIG");
                        DataMap map = mapRequest.getDataMap();
                        map.putString("SELECTED_WATCHFACE", "TYMOMETER");
                        map.putBoolean(KEY_AMBIENT_COLOR, isChecked);

                        Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());
                    }

                    break;
            }

        }
    };
}
