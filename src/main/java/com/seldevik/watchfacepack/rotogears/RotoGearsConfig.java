/*
 * Configuration screen for the Roto Gears watch face: it reads stored colors and switch settings
 * from SharedPreferences, shows them on a RotoGearsView preview, and pushes each change both to
 * preferences and to the watch as a "/CONFIG" Wearable data item. Color changes all pass through
 * setWatchColors, whether they come from the preset swatch radio buttons (onCheckedChanged) or
 * from the custom color picker dialog, while the settings switches go through
 * checkedChangeListener. A one-time Firebase query picks one promo card and an avatar image, and
 * firebaseOnLoadedItem waits for both before setSocialPromoCards lays them out. onResume locks or
 * unlocks the option cards from purchase state and sends the unlock flags to the watch.
 */
package com.seldevik.watchfacepack.rotogears;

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
 * Config activity for the Roto Gears watch face.
 */
public class RotoGearsConfig extends Activity
        implements CompoundButton.OnCheckedChangeListener,
        DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Both come from the private "ROTO_GEARS_PREFERENCES" file in onCreate. The single editor is
     * reused by every handler; most of them call apply() for asynchronous writes, while
     * onCheckedChanged uses commit().
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Keys shared by SharedPreferences and the "/CONFIG" DataMap sent to the watch, so a stored
     * value and its watch-side field use the same name; renaming one changes both what is stored
     * and what the watch receives.
     */
    final String KEY_BG_COLOR = "BG_COLOR";
    final String KEY_FG_COLOR = "FG_COLOR";
    final String KEY_DOT_COLOR = "DOT_COLOR";
    final String KEY_DATE_COLOR = "DATE_COLOR";
    final String KEY_HALF_HOUR_STOP = "HALF_HOUR_STOP";
    final String KEY_SHAPE = "SHAPE";
    final String KEY_24 = "HOUR_24";
    final String KEY_THEME = "THEME";
    final String KEY_PEEK_CARD = "PEEK_CARD";
    final String KEY_AMBIENT_COLOR = "AMBIENT_COLOR";
    final String KEY_PEEK_CARD_AMBIENT = "PEEK_CARD_AMBIENT";

    /**
     * Theme ids stored under KEY_THEME, with THEME_NONE marking hand-picked colors. Checking a
     * preset with id 1 to 4 clears radioGroup2 and one with id 5 to 8 clears radioGroup1, so the
     * swatches form two groups with at most one checked across both.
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
     * Preset colors. The bg_ values fill the swatch buttons and become the background, while
     * index_red and the index_for_ values are passed as the accent (dot) argument of
     * setWatchColors.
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
     * Current selection mirrored from preferences. setWatchColors is the one place that updates
     * the three color fields, and the color picker compares against them to decide whether
     * anything changed.
     */
    int theme;
    int backgroundColor;
    int foregroundColor;
    int accentColor;
    /**
     * Label of the preset just picked, or null after a custom color, an unchecked event, or a
     * check made before loadComplete.
     */
    String themeString;

    boolean hours24;
    boolean halfHourIncrements;
    boolean ambientColorMode;

    RadioGroup radioGroup1, radioGroup2;
    RotoGearsView watchView;
    private GoogleApiClient googleApiClient;
    /**
     * False while onCreate restores checked states and set to true at its end, so onCheckedChanged
     * can tell a restore apart from a pick made by the user.
     */
    boolean loadComplete;
    View lockButton;
    View marginView;

    View card1, card2, card3, card4;
    View card1Lock, card2Lock, card3Lock, card4Lock;

    ImageView backgroundButton, foregroundButton, needleButton;
    View backgroundColorSelector, foregroundColorSelector, needleColorSelector;

    Dialog colorPickerDialog;
    /**
     * Which color the open picker dialog edits: one of the PICKER_ values, or 0 when none. Set by
     * customColorClickListener and reset to 0 after a save.
     */
    int customColorItem;
    final int PICKER_BACKGROUND = 1;
    final int PICKER_FOREGROUND = 2;
    final int PICKER_NEEDLE = 3;
    ColorPicker picker;
    SaturationBar saturationBar;
    ValueBar valueBar;
    Button colorSave, colorCancel;

    Switch hideLauncherIconSwitch, peekCardSwitch, ambientPeekCardSwitch, halfHourSwitch, ambientColorModeSwitch, hour24Switch;
    View ambientColorWarningContainer, ambientPeekCardSwitchContainer;
    CircleImageView avatarImageView;
    boolean launcherIconHidden;

    Context context;
    Typeface montserratBold, montserratRegular;
    TextView title, socialPromoButton, socialPromoTextView, socialPromoReadmore, hideLauncherIconNote, ambientColorWarningNote;
    View socialPromoContainer, scrollView, backbutton, socialCloseButton, socialAvatarBadge, socialAvatarContainer;
    ViewGroup controlsContainer, hideLauncherIconNoteContainer;

    /**
     * True while the promo shows its short text and a different full text waits behind the READ
     * MORE button.
     */
    boolean socialTextCollapsed;
    /**
     * Promo card fields filled by promoCardValueEventListener; null means the matching Firebase
     * child was absent. socialCardName is the preferences key that records whether the card's
     * button has been used.
     */
    String socialPromoTextShort, socialPromoTextFull, socialPromoButtonAction, socialPromoButtonText, socialPromoButtonTarget;
    String socialCardName;
    Animation fadeIn, fadeOut;
    boolean peekCard, peekCardAmbient;

    /**
     * The same fadeIn animation runs on all three views. Its 500 ms start offset with fillBefore
     * keeps them at alpha 0 first, then they fade in over 1000 ms and fillAfter holds them at full
     * alpha.
     */
    @Override
    protected void onStart() {
        super.onStart();
        title.startAnimation(fadeIn);
        scrollView.startAnimation(fadeIn);
        backbutton.startAnimation(fadeIn);
    }

    /**
     * Called from the layout's back button; it goes straight to the activity's default back
     * handling.
     */
    public void goback(View view){
        super.onBackPressed();
    }

    /**
     * Builds the picker dialog, loads stored settings, wires views and the Wearable client, then
     * restores the selection. Order matters here: a listener attached before a setChecked call
     * fires for a restored value that differs from the switch's state, one attached after does
     * not, and setWatchColors does nothing until googleApiClient exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_rotogears);
        context = this;

        title = (TextView) findViewById(R.id.header_title);
        scrollView = findViewById(R.id.scroll_view);
        backbutton = findViewById(R.id.back_button);

        fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(500);
        fadeIn.setDuration(1000);
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(true);

        fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        // The dialog is built once and reused for all three color items; linking the saturation
        // and value bars to the picker makes dragging them change the picker's color.
        colorPickerDialog = new Dialog(context);
        colorPickerDialog.setTitle("Pick Color");
        colorPickerDialog.setContentView(R.layout.color_picker);
        picker = (ColorPicker) colorPickerDialog.findViewById(R.id.picker);
        saturationBar = (SaturationBar) colorPickerDialog.findViewById(R.id.saturationbar);
        valueBar = (ValueBar) colorPickerDialog.findViewById(R.id.valuebar);

        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        colorCancel = (Button) colorPickerDialog.findViewById(R.id.color_cancel);
        colorSave = (Button) colorPickerDialog.findViewById(R.id.color_save);

        colorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPickerDialog.dismiss();
            }
        });

        // On save, only an item whose color actually changed drops the theme to THEME_NONE; an
        // unchanged color keeps the current theme, but KEY_THEME is written either way. Clearing
        // both radio groups then unchecks any preset swatch, which fires onCheckedChanged with
        // checked false and only nulls themeString.
        colorSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color = picker.getColor();
                switch (customColorItem) {
                    case PICKER_BACKGROUND:
                        if (backgroundColor != color) {
                            theme = THEME_NONE;
                            setWatchColors(color, accentColor, foregroundColor);
                            themeString = null;
                        }
                        break;

                    case PICKER_FOREGROUND:
                        if (foregroundColor != color) {
                            theme = THEME_NONE;
                            setWatchColors(backgroundColor, accentColor, color);
                            themeString = null;
                        }
                        break;

                    case PICKER_NEEDLE:
                        if (accentColor != color) {
                            theme = THEME_NONE;
                            setWatchColors(backgroundColor, color, foregroundColor);
                            themeString = null;
                        }
                        break;

                    default:
                        break;
                }
                editor.putInt(KEY_THEME, theme);
                editor.apply();

                // Reset so a later click is not read as still editing this item.
                customColorItem = 0;
                radioGroup1.clearCheck();
                radioGroup2.clearCheck();
                colorPickerDialog.dismiss();
            }
        });


        // Defaults when nothing is stored: black background, white foreground, index_red accent,
        // and both half-hour and ambient color modes off.
        sharedPreferences = context.getSharedPreferences("ROTO_GEARS_PREFERENCES", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        theme = sharedPreferences.getInt(KEY_THEME, THEME_NONE);
        backgroundColor = sharedPreferences.getInt(KEY_BG_COLOR, Color.BLACK);
        foregroundColor = sharedPreferences.getInt(KEY_FG_COLOR, Color.WHITE);
        accentColor = sharedPreferences.getInt(KEY_DOT_COLOR, index_red);
        halfHourIncrements = sharedPreferences.getBoolean(KEY_HALF_HOUR_STOP, false);
        ambientColorMode = sharedPreferences.getBoolean(KEY_AMBIENT_COLOR, false);

        // These defaults equal the Black preset, so a first run, or any stored match, is shown as
        // THEME_BLACK even though KEY_THEME read THEME_NONE.
        if(backgroundColor == Color.BLACK && foregroundColor == Color.WHITE && accentColor == index_red){
            theme = THEME_BLACK;
        }

        montserratBold = Typeface.createFromAsset(context.getAssets(), "montserrat_bold.ttf");
        montserratRegular = Typeface.createFromAsset(context.getAssets(), "montserrat_regular.ttf");
        title.setTypeface(montserratBold);

        final RadioButton black = (RadioButton) findViewById(R.id.button_black);
        final RadioButton white = (RadioButton) findViewById(R.id.button_white);
        final RadioButton yellow = (RadioButton) findViewById(R.id.button_yellow);
        final RadioButton red = (RadioButton) findViewById(R.id.button_red);
        final RadioButton blue = (RadioButton) findViewById(R.id.button_blue);
        final RadioButton purple = (RadioButton) findViewById(R.id.button_purple);
        final RadioButton pink = (RadioButton) findViewById(R.id.button_pink);
        final RadioButton green = (RadioButton) findViewById(R.id.button_green);
        watchView = (RotoGearsView) findViewById(R.id.rotogearsView);
        radioGroup1 = (RadioGroup) findViewById(R.id.group_1);
        radioGroup2 = (RadioGroup) findViewById(R.id.group_2);
        controlsContainer = (ViewGroup) findViewById(R.id.controls_container);
        hour24Switch = (Switch) findViewById(R.id.hours24);
        ambientPeekCardSwitch = (Switch) findViewById(R.id.switchPeekCardAmbient);
        peekCardSwitch = (Switch) findViewById(R.id.switchPeekCard);
        halfHourSwitch = (Switch) findViewById(R.id.halfHourStop);
        ambientColorModeSwitch = (Switch) findViewById(R.id.switchAmbientColor);
        ambientColorWarningContainer = findViewById(R.id.ambientColorWarningContainer);
        ambientColorWarningNote = (TextView) findViewById(R.id.tvAmbientColorWarning);

        card1 = findViewById(R.id.card_1);
        card2 = findViewById(R.id.card_2);
        card3 = findViewById(R.id.card_3);
        card4 = findViewById(R.id.card_4);

        card1Lock = findViewById(R.id.card_1_lock_layer);
        card2Lock = findViewById(R.id.card_2_lock_layer);
        card3Lock = findViewById(R.id.card_3_lock_layer);
        card4Lock = findViewById(R.id.card_4_lock_layer);

        lockButton = findViewById(R.id.lock_button);

        //launcher icon
        hideLauncherIconSwitch = (Switch) findViewById(R.id.switchHideLauncherIcon);
        hideLauncherIconNoteContainer = (ViewGroup) findViewById(R.id.switchHideLauncherIconContainter);
        hideLauncherIconNote = (TextView) findViewById(R.id.HideLauncherIconNote);
        launcherIconHidden = sharedPreferences.getBoolean("LAUNCHER_ICON_HIDDEN", false);

        // Custom thumb and track drawables are applied only on API 21 and later; older versions
        // keep the platform switch look. Each getSwitchThumb or getSwitchTrack call returns a
        // fresh drawable, so no two switches share one instance.
        if (Build.VERSION.SDK_INT >= 21) {
            hour24Switch.setThumbDrawable(getSwitchThumb());
            hour24Switch.setTrackDrawable(getSwitchTrack());
            hideLauncherIconSwitch.setThumbDrawable(getSwitchThumb());
            hideLauncherIconSwitch.setTrackDrawable(getSwitchTrack());

            peekCardSwitch.setThumbDrawable(getSwitchThumb());
            peekCardSwitch.setTrackDrawable(getSwitchTrack());

            halfHourSwitch.setThumbDrawable(getSwitchThumb());
            halfHourSwitch.setTrackDrawable(getSwitchTrack());

            ambientColorModeSwitch.setThumbDrawable(getSwitchThumb());
            ambientColorModeSwitch.setTrackDrawable(getSwitchTrack());
        }

        //Launcher icon
        hideLauncherIconSwitch.setTypeface(montserratRegular);
        hideLauncherIconNote.setTypeface(montserratRegular);
        // Restored before its listener is attached a few lines below, so setting the stored value
        // does not call setLauncherIconHidden again.
        hideLauncherIconSwitch.setChecked(launcherIconHidden);

        ambientColorModeSwitch.setTypeface(montserratRegular);
        ambientColorWarningNote.setTypeface(montserratRegular);

        halfHourSwitch.setTypeface(montserratRegular);
        hideLauncherIconSwitch.setOnCheckedChangeListener(checkedChangeListener);

        hour24Switch.setTypeface(montserratRegular);
        // Here the listener is attached before setChecked, so a stored value that differs from the
        // switch's current state fires checkedChangeListener, which sets the preview's 24-hour
        // mode and rewrites the preference. googleApiClient is still null at this point, so
        // nothing is sent to the watch.
        hour24Switch.setOnCheckedChangeListener(checkedChangeListener);
        hours24 = sharedPreferences.getBoolean(KEY_24, false);
        hour24Switch.setChecked(hours24);

        peekCardSwitch.setTypeface(montserratRegular);
        // Peek card defaults to on, unlike the other switches. Its listener is attached later, so
        // the ambient sub-switch visibility is set by hand below.
        peekCard = sharedPreferences.getBoolean(KEY_PEEK_CARD, true);
        peekCardSwitch.setChecked(peekCard);

        ambientPeekCardSwitch.setTypeface(montserratRegular);
        if (Build.VERSION.SDK_INT >= 21) {
            ambientPeekCardSwitch.setThumbDrawable(getSwitchThumb());
            ambientPeekCardSwitch.setTrackDrawable(getSwitchTrack());
        }
        peekCardAmbient = sharedPreferences.getBoolean(KEY_PEEK_CARD_AMBIENT, false);
        ambientPeekCardSwitch.setChecked(peekCardAmbient);

        ambientPeekCardSwitchContainer = findViewById(R.id.switchPeekCardAmbientContainter);
        // The ambient peek card option only shows while peek cards are enabled;
        // checkedChangeListener keeps this in sync afterwards.
        ambientPeekCardSwitchContainer.setVisibility(peekCard ? View.VISIBLE : View.GONE);


        scrollView = findViewById(R.id.scroll_view);

        peekCardSwitch.setOnCheckedChangeListener(checkedChangeListener);
        ambientPeekCardSwitch.setOnCheckedChangeListener(checkedChangeListener);

        // halfHourSwitch and ambientColorModeSwitch are restored before their listeners are
        // attached, so the warning visibility here and the preview's half-hour mode after the
        // theme switch are applied directly instead.
        halfHourSwitch.setChecked(halfHourIncrements);

        ambientColorModeSwitch.setChecked(ambientColorMode);
        ambientColorWarningContainer.setVisibility(ambientColorMode ? View.VISIBLE : View.GONE);

        halfHourSwitch.setOnCheckedChangeListener(checkedChangeListener);
        ambientColorModeSwitch.setOnCheckedChangeListener(checkedChangeListener);

        black.setOnCheckedChangeListener(this);
        white.setOnCheckedChangeListener(this);
        yellow.setOnCheckedChangeListener(this);
        red.setOnCheckedChangeListener(this);
        blue.setOnCheckedChangeListener(this);
        purple.setOnCheckedChangeListener(this);
        pink.setOnCheckedChangeListener(this);
        green.setOnCheckedChangeListener(this);

        // Each swatch gets its own StateListDrawable from makeColorButton: a filled circle with a
        // ring, plus a tick when checked.
        red.setBackground(makeColorButton(bg_red));
        blue.setBackground(makeColorButton(bg_blue));
        black.setBackground(makeColorButton(Color.BLACK));
        white.setBackground(makeColorButton(Color.WHITE));
        pink.setBackground(makeColorButton(bg_pink));
        purple.setBackground(makeColorButton(bg_purple));
        green.setBackground(makeColorButton(bg_green));
        yellow.setBackground(makeColorButton(bg_yellow));

        // One client serves every Wearable data put in this screen; it is connected here and
        // disconnected in onDestroy, and the connection callbacks below do nothing.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();


        TextView chooseColorTextView = (TextView) findViewById(R.id.choose_color_tv);
        chooseColorTextView.setTypeface(montserratRegular);

        TextView customColorTextView = (TextView) findViewById(R.id.custom_color_tv);
        customColorTextView.setTypeface(montserratRegular);

        TextView backgroundColorTextView = (TextView) findViewById(R.id.custom_background_color_label);
        backgroundColorTextView.setTypeface(montserratRegular);

        TextView foregroundColorTextView = (TextView) findViewById(R.id.custom_foreground_color_label);
        foregroundColorTextView.setTypeface(montserratRegular);

        TextView needleColorTextView = (TextView) findViewById(R.id.custom_needle_color_label);
        needleColorTextView.setTypeface(montserratRegular);

        backgroundButton = (ImageView) findViewById(R.id.background_color_button);
        foregroundButton = (ImageView) findViewById(R.id.foreground_color_button);
        needleButton = (ImageView) findViewById(R.id.needle_color_button);

        backgroundColorSelector = findViewById(R.id.background_color_selector);
        foregroundColorSelector = findViewById(R.id.foreground_color_selector);
        needleColorSelector = findViewById(R.id.needle_color_selector);

        // All three selectors share one listener, which tells them apart by view id.
        backgroundColorSelector.setOnClickListener(customColorClickListener);
        foregroundColorSelector.setOnClickListener(customColorClickListener);
        needleColorSelector.setOnClickListener(customColorClickListener);

        // Checking the stored theme's button fires onCheckedChanged while loadComplete is still
        // false. That call applies the preset's own colors through setWatchColors, which
        // overwrites the color fields loaded above, and commits KEY_THEME again. THEME_NONE falls
        // to default, so hand-picked colors survive.
        switch (theme) {
            case THEME_BLACK:
                black.setChecked(true);
                radioGroup2.clearCheck();
                break;

            case THEME_WHITE:
                white.setChecked(true);
                radioGroup2.clearCheck();
                break;

            case THEME_YELLOW:
                yellow.setChecked(true);
                radioGroup2.clearCheck();
                break;

            case THEME_RED:
                red.setChecked(true);
                radioGroup2.clearCheck();
                break;

            case THEME_BLUE:
                blue.setChecked(true);
                radioGroup1.clearCheck();
                break;

            case THEME_PURPLE:
                purple.setChecked(true);
                radioGroup1.clearCheck();
                break;

            case THEME_PINK:
                pink.setChecked(true);
                radioGroup1.clearCheck();
                break;

            case THEME_GREEN:
                green.setChecked(true);
                radioGroup1.clearCheck();
                break;

            default:
                break;
        }

        // Shows the current colors in the preview and the custom color buttons and sends them to
        // the watch. After a preset was restored above these are that preset's colors; otherwise
        // they are the stored ones.
        setWatchColors(backgroundColor, accentColor, foregroundColor);
        // Half-hour mode goes to the preview directly because halfHourSwitch's listener was not
        // attached when its value was restored.
        watchView.setHalfHourStop(halfHourIncrements);

        TextView rateTextView = (TextView) findViewById(R.id.rate_tv);
        rateTextView.setTypeface(montserratRegular);

        socialPromoButton = (TextView) findViewById(R.id.social_promo_button);
        socialPromoTextView = (TextView) findViewById(R.id.social_promo_text);
        socialPromoContainer = findViewById(R.id.social_promo_container);
        socialPromoReadmore = (TextView) findViewById(R.id.social_promo_readmore_button);
        // The read-more, action button, avatar and close button all share socialClick, which tells
        // them apart by view id.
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

        // Set only after every restoring setChecked above; the promo query then starts and its
        // results arrive later on promoCardValueEventListener.
        loadComplete = true;
        loadFirebase();
    }

    /**
     * getPackageInfo throws when the package is not installed; every exception is read as not
     * installed.
     */
    private boolean isAppInstalled(String packageName) {

        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts the two promo pieces: the avatar image reaching onResourceReady and the card text
     * being found. The cards are laid out only when the count reaches exactly 2; if the image
     * never loads or no card has text, the count stays below 2 and setSocialPromoCards never runs.
     */
    private void firebaseOnLoadedItem() {
        itemsLoaded++;
        if(itemsLoaded == 2)
            setSocialPromoCards();
    }

    /**
     * Three layouts. With short text it is shown, READ MORE appears only when a different full
     * text exists, and in that case the action button stays hidden until expanded. With only full
     * text it is shown and the button appears if both its label and action exist. With neither,
     * the promo container is hidden.
     */
    private void setSocialPromoCards() {

        if(socialPromoTextShort != null) {
            socialPromoTextView.setText(socialPromoTextShort);
            if(socialPromoTextFull == null) {
                socialPromoReadmore.setVisibility(View.GONE);
                socialTextCollapsed = false;
            } else {
                socialPromoReadmore.setVisibility(View.VISIBLE);
                socialPromoReadmore.setText("READ MORE");
                socialPromoReadmore.setTextColor(getResources().getColor(R.color.button_color));
                socialTextCollapsed = true;
            }

            socialPromoButton.setVisibility(View.GONE);
            // The button needs both a label and an action; when a full text waits behind READ
            // MORE, socialClick shows the button on expand instead.
            if(socialPromoButtonText != null && socialPromoButtonAction != null) {
                socialPromoButton.setText(socialPromoButtonText);
                if(socialPromoTextFull == null)
                    socialPromoButton.setVisibility(View.VISIBLE);
            }

            socialAvatarContainer.setVisibility(View.VISIBLE);

            // Moves the close button and avatar to their offset resting positions, the same spots
            // the close animation uses, so the avatar click can animate them in to 0.
            socialCloseButton.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate));
            avatarImageView.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate));
            socialAvatarBadge.setVisibility(View.VISIBLE);

            // Opens the card automatically unless its button was already used: the socialCardName
            // flag defaults to true and is set false after the action link opens. The click goes
            // through socialClick, which only acts if the container is not already visible.
            if(socialCardName == null || sharedPreferences.getBoolean(socialCardName, true))
                avatarImageView.performClick();

        } else  if(socialPromoTextFull != null) {
            socialPromoTextView.setText(socialPromoTextFull);
            socialPromoReadmore.setVisibility(View.GONE);
            socialTextCollapsed = false;

            socialPromoButton.setVisibility(View.GONE);
            if(socialPromoButtonText != null && socialPromoButtonAction != null) {
                socialPromoButton.setText(socialPromoButtonText);
                socialPromoButton.setVisibility(View.VISIBLE);
            }

            socialAvatarContainer.setVisibility(View.VISIBLE);

            socialCloseButton.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate));
            avatarImageView.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate));


            // Here the card is not opened; the badge only signals that its button has not been
            // used yet.
            if(socialCardName != null && !sharedPreferences.getBoolean(socialCardName, true)) {
                socialAvatarBadge.setVisibility(View.GONE);
            } else {
                socialAvatarBadge.setVisibility(View.VISIBLE);
            }
        }else {
                socialPromoContainer.setVisibility(View.GONE);
                socialAvatarContainer.setVisibility(View.VISIBLE);
            }
    }

    Query firebaseQuery;
    int itemsLoaded = 0;

    private void loadFirebase() {

        // Reads promoCards/rotogears once, with children ordered by their "order" value, so the
        // listener's loop meets the cards in that order.
        firebaseQuery = FirebaseDatabase.getInstance().getReference("promoCards").child("rotogears").orderByChild("order");
        firebaseQuery.addListenerForSingleValueEvent(promoCardValueEventListener);
    }

    /**
     * Walks the children: the "avatar" child holds a storage URL loaded into avatarImageView
     * through Glide, and every other child is a candidate card. The first card whose checkForApp
     * package is installed, or that has no such field, fills the promo fields and ends the loop
     * with break, so later children, an avatar entry among them, are not read.
     */
    ValueEventListener promoCardValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            for(DataSnapshot data : dataSnapshot.getChildren()) {
                if(data.getKey().equalsIgnoreCase("avatar")) {
                    try {
                        Log.d("AVATAR", data.getValue().toString());
                        // getReferenceFromUrl throws for a value that is not a storage URL; the
                        // catch keeps that from stopping the loop.
                        StorageReference ref = FirebaseStorage.getInstance().getReferenceFromUrl(data.getValue().toString());
                        Glide.with(context).using(new FirebaseImageLoader()).load(ref).listener(new RequestListener<StorageReference, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                firebaseOnLoadedItem();
                                return false;
                            }
                        }).into(avatarImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("firebase", "" + data.toString());

                    boolean cond = true;

                    // A card with checkForApp is used only when that package is installed;
                    // otherwise the loop moves on to the next child.
                    if(data.child("checkForApp").exists()) {

                        String uri = data.child("checkForApp").getValue().toString();
                        Log.d("firebase", "URI=" + uri);

                        cond = isAppInstalled(uri);
                        Log.d("firebase", "condition=" + cond);
                    }
                    if(cond) {
                        if(data.child("text_short").exists())
                            socialPromoTextShort = data.child("text_short").getValue().toString();
                        else
                            socialPromoTextShort = null;

                        if(data.child("text_full").exists()) {
                            socialPromoTextFull = data.child("text_full").getValue().toString();
                            // A full text that matches the short one after trimming, ignoring
                            // case, is dropped so READ MORE never reveals the same words. Example:
                            // short "Follow us" and full " follow us " leave socialPromoTextFull
                            // null.
                            if(socialPromoTextShort != null && socialPromoTextFull.trim().equalsIgnoreCase(socialPromoTextShort.trim()))
                                socialPromoTextFull = null;
                        } else
                            socialPromoTextFull = null;

                        if(data.child("buttonText").exists())
                            socialPromoButtonText = data.child("buttonText").getValue().toString();
                        else
                            socialPromoButtonText = null;

                        if(data.child("buttonAction").exists()) {
                            socialPromoButtonAction = data.child("buttonAction").getValue().toString();

                            // buttonTarget is only read when buttonAction exists; if it is
                            // missing, socialPromoButtonTarget keeps whatever value it had, null
                            // at first.
                            if(data.child("buttonTarget").exists())
                                socialPromoButtonTarget = data.child("buttonTarget").getValue().toString();

                        } else
                            socialPromoButtonAction = null;

                        // Preference key for this card, e.g. child key "card1" gives
                        // "SOCIAL_card1"; a true value, the default, means its button has not been
                        // used.
                        socialCardName = "SOCIAL_"+data.getKey();

                        break;
                    }
                }
            }

            // The text half of the count is added only when at least one text was found; the
            // listener is then removed from the query.
            if(socialPromoTextShort != null || socialPromoTextFull != null)
                firebaseOnLoadedItem();

            firebaseQuery.removeEventListener(this);
        }

        // A cancelled read changes nothing, so the promo cards are never laid out.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };
    /**
     * Handles the promo action button, READ MORE/HIDE, the close button and the avatar, told apart
     * by view id.
     */
    View.OnClickListener socialClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.social_promo_button:
                        if(socialPromoButtonAction != null) {
                            try {

                                try {
                                    // With a target package the link is first opened inside that
                                    // package; if startActivity throws, for example when that
                                    // package cannot handle the link, it is opened again without a
                                    // package. Only the package-bound path and the no-target path
                                    // set the card's flag to false; the fallback leaves the flag,
                                    // and so the badge, as they were.
                                    if(socialPromoButtonTarget != null) {
                                        Intent intent = null;
                                        try {
                                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                            intent.setPackage(socialPromoButtonTarget);
                                            startActivity(intent);
                                            if(socialCardName != null) {
                                                editor.putBoolean(socialCardName, false);
                                                editor.apply();
                                            }
                                        } catch (Exception e) {
                                            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                            startActivity(fallbackIntent);
                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                        startActivity (intent);
                                        if(socialCardName != null) {
                                            editor.putBoolean(socialCardName, false);
                                            editor.apply();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch(Exception e) {
                                e.printStackTrace();
                            }


                        }
                        break;

                case R.id.social_promo_readmore_button:
                        // Toggles between short and full text. Expanding shows the action button
                        // when it has both label and action; collapsing always hides it, matching
                        // setSocialPromoCards, where the button is shown up front only when there
                        // is no full text.
                        if(socialTextCollapsed){
                            socialPromoTextView.setText(socialPromoTextFull);
                            if(socialPromoButtonText != null && socialPromoButtonAction != null)
                                socialPromoButton.setVisibility(View.VISIBLE);
                            else
                                socialPromoButton.setVisibility(View.GONE);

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

                case R.id.social_promo_close:
                    // Animates the close button and avatar back to their offset positions while
                    // the container is hidden at once, not after the animation. The end listener
                    // re-shows the badge only if the card's flag is still true.
                    if(socialPromoContainer.getVisibility() == View.VISIBLE){
                        socialCloseButton.animate().translationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate)).setInterpolator(new DecelerateInterpolator()).start();
                        avatarImageView.animate().translationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate)).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(sharedPreferences.getBoolean(socialCardName, true))
                                    socialAvatarBadge.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();

                        socialPromoContainer.setVisibility(View.GONE);

                    }
                    break;

                case R.id.social_promo_avatar_image:
                    // Opening slides both views back to translation 0 and clears the avatar's
                    // animation listener, so a listener left from a close does not run at the end
                    // of this animation and bring the badge back.
                    if(socialPromoContainer.getVisibility() != View.VISIBLE) {
                        socialCloseButton.animate().translationX(0).setInterpolator(new AnticipateOvershootInterpolator()).start();
                        avatarImageView.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).setListener(null).start();

                        socialPromoContainer.setVisibility(View.VISIBLE);
                        socialAvatarBadge.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Track: solid black when checked, black at alpha 50 of 255 (about 20%) when unchecked. The
     * corner radius is 25 scaled pixels, e.g. 50px at scaledDensity 2.
     */
    private StateListDrawable getSwitchTrack() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#000000"));
        gradientDrawable.setCornerRadius(25 * getResources().getDisplayMetrics().scaledDensity);

        GradientDrawable gradientDrawableUnchecked = new GradientDrawable();
        gradientDrawableUnchecked.setColor(Color.BLACK);
        gradientDrawableUnchecked.setAlpha(50);
        gradientDrawableUnchecked.setCornerRadius(25 * getResources().getDisplayMetrics().scaledDensity);

        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, gradientDrawableUnchecked);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, gradientDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, gradientDrawable);

        return stateListDrawable;
    }

    /**
     * Thumb: white rounded rectangle with a 60x60px intrinsic size in raw pixels, not scaled by
     * density, and a corner radius of 15 scaled pixels. Stroke color 0 is fully transparent, so
     * the 20px stroke itself draws nothing visible.
     */
    private Drawable getSwitchThumb() {
        GradientDrawable d = new GradientDrawable();

        d.setColor(Color.WHITE);
        d.setCornerRadius(15 * getResources().getDisplayMetrics().scaledDensity);
        d.setSize(60, 60);
        d.setStroke(20, 0);

        return d;
    }

    /**
     * Builds a swatch drawable for the given color: a filled circle with a light gray ring, plus a
     * tick icon in the middle when checked. The tick stays white on dark colors and is turned
     * black on light ones.
     */
    private Drawable makeColorButton(final int color) {
        final Paint strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#E5E5E5"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpInPx(5.0f));
        strokePaint.setAntiAlias(true);

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        fillPaint.setAntiAlias(true);

        // At density 2, radius is 40px. The 5dp stroke (10px) is centered on the edge and reaches
        // 45px from the center, so the view needs about 90px to show the ring uncut.
        final float radius = dpInPx(20.0f);

        final Paint tickPaint = new Paint();
        // LightingColorFilter(BLACK, BLACK) multiplies each RGB channel by 0 and adds 0, so the
        // white tick turns black while its alpha edges stay. bg_red (247,44,37) has a weighted sum
        // of about 104 of 255 and darkness about 0.59, so its tick stays white.
        if (!isColorDark(color))
            tickPaint.setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
        tickPaint.setAntiAlias(true);

        // setAlpha and setColorFilter are ignored, so alpha or tint set through the drawable has
        // no effect, and the shape is drawn centred in the canvas rather than in getBounds().
        Drawable uncheckedDrawable = new Drawable() {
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

            @Override
            public void draw(Canvas canvas) {
                // The centre comes from the canvas size with integer division first: a 91px canvas
                // gives cx 45.
                float cx = canvas.getWidth() / 2;
                float cy = canvas.getHeight() / 2;

                canvas.drawOval(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), fillPaint);
                canvas.drawOval(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), strokePaint);
            }
        };

        Drawable checkedDrawable = new Drawable() {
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

            @Override
            public void draw(Canvas canvas) {
                float cx = canvas.getWidth() / 2;
                float cy = canvas.getHeight() / 2;

                canvas.drawOval(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), fillPaint);
                canvas.drawOval(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), strokePaint);

                // Decodes and scales the tick bitmap on every draw call; the scaled copy is 70% of
                // its size at the canvas density and is centred by subtracting half its scaled
                // width and height.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tick_white);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getScaledWidth(canvas) * 0.7), (int) (bitmap.getScaledHeight(canvas) * 0.7), true);
                canvas.drawBitmap(bitmap, cx - bitmap.getScaledWidth(canvas) / 2, cy - bitmap.getScaledHeight(canvas) / 2, tickPaint);
            }
        };

        StateListDrawable listDrawable = new StateListDrawable();
        // The first matching state wins, so checked must come before enabled. A checked button
        // gets checkedDrawable with the tick and an enabled unchecked one gets uncheckedDrawable.
        // A disabled unchecked button draws nothing.
        listDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_enabled}, uncheckedDrawable);

        return listDrawable;
    }

    /**
     * Truncates toward zero: 5dp is 10px at density 2 and 7px (from 7.5) at density 1.5.
     */
    private int dpInPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private boolean isColorDark(int color) {
        // Worked example: white (255,255,255) gives 1 - 1 = 0, so it is light. bg_yellow
        // (255,183,21) gives 1 - 186.0/255 ≈ 0.27, so it is light too. Among the preset swatches
        // white, yellow and green come out light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // The 0.5 cut-off means a weighted sum below 127.5 counts as dark. Green (110,209,90) sums
        // to about 165.8, darkness 0.35, so light; purple (49,24,71) sums to about 36.8, darkness
        // about 0.86, so dark.
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * Receives the preset swatches. themeString is cleared first, so an unchecked event, fired
     * when clearCheck or a new pick unchecks a button, leaves it null. For a checked button it
     * applies the preset's background, accent and foreground, clears the other radio group so only
     * one swatch is checked across both, and stores the theme id.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        themeString = null;

        if(checked) {
            switch (view.getId()) {
                case R.id.button_black:
                    setWatchColors(Color.BLACK, index_red, Color.WHITE);
                    radioGroup2.clearCheck();
                    theme = THEME_BLACK;
                    themeString = "Black";
                    break;

                case R.id.button_white:
                    setWatchColors(Color.WHITE, index_red, Color.BLACK);
                    radioGroup2.clearCheck();
                    theme = THEME_WHITE;
                    themeString = "White";
                    break;

                case R.id.button_yellow:
                    setWatchColors(bg_yellow, index_red, Color.BLACK);
                    radioGroup2.clearCheck();
                    theme = THEME_YELLOW;
                    themeString = "Yellow";
                    break;

                case R.id.button_red:
                    setWatchColors(bg_red, Color.BLACK, Color.WHITE);
                    radioGroup2.clearCheck();
                    theme = THEME_RED;
                    themeString = "Red";
                    break;

                case R.id.button_blue:
                    setWatchColors(bg_blue, index_for_blue, Color.WHITE);
                    radioGroup1.clearCheck();
                    theme = THEME_BLUE;
                    themeString = "Blue";
                    break;

                case R.id.button_purple:
                    setWatchColors(bg_purple, index_red, Color.WHITE);
                    radioGroup1.clearCheck();
                    theme = THEME_PURPLE;
                    themeString = "Purple";
                    break;

                case R.id.button_pink:
                    setWatchColors(bg_pink, index_for_pink, Color.WHITE);
                    radioGroup1.clearCheck();
                    theme = THEME_PINK;
                    themeString = "Pink";
                    break;

                case R.id.button_green:
                    setWatchColors(bg_green, index_for_green, Color.WHITE);
                    radioGroup1.clearCheck();
                    theme = THEME_GREEN;
                    themeString = "Green";
                    break;

                default:
                    break;
            }
            // commit() writes synchronously, unlike the apply() calls elsewhere; it runs for every
            // checked event, including the one replayed from onCreate.
            editor.putInt(KEY_THEME, theme);
            editor.commit();

            // During onCreate's restore the label is dropped again, so only a pick made after
            // loading leaves themeString set.
            if(!loadComplete)   themeString = null;
        }
    }

    /**
     * Parameter order is background, accent, foreground. Updates the preview, the three custom
     * color buttons and the fields, then sends the three colors to the watch and saves them. While
     * googleApiClient is null it does nothing at all, not even the preview.
     */
    public void setWatchColors(final int backgroundColor, final int accentColor, final int foregroundColor) {
        if (googleApiClient == null) return;

        // The foreground color drives both the preview's text and its foreground drawing.
        watchView.setBackgroundColor(backgroundColor);
        watchView.setTextColor(foregroundColor);
        watchView.setFgColor(foregroundColor);
        watchView.setDotColor(accentColor);
        backgroundButton.setImageDrawable(makeColorButton(backgroundColor));
        foregroundButton.setImageDrawable(makeColorButton(foregroundColor));
        needleButton.setImageDrawable(makeColorButton(accentColor));

        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.accentColor = accentColor;

        // Each put to "/CONFIG" carries only the keys set in that request plus SELECTED_WATCHFACE;
        // the switch handlers and onResume send their own settings under the same path.
        final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
        DataMap configToSend = putDataMapRequest.getDataMap();

        configToSend.putString("SELECTED_WATCHFACE", "ROTO_GEARS");
        configToSend.putInt(KEY_BG_COLOR, backgroundColor);
        configToSend.putInt(KEY_DOT_COLOR, accentColor);
        configToSend.putInt(KEY_FG_COLOR, foregroundColor);

        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());

        editor.putInt(KEY_BG_COLOR, backgroundColor);
        editor.putInt(KEY_DOT_COLOR, accentColor);
        editor.putInt(KEY_FG_COLOR, foregroundColor);
        editor.apply();
    }

    /**
     * Loads the picker with the current color as both old and new centre, so the comparison circle
     * starts unchanged, then opens the dialog only if one of the three selectors was clicked.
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
                    customColorItem = PICKER_NEEDLE;
                    picker.setOldCenterColor(accentColor);
                    picker.setNewCenterColor(accentColor);
                    picker.setColor(accentColor);
                    break;

                default:
                    break;
            }

            if (customColorItem > 0) {
                colorPickerDialog.show();
            }
        }
    };

    /**
     * The same 3 is passed to PurchaseHelper.isPurchased in onResume to decide the lock state.
     */
    public void startPurchase(View view){
        PurchaseHelper.showPurchaseOptions(RotoGearsConfig.this, 3);
    }

    /**
     * Locked shows the lock button and each card's lock layer, dims cards to alpha 0.6 and uses
     * the locked top margin for cards 2 to 4; unlocked reverses all of these. Card 1 keeps its
     * margin.
     */
    public void setLockedLayout(boolean shouldBeLocked){
        int layoutVisibility = shouldBeLocked ? View.VISIBLE : View.GONE;
        lockButton.setVisibility(layoutVisibility);

        int topMargin = (int) getResources().getDimension(shouldBeLocked ? R.dimen.card_margin_top_locked : R.dimen.card_margin_top);
        // One LayoutParams copied from card2's current params is shared by cards 2 to 4, so their
        // width and height follow card2 and only the top margin changes.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(card2.getLayoutParams());
        layoutParams.setMargins(0, topMargin, 0, 0);
        card2.setLayoutParams(layoutParams);
        card3.setLayoutParams(layoutParams);
        card4.setLayoutParams(layoutParams);

        float alpha = shouldBeLocked ? 0.6f : 1f;
        card1.setAlpha(alpha);
        card2.setAlpha(alpha);
        card3.setAlpha(alpha);
        card4.setAlpha(alpha);

        card1Lock.setVisibility(layoutVisibility);
        card2Lock.setVisibility(layoutVisibility);
        card3Lock.setVisibility(layoutVisibility);
        card4Lock.setVisibility(layoutVisibility);
    }

    @Override
    protected void onDestroy() {
        // Disconnects the client that onCreate connected, before the activity's own teardown.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, so a purchase completed while away updates the lock
     * state and the watch's unlock flags right away.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setLockedLayout(!PurchaseHelper.isPurchased(3));

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
        DataMap configToSend = putDataMapRequest.getDataMap();
        configToSend.putString("SELECTED_WATCHFACE", "ROTO_GEARS");
        // The watch gets both the per-face flag and the all-faces flag from PurchaseHelper.
        configToSend.putBoolean("unlock_rotogears", PurchaseHelper.isPurchased(3));
        configToSend.putBoolean("unlock_all", PurchaseHelper.isAllPurchased());

        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
    }

    /**
     * Incoming data events are not handled here.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    /**
     * Connection events do nothing; puts are issued whether or not the client has connected yet.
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

    /**
     * Handles the settings switches by view id. Each case updates the preview or dependent views,
     * saves the value with apply(), and for watch settings sends it under "/CONFIG" when the
     * client exists. The launcher icon switch is saved locally only.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.halfHourStop:
                    watchView.setHalfHourStop(isChecked);

                    editor.putBoolean(KEY_HALF_HOUR_STOP, isChecked);
                    editor.apply();

                    if(googleApiClient != null) {
                        final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                        DataMap configToSend = putDataMapRequest.getDataMap();
                        configToSend.putString("SELECTED_WATCHFACE", "ROTO_GEARS");
                        configToSend.putBoolean(KEY_HALF_HOUR_STOP, isChecked);

                        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                    }

                    break;

                case R.id.hours24:
                    // In onCreate this call is what applies a stored true value to the preview,
                    // since no other line there calls setHour24.
                    watchView.setHour24(isChecked);

                    hours24 = isChecked;
                    editor.putBoolean(KEY_24, hours24);
                    editor.apply();

                    if(googleApiClient != null) {
                        final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                        DataMap configToSend = putDataMapRequest.getDataMap();
                        configToSend.putString("SELECTED_WATCHFACE", "ROTO_GEARS");
                        configToSend.putBoolean(KEY_24, isChecked);

                        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                    }

                    break;

                case R.id.switchAmbientColor:
                    // Ambient color mode has no preview effect; the switch only shows or hides its
                    // warning note.
                    ambientColorWarningContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                    editor.putBoolean(KEY_AMBIENT_COLOR, isChecked);
                    editor.apply();

                    if(googleApiClient != null) {
                        final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                        DataMap configToSend = putDataMapRequest.getDataMap();
                        configToSend.putString("SELECTED_WATCHFACE", "ROTO_GEARS");
                        configToSend.putBoolean(KEY_AMBIENT_COLOR, isChecked);

                        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                    }

                    break;

                case R.id.switchHideLauncherIcon:

                    // The icon change happens first, then the flag is saved under
                    // "LAUNCHER_ICON_HIDDEN", which onCreate reads to restore the switch.
                    setLauncherIconHidden(isChecked);

                    launcherIconHidden = isChecked;
                    editor.putBoolean("LAUNCHER_ICON_HIDDEN", launcherIconHidden);
                    editor.apply();

                    hideLauncherIconNoteContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                    break;

                case R.id.switchPeekCard:

                    peekCard = isChecked;
                    // Hiding peek cards also hides the ambient peek card option, but its stored
                    // value is left as it is.
                    ambientPeekCardSwitchContainer.setVisibility(peekCard ? View.VISIBLE : View.GONE);

                    editor.putBoolean(KEY_PEEK_CARD, peekCard);
                    editor.apply();

                    if(googleApiClient != null) {
                        final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                        DataMap configToSend = putDataMapRequest.getDataMap();
                        putDataMapRequest.getDataMap().putString("SELECTED_WATCHFACE", "ROTO_GEARS");
                        configToSend.putBoolean(KEY_PEEK_CARD, isChecked);

                        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                    }

                    break;

                case R.id.switchPeekCardAmbient:
                    // Saved and sent like the other settings; it stays independent of peekCard in
                    // storage even though its container hides with it.
                    peekCardAmbient = isChecked;
                    editor.putBoolean(KEY_PEEK_CARD_AMBIENT, peekCardAmbient);
                    editor.apply();

                    if(googleApiClient != null) {
                        final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                        DataMap configToSend = putDataMapRequest.getDataMap();
                        putDataMapRequest.getDataMap().putString("SELECTED_WATCHFACE", "ROTO_GEARS");
                        configToSend.putBoolean(KEY_PEEK_CARD_AMBIENT, isChecked);

                        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Delegates to MainActivity's static helper with this activity as the context.
     */
    private void setLauncherIconHidden(boolean hidden){
        MainActivity.setLauncherIconHidden(this, hidden);
    }


}
