/*
 * Configures the TimeTuner watch face from the phone: onCreate restores settings from the
 * TIMETUNER_PREFS preferences, shows them on a TimeTunerView preview, and wires up eight preset
 * theme buttons, a custom color dialog and several switches. Each change is written back to
 * preferences and sent through a Wearable GoogleApiClient as a data item at /CONFIG tagged
 * SELECTED_WATCHFACE=TIMETUNER. All color changes go through setWatchColors, which does nothing
 * until googleApiClient exists, so onCreate builds the client before it restores the theme. A
 * promo card and an avatar are fetched from Firebase, and onResume sets the locked layout and
 * sends unlock flags to the watch.
 */
package com.seldevik.watchfacepack.timetuner;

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
import com.google.android.gms.wearable.PutDataRequest;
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
 * The activity is its own listener for the eight theme radio buttons, through onCheckedChanged,
 * and for the GoogleApiClient callbacks. The connection and data callbacks have empty bodies, so
 * no step waits for onConnected.
 */
public class TimeTunerConfig extends Activity implements CompoundButton.OnCheckedChangeListener,
        DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * These names key both TIMETUNER_PREFS and the /CONFIG data map sent to the watch. Renaming
     * one changes both what is restored here and what the watch receives. KEY_24 is the
     * key of the 24-hour message too.
     */
    final String KEY_BACKGROUND = "BACKGROUND";
    final String KEY_TEXT = "TEXT_COLOR";
    final String KEY_MARKER = "MARKER_COLOR";
    final String KEY_INDEX = "INDEX_COLOR";
    final String KEY_24 = "HOUR_24";
    final String KEY_SHAPE = "SHAPE";
    final String KEY_THEME = "THEME";
    /**
     * On restore, PEEK_CARD defaults to true and PEEK_CARD_AMBIENT defaults to false.
     */
    final String KEY_PEEK_CARD = "PEEK_CARD";
    final String KEY_PEEK_CARD_AMBIENT = "PEEK_CARD_AMBIENT";

    /**
     * Theme ids are stored under KEY_THEME. THEME_NONE marks colors set through the custom picker,
     * and for it no radio button is checked on restore. Ids 1 to 8 map one-to-one to the eight
     * radio buttons, both in onCheckedChanged and in the restore switch in onCreate.
     */
    final int THEME_NONE = 0;
    final int THEME_BLACK = 1;
    final int THEME_WHITE = 2;
    final int THEME_YELLOW = 3;
    final int THEME_RED = 4;
    final int THEME_BLUE = 5;
    final int THEME_PURPLE = 6;
    final int THEME_PINK = 7;
    final int THEME_GREEN = 8;

    final String WATCH_SHAPE_CIRCLE = "WATCH_SHAPE_CIRCLE";

    /**
     * Preset colors that onCheckedChanged combines into themes. index_red is also the default
     * needle color in onCreate, and that default is what makes a fresh install read as the black
     * theme.
     */
    final int index_red = Color.rgb(237, 28, 36);
    final int bg_red = Color.rgb(247, 44, 37);
    final int bg_yellow = Color.rgb(255, 183, 21);
    final int bg_blue = Color.rgb(0, 136, 204);
    final int index_for_blue = Color.rgb(26, 26, 26);
    final int bg_purple = Color.rgb(49, 24, 71);
    final int bg_pink = Color.rgb(236, 64, 103);
    final int bg_green = Color.rgb(110, 209, 90);
    final int index_for_pink = Color.rgb(26, 26, 26);
    final int index_for_green = Color.rgb(51, 51, 51);

    /**
     * Values for customColorItem, which records which swatch opened the picker dialog. Zero means
     * none, and the swatch click listener shows the dialog only when the value is above 0.
     */
    final int PICKER_BACKGROUND = 1;
    final int PICKER_FOREGROUND = 2;
    final int PICKER_NEEDLE = 3;

    TimeTunerView watchView;
    int theme;
    int shape;
    /**
     * setWatchColors mirrors the current colors into these fields. The picker's save button
     * compares against them so that an unchanged pick does nothing.
     */
    int backgroundColor;
    int foregroundColor;
    int needleColor;
    boolean hours24;
    boolean peekCard;
    boolean peekCardAmbient;
    boolean ambientColorMode;

    Typeface montserratBold;
    Typeface montserratRegular;
    View marginView;
    View roundFrame;
    View squareFrame;

    TextView title;
    View scrollView;
    View backbutton;

    Animation fadeIn;
    Animation fadeOut;

    Switch hour24Switch;
    Switch peekCardSwitch;
    Switch hideLauncherIconSwitch;
    Switch ambientColorModeSwitch;
    Switch ambientPeekCardSwitch;

    RadioGroup radioGroup1;
    RadioGroup radioGroup2;

    View card1;
    View card2;
    View card3;
    View card1Lock;
    View card2Lock;
    View card3Lock;
    View lockButton;

    /**
     * Set to this in onCreate and used for the dialog, the preferences, Glide and the package
     * lookups.
     */
    Context context;

    /**
     * Null until onCreate builds it. The switch listeners and setWatchColors test for null, so
     * callbacks that fire before the client is built send nothing to the watch.
     */
    private GoogleApiClient googleApiClient;
    /**
     * One editor is kept for the life of the activity. Each change calls apply(), which writes to
     * disk asynchronously.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    ImageView backgroundButton;
    ImageView foregroundButton;
    ImageView needleButton;
    View foregroundColorSelector;
    View backgroundColorSelector;
    View needleColorSelector;
    Dialog colorPickerDialog;

    int customColorItem;

    ColorPicker picker;
    SaturationBar saturationBar;
    ValueBar valueBar;

    Button colorSave;
    Button colorCancel;

    TextView hideLauncherIconNote;
    TextView ambientColorWarningNote;

    boolean launcherIconHidden;
    /**
     * Set to true as the last step of onCreate before loadFirebase. onCheckedChanged checks it to
     * tell restore-time callbacks apart from user taps.
     */
    boolean loadComplete;

    View ambientPeekCardSwitchContainer;
    View ambientColorWarningContainer;
    ViewGroup controlsContainer;
    ViewGroup hideLauncherIconNoteContainer;

    CircleImageView avatarImageView;
    View socialAvatarBadge;
    TextView socialPromoTextView;
    TextView socialPromoReadmore;
    TextView socialPromoButton;
    /**
     * promoCardValueEventListener fills these from the first matching promo card, and
     * setSocialPromoCards and socialClick read them. socialCardName is the preferences key SOCIAL_
     * plus the card key; its boolean reads true, the default, until the promo button opens a link.
     */
    String socialPromoTextShort;
    String socialPromoTextFull;
    String socialPromoButtonText;
    String socialPromoButtonAction;
    String socialPromoButtonTarget;
    String socialCardName;
    View socialCloseButton;
    View socialPromoContainer;
    View socialAvatarContainer;
    /**
     * True while the short text is shown and READ MORE would expand it.
     */
    boolean socialTextCollapsed;

    Query firebaseQuery;
    /**
     * Counts finished Firebase loads: one for the avatar image and one for a card with text.
     * setSocialPromoCards runs when the count reaches exactly 2.
     */
    int itemsLoaded = 0;

    /**
     * Replays the fade-in on the title, the scroll view and the back button each time the activity
     * starts, including when it returns to the foreground. All three views share the one Animation
     * instance built in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();

        title.startAnimation(fadeIn);

        scrollView.startAnimation(fadeIn);
        backbutton.startAnimation(fadeIn);
    }

    /**
     * Takes a View so it can serve as a click handler, and performs the default back action.
     */
    public void goback(View view){
        super.onBackPressed();
    }

    /**
     * Builds the UI and restores saved state, and the order of steps matters. Switches whose
     * listener is attached after setChecked restore silently, while hour24Switch gets its listener
     * first. googleApiClient is built before the theme buttons are checked, because setWatchColors
     * returns early while the client is null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_timetuner);

        context = this;

        title = (TextView) findViewById(R.id.header_title);

        scrollView = findViewById(R.id.scroll_view);
        backbutton = findViewById(R.id.back_button);

        // Waits 500 ms, then fades from 0 to 1 over 1000 ms. setFillBefore holds the views at
        // alpha 0 during the wait, and setFillAfter keeps them at 1 afterwards instead of snapping
        // back.
        fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(500);
        fadeIn.setDuration(1000);
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(true);

        // A 300 ms fade to 0 that stays transparent when it ends.
        fadeOut = new AlphaAnimation(1.0f , 0.0f );
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        // One picker dialog is built here and reused. customColorClickListener seeds it with the
        // current color of the chosen part before each show.
        colorPickerDialog = new Dialog(context);

        colorPickerDialog.setTitle("Pick Color");
        colorPickerDialog.setContentView(R.layout.color_picker);

        picker = (ColorPicker) colorPickerDialog.findViewById(R.id.picker);
        saturationBar = (SaturationBar) colorPickerDialog.findViewById(R.id.saturationbar);
        valueBar = (ValueBar) colorPickerDialog.findViewById(R.id.valuebar);

        // Linking the saturation and value bars to the wheel lets them adjust the color the wheel
        // reports.
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        colorCancel = (Button) colorPickerDialog.findViewById(R.id.color_cancel);
        colorSave = (Button) colorPickerDialog.findViewById(R.id.color_save);

        // Cancel only closes the dialog and leaves the colors and the theme as they were.
        colorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPickerDialog.dismiss();
            }
        });

        colorSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the picked color to the part recorded in customColorItem. A changed
                // color moves the theme to THEME_NONE. foregroundColor is passed as both the text
                // and the marking color, so those two stay equal for custom colors. Picking the
                // same color changes no color, but the current theme is still stored and both
                // radio groups are still cleared.
                int color = picker.getColor();

                switch (customColorItem) {
                    case PICKER_BACKGROUND:
                        if (backgroundColor != color) {
                            theme = THEME_NONE;
                            setWatchColors(color, needleColor, foregroundColor, foregroundColor);
                            themeString = null;
                        }
                        break;
                    case PICKER_FOREGROUND:
                        if (foregroundColor != color) {
                            theme = THEME_NONE;
                            setWatchColors(backgroundColor, needleColor, color, color);
                            themeString = null;
                        }
                        break;
                    case PICKER_NEEDLE:
                        if (needleColor != color) {
                            theme = THEME_NONE;
                            setWatchColors(backgroundColor, color, foregroundColor, foregroundColor);
                            themeString = null;
                        }
                        break;
                }

                // The theme is stored after the switch above, so THEME_NONE persists. On the next
                // launch no preset button is checked, and onCreate restores the saved custom
                // colors instead.
                editor.putInt(KEY_THEME, theme);
                editor.apply();

                // Clearing both groups unchecks the preset that was shown, since the colors may no
                // longer match it. The unchecked callbacks this fires reach onCheckedChanged with
                // checked false, which only resets themeString.
                customColorItem = 0;
                radioGroup1.clearCheck();
                radioGroup2.clearCheck();

                colorPickerDialog.dismiss();
            }
        });

        // The defaults are the black theme's colors, so with nothing saved the check below selects
        // THEME_BLACK.
        sharedPreferences = context.getSharedPreferences("TIMETUNER_PREFS", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        theme = sharedPreferences.getInt(KEY_THEME, THEME_NONE);
        backgroundColor = sharedPreferences.getInt(KEY_BACKGROUND, Color.BLACK);
        foregroundColor = sharedPreferences.getInt(KEY_TEXT, Color.WHITE);
        needleColor = sharedPreferences.getInt(KEY_INDEX, index_red);

        // Saved colors equal to black, white and index_red count as the black theme even when
        // THEME_NONE was stored, for example after custom picks that land back on exactly those
        // three values.
        if (backgroundColor == Color.BLACK && foregroundColor == Color.WHITE && needleColor == index_red) {
            // these colors are the black theme
            theme = THEME_BLACK;
        }

        montserratBold = Typeface.createFromAsset(context.getAssets(), "montserrat_bold.ttf");
        montserratRegular = Typeface.createFromAsset(context.getAssets(), "montserrat_regular.ttf");

        title.setTypeface(montserratBold);

        RadioButton radioBlack = (RadioButton) findViewById(R.id.button_black);
        RadioButton radioWhite = (RadioButton) findViewById(R.id.button_white);
        RadioButton radioYellow = (RadioButton) findViewById(R.id.button_yellow);
        RadioButton radioRed = (RadioButton) findViewById(R.id.button_red);
        RadioButton radioBlue = (RadioButton) findViewById(R.id.button_blue);
        RadioButton radioPurple = (RadioButton) findViewById(R.id.button_purple);
        RadioButton radioPink = (RadioButton) findViewById(R.id.button_pink);
        RadioButton radioGreen = (RadioButton) findViewById(R.id.button_green);

        watchView = (TimeTunerView) findViewById(R.id.timetunerView);
        radioGroup1 = (RadioGroup) findViewById(R.id.group_1);
        radioGroup2 = (RadioGroup) findViewById(R.id.group_2);
        controlsContainer = (ViewGroup) findViewById(R.id.controls_container);


        hour24Switch = (Switch) findViewById(R.id.hours24);

        ambientPeekCardSwitch = (Switch) findViewById(R.id.switchPeekCardAmbient);
        peekCardSwitch = (Switch) findViewById(R.id.switchPeekCard);
        hideLauncherIconSwitch = (Switch) findViewById(R.id.switchHideLauncherIcon);
        hideLauncherIconNoteContainer = (ViewGroup) findViewById(R.id.switchHideLauncherIconContainter);
        hideLauncherIconNote = (TextView) findViewById(R.id.HideLauncherIconNote);
        // Restored from the LAUNCHER_ICON_HIDDEN preference, which the switch listener below
        // writes.
        launcherIconHidden = sharedPreferences.getBoolean("LAUNCHER_ICON_HIDDEN", false);

        ambientColorMode = sharedPreferences.getBoolean("AMBIENT_COLOR", false);

        // The custom thumb and track drawables are applied only on Lollipop and later; older
        // devices keep the switch style from the layout. Each switch gets its own new drawable
        // instances.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hour24Switch.setThumbDrawable(getSwitchThumb());
            hour24Switch.setTrackDrawable(getSwitchTrack());

            hideLauncherIconSwitch.setThumbDrawable(getSwitchThumb());
            hideLauncherIconSwitch.setTrackDrawable(getSwitchTrack());

            peekCardSwitch.setThumbDrawable(getSwitchThumb());
            peekCardSwitch.setTrackDrawable(getSwitchTrack());
        }

        hideLauncherIconSwitch.setTypeface(montserratRegular);
        hideLauncherIconNote.setTypeface(montserratRegular);

        // setChecked runs before the listener is attached, so restoring the saved value does not
        // call MainActivity.setLauncherIconHidden again.
        hideLauncherIconSwitch.setChecked(launcherIconHidden);

        ambientColorModeSwitch = (Switch) findViewById(R.id.switchAmbientColor);
        ambientColorWarningContainer = findViewById(R.id.ambientColorWarningContainer);
        ambientColorWarningNote = (TextView) findViewById(R.id.tvAmbientColorWarning);

        hideLauncherIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Hides or shows the launcher icon through MainActivity and records the choice.
                // The note is shown only while the icon is hidden.
                launcherIconHidden = isChecked;
                MainActivity.setLauncherIconHidden(TimeTunerConfig.this, isChecked);

                editor.putBoolean("LAUNCHER_ICON_HIDDEN", isChecked);
                editor.apply();

                hideLauncherIconNoteContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        hour24Switch.setTypeface(montserratRegular);
        // Updates the preview and the preferences, then sends HOUR_24 to the watch once a client
        // exists.
        hour24Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                watchView.setHour24(isChecked);

                hours24 = isChecked;
                editor.putBoolean(KEY_24, hours24);
                editor.apply();

                // Send Message to Wear
                if (googleApiClient != null) {
                    // The data item carries only the face id and HOUR_24. A put at the same path
                    // replaces the item stored there, so the watch sees only the keys of the
                    // latest put.
                    PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap dataMap = dataMapRequest.getDataMap();
                    dataMap.putString("SELECTED_WATCHFACE", "TIMETUNER");
                    dataMap.putBoolean(KEY_24, isChecked);
                    PutDataRequest request = dataMapRequest.asPutDataRequest();

                    Wearable.DataApi.putDataItem(googleApiClient, request);
                }
            }
        });

        // The listener above is already attached, so it fires when the stored value differs from
        // the switch's current state. The preview and the preference then update, but
        // googleApiClient is still null at this point, so nothing is sent.
        hours24 = sharedPreferences.getBoolean(KEY_24, false);
        hour24Switch.setChecked(hours24);

        peekCardSwitch.setTypeface(montserratRegular);

        // Peek cards default to on when nothing is saved. This switch is restored before its
        // listener is attached, so no callback runs.
        peekCard = sharedPreferences.getBoolean(KEY_PEEK_CARD, true);
        peekCardSwitch.setChecked(peekCard);

        card1 = findViewById(R.id.card_1);
        card2 = findViewById(R.id.card_2);
        card3 = findViewById(R.id.card_3);
        card1Lock = findViewById(R.id.card_1_lock_layer);
        card2Lock = findViewById(R.id.card_2_lock_layer);
        card3Lock = findViewById(R.id.card_3_lock_layer);
        lockButton = findViewById(R.id.lock_button);

        ambientPeekCardSwitch.setTypeface(montserratRegular);
        ambientColorModeSwitch.setTypeface(montserratRegular);
        ambientColorWarningNote.setTypeface(montserratRegular);

        ambientColorModeSwitch.setChecked(ambientColorMode);
        // The warning is shown whenever ambient color mode is on, both here on restore and later
        // in the listener.
        ambientColorWarningContainer.setVisibility(ambientColorMode ? View.VISIBLE : View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ambientPeekCardSwitch.setThumbDrawable(getSwitchThumb());
            ambientPeekCardSwitch.setTrackDrawable(getSwitchTrack());

            ambientColorModeSwitch.setThumbDrawable(getSwitchThumb());
            ambientColorModeSwitch.setTrackDrawable(getSwitchTrack());
        }

        // Defaults to off. Its container is shown only while peek cards are on: here from the
        // restored value, and later from peekCardSwitch's listener.
        peekCardAmbient = sharedPreferences.getBoolean(KEY_PEEK_CARD_AMBIENT, false);
        ambientPeekCardSwitch.setChecked(peekCardAmbient);

        ambientPeekCardSwitchContainer = findViewById(R.id.switchPeekCardAmbientContainter);
        ambientPeekCardSwitchContainer.setVisibility(peekCard ? View.VISIBLE : View.GONE);

        // Toggles the warning, saves AMBIENT_COLOR and sends it to the watch.
        ambientColorModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                ambientColorWarningContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                editor.putBoolean("AMBIENT_COLOR", isChecked);
                editor.apply();

                // Send Message to Wear
                if (googleApiClient != null) {
                    PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap dataMap = dataMapRequest.getDataMap();
                    dataMap.putString("SELECTED_WATCHFACE", "TIMETUNER");
                    dataMap.putBoolean("AMBIENT_COLOR", isChecked);
                    PutDataRequest request = dataMapRequest.asPutDataRequest();
                    Wearable.DataApi.putDataItem(googleApiClient, request);
                }

            }
        });

        scrollView = findViewById(R.id.scroll_view);

        // Turning peek cards off hides the ambient peek card switch but leaves its saved value as
        // it was.
        peekCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                ambientPeekCardSwitchContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                peekCard = isChecked;
                editor.putBoolean(KEY_PEEK_CARD, peekCard);
                editor.apply();

                // Send Message to Wear
                if (googleApiClient != null) {
                    PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap dataMap = dataMapRequest.getDataMap();
                    dataMap.putString("SELECTED_WATCHFACE", "TIMETUNER");
                    dataMap.putBoolean("PEEK_CARD", isChecked);
                    PutDataRequest request = dataMapRequest.asPutDataRequest();
                    Wearable.DataApi.putDataItem(googleApiClient, request);
                }
            }
        });

        // Saves PEEK_CARD_AMBIENT and sends it as a /CONFIG item of its own.
        ambientPeekCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                peekCardAmbient = isChecked;
                editor.putBoolean(KEY_PEEK_CARD_AMBIENT, peekCardAmbient);
                editor.apply();

                // Send Message to Wear
                if (googleApiClient != null) {
                    PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap dataMap = dataMapRequest.getDataMap();
                    dataMap.putString("SELECTED_WATCHFACE", "TIMETUNER");
                    dataMap.putBoolean("PEEK_CARD_AMBIENT", isChecked);
                    PutDataRequest request = dataMapRequest.asPutDataRequest();
                    Wearable.DataApi.putDataItem(googleApiClient, request);
                }

            }
        });

        // All eight presets share this activity's onCheckedChanged, which tells them apart by view
        // id.
        radioBlack.setOnCheckedChangeListener(TimeTunerConfig.this);
        radioWhite.setOnCheckedChangeListener(TimeTunerConfig.this);
        radioYellow.setOnCheckedChangeListener(TimeTunerConfig.this);
        radioRed.setOnCheckedChangeListener(TimeTunerConfig.this);
        radioBlue.setOnCheckedChangeListener(TimeTunerConfig.this);
        radioPurple.setOnCheckedChangeListener(TimeTunerConfig.this);
        radioPink.setOnCheckedChangeListener(TimeTunerConfig.this);
        radioGreen.setOnCheckedChangeListener(TimeTunerConfig.this);

        // Each preset button is drawn by makeColorButton as a circle in its theme's background
        // color, with a tick when it is checked.
        radioRed.setBackground(makeColorButton(bg_red));
        radioBlue.setBackground(makeColorButton(bg_blue));
        radioBlack.setBackground(makeColorButton(Color.BLACK));
        radioWhite.setBackground(makeColorButton(Color.WHITE));
        radioPink.setBackground(makeColorButton(bg_pink));
        radioPurple.setBackground(makeColorButton(bg_purple));
        radioGreen.setBackground(makeColorButton(bg_green));
        radioYellow.setBackground(makeColorButton(bg_yellow));

        // Built and connected before the theme restore below, because setWatchColors returns early
        // while this field is null.
        googleApiClient = new GoogleApiClient.Builder(this.context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        googleApiClient.connect();

        // Draws the preview in a software layer rather than a hardware one.
        watchView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TextView chooseColorTv = (TextView) findViewById(R.id.choose_color_tv);
        chooseColorTv.setTypeface(montserratRegular);

        TextView customColorTv = (TextView) findViewById(R.id.custom_color_tv);
        customColorTv.setTypeface(montserratRegular);

        ((TextView) findViewById(R.id.custom_background_color_label)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_foreground_color_label)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_needle_color_label)).setTypeface(montserratRegular);

        // These image views show the current background, text and needle colors, and
        // setWatchColors refreshes them.
        backgroundButton = (ImageView) findViewById(R.id.background_color_button);
        foregroundButton = (ImageView) findViewById(R.id.foreground_color_button);
        needleButton = (ImageView) findViewById(R.id.needle_color_button);

        backgroundColorSelector = findViewById(R.id.background_color_selector);
        foregroundColorSelector = findViewById(R.id.foreground_color_selector);
        needleColorSelector = findViewById(R.id.needle_color_selector);

        // Seeds the picker with the current color of the tapped part as both its old and new
        // center color, so the dialog opens showing no change. It then shows the dialog when
        // customColorItem is set to a picker target.
        customColorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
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
                        customColorItem = PICKER_NEEDLE;

                        picker.setOldCenterColor(needleColor);
                        picker.setNewCenterColor(needleColor);
                        picker.setColor(needleColor);

                        break;
                }
                if (customColorItem > 0) {
                    colorPickerDialog.show();
                }
            }
        };

        backgroundColorSelector.setOnClickListener(customColorClickListener);
        foregroundColorSelector.setOnClickListener(customColorClickListener);
        needleColorSelector.setOnClickListener(customColorClickListener);

        // Checking a preset fires onCheckedChanged, which applies that preset's colors through
        // setWatchColors and overwrites backgroundColor, foregroundColor and needleColor. Blue,
        // purple, pink and green clear group 1 and the other four clear group 2, so only one of
        // the eight looks checked.
        switch (theme) {
            case THEME_BLACK:
                radioBlack.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_WHITE:
                radioWhite.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_YELLOW:
                radioYellow.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_RED:
                radioRed.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_BLUE:
                radioBlue.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_PURPLE:
                radioPurple.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_PINK:
                radioPink.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_GREEN:
                radioGreen.setChecked(true);
                radioGroup1.clearCheck();
                break;
            default:
                break;
        }

        // For a preset theme this re-sends the colors the radio callback has just set. For
        // THEME_NONE no button was checked, so this call is what applies the saved custom colors;
        // for example, stored theme 0 with background 0xFF112233 reaches the preview and the watch
        // only through here.
        setWatchColors(backgroundColor, needleColor, foregroundColor, foregroundColor);

        TextView rateTV = (TextView) findViewById(R.id.rate_tv);
        rateTV.setTypeface(montserratRegular);

        //Firebase related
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

        // Enables animation of layout changes, such as the margins set by setLockedLayout.
        // getLayoutTransition returns null unless the container has a transition, so this line
        // relies on the layout providing one.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cards_container);
        linearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        // Set just before Firebase loads; the radio callbacks during restore ran while it was
        // still false.
        loadComplete = true;
        loadFirebase();
    }

    /**
     * getPackageInfo throws when the package is absent, and any exception is taken to mean the app
     * is not installed.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Called once for a loaded avatar and once for a card with text. For example, avatar ready
     * then card text gives counts 1 and then 2, so setSocialPromoCards runs once; a third call
     * does nothing because the test is for equality.
     */
    private void firebaseOnLoadedItem() {
        itemsLoaded++;

        if (itemsLoaded == 2) {
            setSocialPromoCards();
        }
    }

    /**
     * Shows one of three layouts: short text with an optional READ MORE, full text only, or no
     * text, which hides the promo box. In the first two, the close button and the avatar start
     * shifted by their dimens and slide back when the avatar is tapped.
     */
    private void setSocialPromoCards() {
        if (socialPromoTextShort != null) {
            socialPromoTextView.setText(socialPromoTextShort);

            // With no separate full text there is no READ MORE, and the text counts as already
            // expanded.
            if (socialPromoTextFull == null) {
                socialPromoReadmore.setVisibility(View.GONE);
                socialTextCollapsed = false;
            } else {
                socialPromoReadmore.setVisibility(View.VISIBLE);
                socialPromoReadmore.setText("READ MORE");
                socialPromoReadmore.setTextColor(getResources().getColor(R.color.button_color));
                socialTextCollapsed = true;
            }

            socialPromoButton.setVisibility(View.GONE);

            // When a full text exists, the action button waits until READ MORE expands the card.
            // Without one, the button shows at once when both its label and its action exist.
            if (socialPromoButtonText != null && socialPromoButtonAction != null) {
                socialPromoButton.setText(socialPromoButtonText);

                if (socialPromoTextFull == null) {
                    socialPromoButton.setVisibility(View.VISIBLE);
                }
            }

            // if there is a text, then a socialAvatarBadge should appear
            socialAvatarContainer.setVisibility(View.VISIBLE);

            // Offsets in pixels. socialClick animates the views back to 0 when opening and out to
            // these values when closing.
            float translate = getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate);
            float translateAvatar = getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate);

            // making the close button to be out of port :)
            socialCloseButton.setTranslationX(translate);
            avatarImageView.setTranslationX(translateAvatar);

            socialAvatarBadge.setVisibility(View.VISIBLE);

            // if first call, then open the card
            if (socialCardName == null || sharedPreferences.getBoolean(socialCardName, true) == true) {
                // The flag defaults to true, so a card no one has acted on opens itself.
                // performClick runs the avatar branch of socialClick, which hides the badge made
                // visible just above.
                avatarImageView.performClick();
            }

        } else if (socialPromoTextFull != null) {
            // Full text only: it is shown directly with no toggle. The card stays closed, and the
            // badge marks a card whose flag is still true.
            socialPromoTextView.setText(socialPromoTextFull);
            socialPromoReadmore.setVisibility(View.GONE);
            socialTextCollapsed = false;

            socialPromoButton.setVisibility(View.GONE);

            if (socialPromoButtonText != null && socialPromoButtonAction != null) {
                socialPromoButton.setText(socialPromoButtonText);
                socialPromoButton.setVisibility(View.VISIBLE);
            }

            socialAvatarContainer.setVisibility(View.VISIBLE);

            float translate = getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate);
            float translateAvatar = getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate);

            // making the close button to be out of port :)
            socialCloseButton.setTranslationX(translate);
            avatarImageView.setTranslationX(translateAvatar);

            if (socialCardName == null || sharedPreferences.getBoolean(socialCardName, true) == true) {
                socialAvatarBadge.setVisibility(View.VISIBLE);
            } else {
                socialAvatarBadge.setVisibility(View.GONE);
            }
        } else {
            // No text: the promo box is hidden, but the avatar stays visible.
            socialPromoContainer.setVisibility(View.GONE);

            socialAvatarContainer.setVisibility(View.VISIBLE);
        }
    }

        /**
         * Handles the one-time read of promoCards/timetuner, whose children arrive sorted by their
         * order value. A child keyed avatar, in any case, holds a Firebase Storage URL that is
         * loaded into avatarImageView; every other child is a card. The first card whose
         * checkForApp package is installed, or that has no checkForApp, fills the social fields
         * and ends the loop. Children sorted after it, including an avatar, are then never read.
         */
        ValueEventListener promoCardValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot promoCard : dataSnapshot.getChildren()) {
                    if (promoCard.getKey().equalsIgnoreCase("avatar")) {
                        try {
                            Log.d("AVATAR", promoCard.getValue().toString());
                            StorageReference reference = FirebaseStorage.getInstance().getReferenceFromUrl(promoCard.getValue().toString());
                            // onResourceReady counts the avatar as loaded. Returning false from
                            // both callbacks lets Glide set the image or handle the error itself.
                            // A failed load is never counted, so the promo is not shown.
                            Glide.with(TimeTunerConfig.this.context).using(new FirebaseImageLoader()).load(reference).listener(new RequestListener<StorageReference, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, StorageReference storageReference, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable glideDrawable, StorageReference storageReference, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    firebaseOnLoadedItem();
                                    return false;
                                }
                            }).into(avatarImageView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.d("firebase", "" + promoCard.toString());

                        // A card without checkForApp always qualifies.
                        boolean conditionSatisfied = true;

                        if (promoCard.child("checkForApp").exists()) {
                            final String packageName = promoCard.child("checkForApp").getValue().toString();

                            Log.d("firebase", "URI=" + packageName);

                            conditionSatisfied = isAppInstalled(packageName);
                            Log.d("firebase", "condition=" + conditionSatisfied);
                        }

                        if (conditionSatisfied == true) {
                            if (promoCard.child("text_short").exists()) {
                                socialPromoTextShort = promoCard.child("text_short").getValue().toString();
                            } else {
                                socialPromoTextShort = null;
                            }

                            // A full text equal to the short one, after trimming and ignoring
                            // case, is dropped. For example, short "Join us" and full " join us "
                            // leave only the short text and no READ MORE.
                            if (promoCard.child("text_full").exists()) {
                                socialPromoTextFull = promoCard.child("text_full").getValue().toString();
                                if (socialPromoTextShort != null && socialPromoTextFull.trim().equalsIgnoreCase(socialPromoTextShort.trim())) {
                                    socialPromoTextFull = null;
                                }
                            } else {
                                socialPromoTextFull = null;
                            }

                            if (promoCard.child("buttonText").exists()) {
                                socialPromoButtonText = promoCard.child("buttonText").getValue().toString();
                            } else {
                                socialPromoButtonText = null;
                            }

                            // The target package is read only when an action exists. When it is
                            // present, the button first tries to open the action URI in that app.
                            if (promoCard.child("buttonAction").exists()) {
                                socialPromoButtonAction = promoCard.child("buttonAction").getValue().toString();

                                if (promoCard.child("buttonTarget").exists()) {
                                    socialPromoButtonTarget = promoCard.child("buttonTarget").getValue().toString();
                                }
                            } else {
                                socialPromoButtonAction = null;
                            }

                            // A key of its own for each card, e.g. child key abc gives SOCIAL_abc,
                            // so every new card starts with its flag at the default true.
                            socialCardName = "SOCIAL_" + promoCard.getKey();

                            break;
                        }
                    }

                }

                // The card is counted only when it has some text, so a card with only a button
                // never reaches setSocialPromoCards.
                if (socialPromoTextShort != null || socialPromoTextFull != null) {
                    firebaseOnLoadedItem();
                }

                // Detaches the listener after the first result.
                firebaseQuery.removeEventListener(this);
            }

            // A cancelled read leaves the promo fields null and the counter unchanged, so no promo
            // appears.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

    /**
     * One handler for the avatar, close, action and read-more views, told apart by view id.
     */
    View.OnClickListener socialClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.social_promo_avatar_image:
                    // Opening slides the close button and the avatar back to 0, shows the box and
                    // hides the badge. Setting the listener to null stops the end of the open
                    // animation from running the close branch's badge code.
                    if (socialPromoContainer.getVisibility() != View.VISIBLE) {
                        socialCloseButton.animate().translationX(0f).setInterpolator(new AnticipateOvershootInterpolator()).start();
                        avatarImageView.animate().translationX(0f).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
                        socialPromoContainer.setVisibility(View.VISIBLE);
                        socialAvatarBadge.setVisibility(View.GONE);
                    }
                    break;
                case R.id.social_promo_close:
                    // Closing slides both views back out by the dimens offsets and hides the box
                    // at once. When the avatar's slide ends, the badge shows again if the card's
                    // flag is still true.
                    if (socialPromoContainer.getVisibility() == View.VISIBLE) {
                        int closeButtonTranslate = getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate);
                        int avatarTranslate = getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate);

                        socialCloseButton.animate().translationX(closeButtonTranslate).setInterpolator(new DecelerateInterpolator()).start();
                        avatarImageView.animate().translationX(avatarTranslate).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (sharedPreferences.getBoolean(socialCardName, true) == true) {
                                    socialAvatarBadge.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                        socialPromoContainer.setVisibility(View.GONE);
                    }
                    break;

                case R.id.social_promo_button:
                    // Opens the action URI with ACTION_VIEW, limited to the target package when
                    // one is set. If that launch throws, for example because no activity in that
                    // package handles it, the URI is retried without a package. The flag is set to
                    // false only after the package-limited launch or the untargeted launch
                    // succeeds; the retry path leaves it unchanged.
                    if (socialPromoButtonAction != null) {


                        try {
                            if (socialPromoButtonTarget != null) {
                                try {

                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                    i.setPackage(socialPromoButtonTarget);
                                    TimeTunerConfig.this.startActivity(i);

                                    if (socialCardName != null) {
                                        editor.putBoolean(socialCardName, false);
                                        editor.apply();
                                    }
                                } catch (Exception e) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                    TimeTunerConfig.this.startActivity(i);
                                }
                            } else {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                TimeTunerConfig.this.startActivity(i);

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
                    // Expanding shows the full text, the action button when a label and an action
                    // exist, and HIDE in the secondary color. Collapsing restores the short text,
                    // hides the button and shows READ MORE again.
                    if (socialTextCollapsed == true) {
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
                        socialPromoTextView.setText(socialPromoTextShort);
                        socialPromoReadmore.setTextColor(getResources().getColor(R.color.button_color));
                        socialPromoReadmore.setText("READ MORE");
                        socialTextCollapsed = true;
                    }
                    break;
            }
        }
    };

    /**
     * Reads promoCards/timetuner once, ordered by each child's order field, and hands the snapshot
     * to promoCardValueEventListener.
     */
    private void loadFirebase() {
        firebaseQuery = FirebaseDatabase.getInstance().getReference("promoCards")
                .child("timetuner")
                .orderByChild("order");

        firebaseQuery.addListenerForSingleValueEvent(promoCardValueEventListener);
    }

    /**
     * The track is a rounded rectangle: solid black when checked, and black at alpha 50 of 255,
     * about 20% opaque, when unchecked. StateListDrawable picks the first state that matches, so
     * the wildcard entry placed last makes any other state draw as on. The radius is 25 times
     * scaledDensity, which includes the user's font scale.
     */
    private StateListDrawable getSwitchTrack() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable onDrawable = new GradientDrawable();
        onDrawable.setColor(Color.parseColor("#000000"));
        onDrawable.setCornerRadius(25 * getResources().getDisplayMetrics().scaledDensity);

        GradientDrawable offDrawable = new GradientDrawable();
        offDrawable.setColor(Color.BLACK);
        offDrawable.setAlpha(50);
        offDrawable.setCornerRadius(25 * getResources().getDisplayMetrics().scaledDensity);

        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, offDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, onDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, onDrawable);

        return stateListDrawable;
    }

    /**
     * The thumb is a white rounded square of 60 by 60 raw pixels, not dp, with a 20-pixel
     * transparent stroke. Its radius uses scaledDensity, as the track does.
     */
    private Drawable getSwitchThumb() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(15 * getResources().getDisplayMetrics().scaledDensity);
        drawable.setSize(60, 60);
        drawable.setStroke(20, Color.TRANSPARENT);

        return drawable;
    }

    /**
     * Builds a two-state swatch: a filled circle of the color with a 20 dp radius and a 5 dp light
     * gray ring, centered in the canvas. The checked state adds a tick on top.
     */
    private Drawable makeColorButton(final int color) {
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#E5E5E5"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpInPx(5));
        strokePaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        fillPaint.setAntiAlias(true);

        final float radius = dpInPx(20);

        Paint tickPaint = new Paint();
        boolean isDark = isColorDark(color);
        // For light colors the filter multiplies RGB by 0 and adds 0 while keeping alpha, which
        // turns the white tick black. Example: white has darkness 0, so its tick draws black;
        // bg_purple (49,24,71) has darkness about 0.86, which is dark, so its tick stays white.
        if (!isDark) tickPaint.setColorFilter(new LightingColorFilter(0xFF000000, 0xFF000000));
        tickPaint.setAntiAlias(true);

        Drawable plainColor = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                // These are integer halves of the canvas size; for example, a canvas 101 pixels
                // wide gives cx 50.
                float cx = canvas.getWidth()/2;
                float cy = canvas.getHeight()/2;

                RectF fillRectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawOval(fillRectF, fillPaint);
                RectF strokeRectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawOval(strokeRectF, strokePaint);
            }

            // Alpha and color filter requests are ignored; the drawable keeps its own paints.
            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                // TRANSLUCENT because only the circle is painted and the rest of the bounds stays
                // see-through.
                return PixelFormat.TRANSLUCENT;
            }
        };

        Drawable tick = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                float cx = canvas.getWidth()/2;
                float cy = canvas.getHeight()/2;

                RectF fillRectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawOval(fillRectF, fillPaint);
                RectF strokeRectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawOval(strokeRectF, strokePaint);

                // On every draw the tick bitmap is decoded, scaled to 70% of its canvas-scaled
                // size and centered on the circle.
                Bitmap tickBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tick_white);
                tickBmp = Bitmap.createScaledBitmap(tickBmp, (int)(tickBmp.getScaledWidth(canvas) * 0.7), (int)(tickBmp.getScaledHeight(canvas) * 0.7), true);
                float left = cx - (tickBmp.getScaledWidth(canvas)/2);
                float top = cy - (tickBmp.getScaledHeight(canvas)/2);
                canvas.drawBitmap(tickBmp, left, top, tickPaint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };

        // States are matched in the order they were added. A checked button is also enabled, so
        // the tick entry has to come first. A button that is neither checked nor enabled matches
        // no entry and draws nothing.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_checked }, tick);
        drawable.addState(new int[] { android.R.attr.state_enabled }, plainColor);
        return drawable;
    }

    /**
     * Converts dp to pixels by the display density and truncates; for example, 5 dp at density
     * 2.75 is 13.75 px, returned as 13.
     */
    private int dpInPx(float dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Takes the weighted channel sum over 255 and subtracts it from 1; a result below 0.5 counts
     * as light, which means a weighted sum above 127.5. The weights total 1, so white gives
     * darkness 0 and counts as light. bg_yellow (255,183,21) gives 76.2+107.4+2.4 = 186.0,
     * /255 = 0.729, so darkness is 0.271: light.
     */
    private boolean isColorDark(int color){
        double darkness = 1-(0.299* Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }

    /**
     * Name of the preset the user last checked. It is null after a custom color, during onCreate's
     * restore, and at the start of every radio callback, whether checked or not.
     */
    String themeString;

    /**
     * Each checked preset applies its background, needle and text colors, with the text color also
     * used as the marking color. It then clears the other radio group and stores the theme id.
     * Callbacks with checked false only reset themeString.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        themeString = null;
        if (checked) {
            switch (compoundButton.getId()) {
                case R.id.button_red:
                    setWatchColors(bg_red, Color.BLACK, Color.WHITE, Color.WHITE);
                    radioGroup2.clearCheck();

                    theme = THEME_RED;

                    themeString = "Red";
                    break;
                case R.id.button_blue:
                    setWatchColors(bg_blue, index_for_blue, Color.WHITE, Color.WHITE);
                    radioGroup1.clearCheck();

                    theme = THEME_BLUE;

                    themeString = "Blue";
                    break;
                case R.id.button_black:
                    setWatchColors(Color.BLACK, index_red, Color.WHITE, Color.WHITE);

                    radioGroup2.clearCheck();

                    theme = THEME_BLACK;

                    themeString = "Black";
                    break;
                case R.id.button_white:
                    setWatchColors(Color.WHITE, index_red, Color.BLACK, Color.BLACK);
                    radioGroup2.clearCheck();

                    theme = THEME_WHITE;

                    themeString = "White";
                    break;
                case R.id.button_pink:
                    setWatchColors(bg_pink, index_for_pink, Color.WHITE, Color.WHITE);
                    radioGroup1.clearCheck();

                    theme = THEME_PINK;

                    themeString = "Pink";
                    break;
                case R.id.button_purple:
                    setWatchColors(bg_purple, index_red, Color.WHITE, Color.WHITE);
                    radioGroup1.clearCheck();

                    theme = THEME_PURPLE;

                    themeString = "Purple";
                    break;
                case R.id.button_green:
                    setWatchColors(bg_green, index_for_green, Color.WHITE, Color.WHITE);
                    radioGroup1.clearCheck();

                    theme = THEME_GREEN;

                    themeString = "Green";
                    break;
                case R.id.button_yellow:
                    setWatchColors(bg_yellow, index_red, Color.WHITE, Color.WHITE);
                    radioGroup2.clearCheck();

                    theme = THEME_YELLOW;

                    themeString = "Yellow";
                    break;
            }

            editor.putInt(KEY_THEME, theme);
            editor.apply();

            // During onCreate's restore loadComplete is still false, so a restored theme leaves
            // themeString null.
            if (loadComplete == false) {
                themeString = null;
            }

        }
    }

    /**
     * Applies one color set everywhere: the preview, the swatch buttons, the fields, a /CONFIG
     * data item with all four colors, and the preferences. The argument order is background,
     * needle, text, marking, and the needle is stored and sent under KEY_INDEX. onCreate takes the
     * marking color from KEY_TEXT when it restores, not from KEY_MARKER.
     */
    public void setWatchColors(int backgroundcolor, int needlecolor, int textcolor, int markingcolor) {
        // Returns before any change while the client is not built, so nothing updates, not even
        // the preview.
        if (googleApiClient == null)
            return;

        watchView.setBackgroundColor(backgroundcolor);
        watchView.setTextColor(textcolor);
        watchView.setMarkingColor(markingcolor);
        watchView.setIndexColor(needlecolor);

        backgroundButton.setImageDrawable(makeColorButton(backgroundcolor));
        foregroundButton.setImageDrawable(makeColorButton(textcolor));
        needleButton.setImageDrawable(makeColorButton(needlecolor));

        // Keeping the current watchface colors
        backgroundColor = backgroundcolor;
        foregroundColor = textcolor;
        needleColor = needlecolor;

        // Send Message to Wear
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/CONFIG");
        DataMap dataMap = dataMapRequest.getDataMap();
        dataMap.putString("SELECTED_WATCHFACE", "TIMETUNER");
        dataMap.putInt(KEY_BACKGROUND, backgroundcolor);
        dataMap.putInt(KEY_INDEX, needlecolor);
        dataMap.putInt(KEY_TEXT, textcolor);
        dataMap.putInt(KEY_MARKER, markingcolor);
        PutDataRequest request = dataMapRequest.asPutDataRequest();
        Wearable.DataApi.putDataItem(googleApiClient, request);

        editor.putInt(KEY_BACKGROUND, backgroundcolor);
        editor.putInt(KEY_INDEX, needlecolor);
        editor.putInt(KEY_TEXT, textcolor);
        editor.putInt(KEY_MARKER, markingcolor);
        editor.apply();
    }

    /**
     * Assigned in onCreate and shared by the three custom color selectors.
     */
    View.OnClickListener customColorClickListener;

    /**
     * Takes a View so it can be a click handler. It opens PurchaseHelper's options for id 4, the
     * same id onResume checks to lock or unlock the cards.
     */
    public void startPurchase(View view) {
        PurchaseHelper.showPurchaseOptions(this, 4);
    }

    /**
     * Empty, so changes coming back from the watch are not handled here.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    /**
     * True shows the locked look: the lock button and lock layers are visible, the three cards
     * drop to 60% opacity, and card2 and card3 move down by card_margin_top_locked. False hides
     * the locks, restores full opacity and uses card_margin_top.
     */
    public void setLockedLayout(boolean unlockViewMode) {
            int lockVisibility = unlockViewMode ? View.VISIBLE : View.GONE;

            lockButton.setVisibility(lockVisibility);

            int cardMargin = (int) getResources().getDimension(unlockViewMode ? R.dimen.card_margin_top_locked : R.dimen.card_margin_top);
            // A single LayoutParams object is copied from card2 through the ViewGroup.LayoutParams
            // constructor, which keeps only width and height, and is shared by card2 and card3.
            // Every margin except the top becomes 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(card2.getLayoutParams());
            layoutParams.setMargins(0, cardMargin, 0, 0);
            card2.setLayoutParams(layoutParams);
            card3.setLayoutParams(layoutParams);

            float alpha = unlockViewMode ? 0.6f : 1f;
            card1.setAlpha(alpha);
            card2.setAlpha(alpha);
            card3.setAlpha(alpha);

            card1Lock.setVisibility(lockVisibility);
            card2Lock.setVisibility(lockVisibility);
            card3Lock.setVisibility(lockVisibility);
    }

    @Override
    protected void onDestroy() {
        // Disconnects the client built in onCreate.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the activity resumes, so the lock state and the unlock flags sent to the
        // watch follow the current purchase status.
        setLockedLayout(!PurchaseHelper.isPurchased(4));

        // Sending all of the latest purchase info to the watch
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/CONFIG");
        DataMap dataMap = dataMapRequest.getDataMap();
        dataMap.putString("SELECTED_WATCHFACE", "TIMETUNER");
        dataMap.putBoolean("unlock_timetuner", PurchaseHelper.isPurchased(4));
        dataMap.putBoolean("unlock_all", PurchaseHelper.isAllPurchased());

        PutDataRequest request = dataMapRequest.asPutDataRequest();
        // No null check is needed here, because onCreate builds googleApiClient unconditionally
        // and always runs before onResume.
        Wearable.DataApi.putDataItem(googleApiClient, request);

    }

    /**
     * Empty: nothing waits for the connection, and the puts are issued whenever their handlers
     * run.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

}
