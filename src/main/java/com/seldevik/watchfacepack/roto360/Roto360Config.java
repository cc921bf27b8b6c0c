/*
 * Phone-side settings screen for the Roto360 watch face: it restores colors and switch states from
 * the private "ROTO_360_PREFS" file, previews them on a Roto360View, and sends every change to the
 * watch as a "/CONFIG" Wearable data item tagged with SELECTED_WATCHFACE "ROTO_360". Preset theme
 * radio buttons and a color-picker dialog for background, foreground and needle colors both go
 * through setWatchColors, which stores, previews and sends colors in one place. onResume dims or
 * unlocks the cards by purchase state and sends the unlock flags. A one-time Firebase Realtime
 * Database read picks one promo card, and the card is shown only after both its text and an avatar
 * image from Firebase Storage have arrived. googleApiClient must exist before any color change,
 * because setWatchColors does nothing while it is null.
 */
package com.seldevik.watchfacepack.roto360;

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
 * Serves as its own listener for the theme radio buttons and registers itself for Google API
 * connection callbacks; the switches use the separate switchCheckedChangeListener field.
 */
public class Roto360Config extends Activity
        implements CompoundButton.OnCheckedChangeListener, DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built and connected in onCreate before the theme buttons are restored, so that the
     * setChecked calls reach setWatchColors instead of hitting its null guard.
     */
    private GoogleApiClient googleApiClient;
    String socialCardName;
    Context context;
    ViewGroup controlsContainer;
    Roto360View watchView;
    RadioGroup radioGroup1;
    RadioGroup radioGroup2;
    Switch hour24Switch;
    Switch peekCardSwitch;
    Typeface montserratBold;
    TextView title;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    Switch ambientPeekCardSwitch;
    View ambientPeekCardSwitchContainer;
    /**
     * Preference keys, also used as key names in the "/CONFIG" data map sent to the watch, so the
     * two sides must agree on them.
     */
    final String KEY_BACKGROUND = "BACKGROUND_COLOR";
    final String KEY_TEXT = "TEXT_COLOR";
    final String KEY_FOREGROUND = "FOREGROUND_COLOR";
    final String KEY_ACCENT = "ACCENT_COLOR";
    final String KEY_24 = "HOUR_24";
    final String KEY_SHAPE = "SHAPE";
    final String KEY_THEME = "THEME";
    final String KEY_PEEK_CARD = "PEEK_CARD";
    final String KEY_PEEK_CARD_AMBIENT = "PEEK_CARD_AMBIENT";
    final String KEY_AMBIENT_COLOR = "AMBIENT_COLOR";
    /**
     * Persisted under KEY_THEME; THEME_NONE marks a custom color set made with the picker, and the
     * others match one preset radio button each.
     */
    final int THEME_NONE = -1;
    final int THEME_BLACK = 0;
    final int THEME_WHITE = 1;
    final int THEME_ORANGE = 2;
    final int THEME_BLUE = 3;
    final int THEME_LIGHT_GREEN = 4;
    final int THEME_PINK = 5;
    final int THEME_TURQUOISE = 6;
    final int THEME_RED = 7;
    final String WATCH_SHAPE_CIRCLE = "WATCH_SHAPE_CIRCLE";

    /**
     * Background colors of the preset themes; each is both the swatch color of its radio button
     * and the background sent when that button is checked.
     */
    final int bg_black = Color.parseColor("#0D0D0D");
    final int bg_white = Color.WHITE;
    final int bg_blue = Color.parseColor("#186DED");
    final int bg_orange = Color.parseColor("#FF5534");
    final int bg_green = Color.parseColor("#48DC6C");
    final int bg_pink = Color.parseColor("#FF2D55");
    final int bg_turquoise = Color.parseColor("#00D8AE");
    final int bg_red = Color.parseColor("#C1272D");


    /**
     * Needle color of the black and white presets, and the default accent when no accent has been
     * saved for those themes.
     */
    final int accent_red = Color.parseColor("#C1272D");


    /**
     * Stays false while onCreate restores the saved theme, so that onCheckedChanged can tell a
     * restore apart from a user pick.
     */
    boolean loadComplete;
    /**
     * Name of the chosen preset, or null after a custom color, a restore or an uncheck.
     */
    String themeString;
    View lockButton;
    View card1;
    View card2;
    View card3;
    View card1Lock;
    View card2Lock;
    View card3Lock;
    Switch hideLauncherIconSwitch;
    ViewGroup hideLauncherIconNoteContainer;
    TextView hideLauncherIconNote;
    boolean launcherIconHidden;
    Switch ambientColorModeSwitch;
    boolean ambientColorMode;
    TextView ambientColorWarningNote;
    View ambientColorWarningContainer;
    ColorPicker picker;
    Dialog colorPickerDialog;
    SaturationBar saturationBar;
    ValueBar valueBar;
    Button colorCancel;
    Button colorSave;
    View backgroundColorSelector;
    View foregroundColorSelector;
    View needleColorSelector;
    ImageView needleButton;
    ImageView backgroundButton;
    ImageView foregroundButton;
    /**
     * Values for customColorItem; 0 means no picker target, and the click listener opens the
     * dialog only when the value is above zero.
     */
    final int PICKER_BACKGROUND = 1;
    final int PICKER_FOREGROUND = 2;
    final int PICKER_ACCENT = 3;
    /**
     * Set by customColorClickListener just before the dialog opens and read by the Save button to
     * decide which color the picked value replaces; reset to 0 after each save.
     */
    int customColorItem;

     boolean peekCard;
     boolean peekCardAmbient;
     Animation fadeIn;
     Animation fadeOut;
     int accentColor;
     int theme;
     int backgroundColor;
     int foregroundColor;
     int shape;
     boolean hours24;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order below matters: preferences are read before the switches are set, the API
        // client is built before the themes are restored, and loadComplete is set only after the
        // restore.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_roto360);
        context = this;
        title = (TextView) findViewById(R.id.header_title);
        scrollView = findViewById(R.id.scroll_view);
        backbutton = findViewById(R.id.back_button);

        // Shared fade-in for the header, scroll view and back button in onStart; fillBefore keeps
        // them transparent during the 500 ms start offset, and fillAfter keeps them opaque once
        // the 1000 ms fade ends.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(500);
        fadeIn.setDuration(1000);
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(true);


        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        // A single editor is kept and reused; each change calls apply(), which writes
        // asynchronously.
        sharedPreferences = context.getSharedPreferences("ROTO_360_PREFS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        theme = sharedPreferences.getInt(KEY_THEME, THEME_BLACK);
        backgroundColor = sharedPreferences.getInt(KEY_BACKGROUND, Color.parseColor("#0D0D0D"));
        foregroundColor = sharedPreferences.getInt(KEY_FOREGROUND, Color.WHITE);
        // The default accent follows the saved theme: red for black or white, white for the
        // colored presets, which matches the accents those presets pass to setWatchColors.
        accentColor = sharedPreferences.getInt(KEY_ACCENT, theme == THEME_BLACK || theme == THEME_WHITE ? accent_red : Color.WHITE);

        // A saved pure black and white pair is counted as the black theme even if another theme
        // value was stored.
        if (backgroundColor == Color.BLACK && foregroundColor == Color.WHITE) {
            theme = THEME_BLACK;
        }
        montserratBold = Typeface.createFromAsset(context.getAssets(), "montserrat_bold.ttf");
        montserratRegular = Typeface.createFromAsset(context.getAssets(), "montserrat_regular.ttf");
        title.setTypeface(montserratBold);
        RadioButton blackButton = (RadioButton) findViewById(R.id.button_black);
        RadioButton whiteButton = (RadioButton) findViewById(R.id.button_white);
        RadioButton orangeButton = (RadioButton) findViewById(R.id.button_orange);
        RadioButton blueButton = (RadioButton) findViewById(R.id.button_blue);
        RadioButton greenButton = (RadioButton) findViewById(R.id.button_green);
        RadioButton pinkButton = (RadioButton) findViewById(R.id.button_pink);
        RadioButton turquoiseButton = (RadioButton) findViewById(R.id.button_turquoise);
        RadioButton redButton = (RadioButton) findViewById(R.id.button_red);

        watchView = (Roto360View) findViewById(R.id.roto360view);
        radioGroup1 = (RadioGroup) findViewById(R.id.group_1);
        radioGroup2 = (RadioGroup) findViewById(R.id.group_2);
        controlsContainer = (ViewGroup) findViewById(R.id.controls_container);
        hour24Switch = (Switch) findViewById(R.id.hours24);
        ambientPeekCardSwitch = (Switch) findViewById(R.id.switchPeekCardAmbient);
        peekCardSwitch = (Switch) findViewById(R.id.switchPeekCard);
        card1 = findViewById(R.id.card_1);
        card2 = findViewById(R.id.card_2);
        card3 = findViewById(R.id.card_3);
        card1Lock = findViewById(R.id.card_1_lock_layer);
        card2Lock = findViewById(R.id.card_2_lock_layer);
        card3Lock = findViewById(R.id.card_3_lock_layer);
        lockButton = findViewById(R.id.lock_button);

        hideLauncherIconSwitch = (Switch) findViewById(R.id.switchHideLauncherIcon);
        hideLauncherIconNoteContainer = (ViewGroup) findViewById(R.id.switchHideLauncherIconContainter);
        hideLauncherIconNote = (TextView) findViewById(R.id.HideLauncherIconNote);

        // Read before the switch is set up, so the switch starts in the saved state.
        launcherIconHidden = sharedPreferences.getBoolean("LAUNCHER_ICON_HIDDEN", false);

        ambientColorMode = sharedPreferences.getBoolean(KEY_AMBIENT_COLOR, false);
        ambientColorModeSwitch = (Switch) findViewById(R.id.switchAmbientColor);
        ambientColorWarningContainer = findViewById(R.id.ambientColorWarningContainer);
        ambientColorWarningNote = (TextView) findViewById(R.id.tvAmbientColorWarning);

        // Custom thumb and track drawables are applied only on API 21 and later; older versions
        // keep the platform look.
        if (Build.VERSION.SDK_INT >= 21) {
            hour24Switch.setThumbDrawable(getSwitchThumb());
            hour24Switch.setTrackDrawable(getSwitchTrack());
            hideLauncherIconSwitch.setThumbDrawable(getSwitchThumb());
            hideLauncherIconSwitch.setTrackDrawable(getSwitchTrack());
            peekCardSwitch.setThumbDrawable(getSwitchThumb());
            peekCardSwitch.setTrackDrawable(getSwitchTrack());
        }
        hideLauncherIconSwitch.setTypeface(montserratRegular);
        hideLauncherIconNote.setTypeface(montserratRegular);
        // Checked before its listener is attached, so restoring the state does not call
        // MainActivity.setLauncherIconHidden again.
        hideLauncherIconSwitch.setChecked(launcherIconHidden);
        hideLauncherIconSwitch.setOnCheckedChangeListener(switchCheckedChangeListener);
        hour24Switch.setTypeface(montserratRegular);

        // The listener is attached before setChecked below, so restoring a value that differs from
        // the switch's current state also saves it and sends KEY_24 to the watch.
        hour24Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                hours24 = b;
                editor.putBoolean(KEY_24, hours24);
                editor.apply();

                // Only KEY_24 and the face name go into this request, so this data item carries
                // just the hour-format flag.
                if (googleApiClient != null) {
                    PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/CONFIG");
                    DataMap config = putDataMapReq.getDataMap();
                    config.putString("SELECTED_WATCHFACE", "ROTO_360");
                    config.putBoolean(KEY_24, b);
                    PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                    Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
                }
            }
        });
        hours24 = sharedPreferences.getBoolean(KEY_24, false);
        hour24Switch.setChecked(hours24);

        peekCardSwitch.setTypeface(montserratRegular);
        peekCard = sharedPreferences.getBoolean(KEY_PEEK_CARD, true);
        // The peek card switches are set before their listeners are attached, so restoring them
        // sends nothing to the watch.
        peekCardSwitch.setChecked(peekCard);

        ambientPeekCardSwitch.setTypeface(montserratRegular);
        if (Build.VERSION.SDK_INT >= 21) {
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
        // The ambient peek card option only makes sense with peek cards on, so its row is hidden
        // while the peek card setting is off; the peek card listener keeps this in step later.
        ambientPeekCardSwitchContainer.setVisibility(peekCard ? View.VISIBLE : View.GONE);
        scrollView = findViewById(R.id.scroll_view);

        peekCardSwitch.setOnCheckedChangeListener(switchCheckedChangeListener);
        ambientPeekCardSwitch.setOnCheckedChangeListener(switchCheckedChangeListener);

        ambientColorModeSwitch.setOnCheckedChangeListener(switchCheckedChangeListener);
        // Unlike the peek card switches, this one gets its listener first, so restoring a true
        // value resends KEY_AMBIENT_COLOR to the watch.
        ambientColorModeSwitch.setChecked(ambientColorMode);
        ambientColorWarningContainer.setVisibility(ambientColorMode ? View.VISIBLE : View.GONE);


        blackButton.setOnCheckedChangeListener(this);
        whiteButton.setOnCheckedChangeListener(this);
        orangeButton.setOnCheckedChangeListener(this);
        blueButton.setOnCheckedChangeListener(this);
        greenButton.setOnCheckedChangeListener(this);
        pinkButton.setOnCheckedChangeListener(this);
        turquoiseButton.setOnCheckedChangeListener(this);
        redButton.setOnCheckedChangeListener(this);

        // Each theme button gets a swatch drawable that shows the tick only while it is checked;
        // black uses pure Color.BLACK here although the black theme sends #0D0D0D.
        redButton.setBackground(makeColorButton(bg_red));
        blueButton.setBackground(makeColorButton(bg_blue));

        blackButton.setBackground(makeColorButton(Color.BLACK));
        whiteButton.setBackground(makeColorButton(Color.WHITE));

        pinkButton.setBackground(makeColorButton(bg_pink));
        orangeButton.setBackground(makeColorButton(bg_orange));
        greenButton.setBackground(makeColorButton(bg_green));
        turquoiseButton.setBackground(makeColorButton(bg_turquoise));



        // The client is connected right away; the put calls in this class do not wait for
        // onConnected.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();

        ((TextView) findViewById(R.id.choose_color_tv)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_color_tv)).setTypeface(montserratRegular);

        ((TextView) findViewById(R.id.custom_background_color_label)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_foreground_color_label)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_needle_color_label)).setTypeface(montserratRegular);

        // These image views show the current custom colors as swatches; setWatchColors rebuilds
        // them every time a color changes.
        backgroundButton = (ImageView) findViewById(R.id.background_color_button);
        foregroundButton = (ImageView) findViewById(R.id.foreground_color_button);
        needleButton = (ImageView) findViewById(R.id.needle_color_button);

        backgroundColorSelector = findViewById(R.id.background_color_selector);
        foregroundColorSelector = findViewById(R.id.foreground_color_selector);
        needleColorSelector = findViewById(R.id.needle_color_selector);

        // All three selectors share one listener that uses the view id to choose which color the
        // picker edits.
        backgroundColorSelector.setOnClickListener(customColorClickListener);
        foregroundColorSelector.setOnClickListener(customColorClickListener);
        needleColorSelector.setOnClickListener(customColorClickListener);

        // Checking a preset button here runs onCheckedChanged, which applies that preset's colors
        // and clears the other group while loadComplete is still false; THEME_NONE checks nothing,
        // so the saved custom colors stay.
        switch (theme) {
            case THEME_NONE:
                break;
            case THEME_BLACK:
                blackButton.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_WHITE:
                whiteButton.setChecked(true);
                radioGroup2.clearCheck();
                 break;
            case THEME_ORANGE:
                orangeButton.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_BLUE:
                blueButton.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case THEME_LIGHT_GREEN:
                greenButton.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_PINK:
                pinkButton.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_TURQUOISE:
                turquoiseButton.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case THEME_RED:
                redButton.setChecked(true);
                radioGroup1.clearCheck();
                break;

        }


        // For a preset theme the color fields now hold that preset's colors, because
        // onCheckedChanged passed through setWatchColors; for THEME_NONE this sends the saved
        // custom colors to the preview and the watch.
        setWatchColors(backgroundColor, foregroundColor, accentColor);

        ((TextView) findViewById(R.id.rate_tv)).setTypeface(montserratRegular);

        // The promo card views are wired up now but stay in their layout state until
        // setSocialPromoCards runs after the Firebase data arrives.
        socialPromoButton = (TextView) findViewById(R.id.social_promo_button);
        socialPromoTextView = (TextView) findViewById(R.id.social_promo_text);
        socialPromoContainer = findViewById(R.id.social_promo_container);
        socialPromoReadmore = (TextView) findViewById(R.id.social_promo_readmore_button);
        socialPromoReadmore.setOnClickListener(socialClick);

        socialPromoButton.setTypeface(montserratRegular);
        socialPromoTextView.setTypeface(montserratRegular);
        socialPromoReadmore.setTypeface(montserratRegular);
        socialPromoButton.setOnClickListener(socialClick);


        // The avatar and close button share socialClick, which opens or closes the promo card
        // according to the id of the clicked view.
        socialAvatarBadge = findViewById(R.id.social_avatar_badge);
        socialAvatarContainer = findViewById(R.id.social_promo_avatar);
        avatarImageView = (CircleImageView) findViewById(R.id.social_promo_avatar_image);
        socialCloseButton = findViewById(R.id.social_promo_close);
        avatarImageView.setOnClickListener(socialClick);
        socialCloseButton.setOnClickListener(socialClick);


        final LinearLayout cardsContainer = (LinearLayout) findViewById(R.id.cards_container);
        LayoutTransition lt = cardsContainer.getLayoutTransition();
        // CHANGING also animates layout changes of the container's children that do not come from
        // adding or removing views.
        lt.enableTransitionType(LayoutTransition.CHANGING);

        // From here on, theme button changes keep their themeString.
        loadComplete = true;

        // Color picker dialog for the custom colors
        colorPickerDialog = new Dialog(context);
        colorPickerDialog.setTitle("Pick Color");
        colorPickerDialog.setContentView(R.layout.color_picker);
        picker = (ColorPicker) colorPickerDialog.findViewById(R.id.picker);
        saturationBar = (SaturationBar) colorPickerDialog.findViewById(R.id.saturationbar);
        valueBar = (ValueBar) colorPickerDialog.findViewById(R.id.valuebar);
        // Links the saturation and value bars to the color wheel so that all three edit one color.
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        colorCancel = (Button) colorPickerDialog.findViewById(R.id.color_cancel);
        colorSave = (Button) colorPickerDialog.findViewById(R.id.color_save);

        // Cancel leaves customColorItem set; it is overwritten the next time a selector is
        // clicked.
        colorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPickerDialog.dismiss();
            }
        });

        colorSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker's current color, which includes any saturation and value changes made
                // with the bars.
                int newColor = picker.getColor();

                // Only a changed color drops the theme to THEME_NONE; picking the same color
                // leaves the theme and all colors as they were.
                switch (customColorItem) {
                    case PICKER_BACKGROUND: {
                        if (backgroundColor != newColor) {
                            theme = THEME_NONE;
                            backgroundColor = newColor;
                            setWatchColors(backgroundColor, foregroundColor, accentColor);
                            themeString = null;
                        }
                    }break;
                    case PICKER_FOREGROUND: {
                        if (foregroundColor != newColor) {
                            theme = THEME_NONE;
                            foregroundColor = newColor;
                            setWatchColors(backgroundColor, foregroundColor, accentColor);
                            themeString = null;
                        }
                    }break;
                    // The accent field is not assigned here because setWatchColors stores the
                    // accent it receives.
                    case PICKER_ACCENT: {
                        if (accentColor != newColor) {
                            theme = THEME_NONE;
                            setWatchColors(backgroundColor, foregroundColor, newColor);
                            themeString = null;
                        }
                    }
                }

                // Saved after every save press, including one that changed nothing.
                editor.putInt(KEY_THEME, theme);
                editor.apply();
                customColorItem = 0;
                // Clearing both groups unchecks the preset button; onCheckedChanged then sees b
                // false, only nulls themeString, and does not reset the theme.
                radioGroup1.clearCheck();
                radioGroup2.clearCheck();
                colorPickerDialog.dismiss();

            }
        });

        // Started last, so the promo views above already exist when the asynchronous result comes
        // back.
        loadFirebase();
    }


    /**
     * Called from the layout; the argument 1 is the same product number that onResume checks with
     * PurchaseHelper.isPurchased.
     */
    public void startPurchase(View view) {
        PurchaseHelper.showPurchaseOptions(this, 1);
    }

    View scrollView;
    @Override
    protected void onStart() {
        super.onStart();
        // One Animation instance runs on all three views, so they fade in together.
        title.startAnimation(fadeIn);
        scrollView.startAnimation(fadeIn);
        backbutton.startAnimation(fadeIn);
    }



    /**
     * Reads the promoCards/roto360 node once, with children sorted by their "order" value, so the
     * listener sees candidate cards in that order.
     */
    private void loadFirebase() {
        firebaseQuery = FirebaseDatabase.getInstance().getReference("promoCards").child("roto360").orderByChild("order");
        firebaseQuery.addListenerForSingleValueEvent(promoCardValueEventListener);
    }

    /**
     * Any exception from getPackageInfo, such as a package that is not found, counts as not
     * installed.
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

    // The promo cards are shown once both the avatar and the card text have loaded
    private void firebaseOnLoadedItem() {
        // Called once when the avatar image is ready and once when usable card text was found; the
        // card appears only when the count reaches two, so a failed avatar load keeps it hidden.
        itemsLoaded++;
        if (itemsLoaded == 2) setSocialPromoCards();
    }

    private void setSocialPromoCards() {
        // Short text present: the card opens collapsed, with READ MORE only when a distinct full
        // text exists.
        if (socialPromoTextShort != null) {
            socialPromoTextView.setText(socialPromoTextShort);

            // Without a full text there is nothing to expand, so the read-more toggle is hidden
            // and the text counts as expanded.
            if (socialPromoTextFull == null) {
                socialPromoReadmore.setVisibility(View.GONE);
                socialTextCollapsed = false;
            } else {
                socialPromoReadmore.setVisibility(View.VISIBLE);
                socialPromoReadmore.setText("READ MORE");
                socialPromoReadmore.setTextColor(getResources().getColor(R.color.button_color));
                socialTextCollapsed = true;
            }

            // With a full text the action button stays hidden until READ MORE is pressed, because
            // socialClick shows it together with the full text.
            socialPromoButton.setVisibility(View.GONE);
            if (socialPromoButtonText != null && socialPromoButtonAction != null) {
                socialPromoButton.setText(socialPromoButtonText);

                if (socialPromoTextFull == null) {
                    socialPromoButton.setVisibility(View.VISIBLE);
                }
            }
            socialAvatarContainer.setVisibility(View.VISIBLE);
            // Both views start shifted by their dimension offsets, the closed position; clicking
            // the avatar animates them back to zero.
            socialCloseButton.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate));
            avatarImageView.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate));
            socialAvatarBadge.setVisibility(View.VISIBLE);
            // The card preference defaults to true until its action button has been used, so an
            // unused card or one without a name opens itself by simulating a tap on the avatar.
            if (socialCardName == null || sharedPreferences.getBoolean(socialCardName, true)) {
                avatarImageView.performClick();
            }
        } else if (socialPromoTextFull != null) {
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
            // Here the card stays closed and the badge alone marks a card whose button has not
            // been used.
            if (socialCardName == null || sharedPreferences.getBoolean(socialCardName, true)) {
                socialAvatarBadge.setVisibility(View.VISIBLE);
            } else {
                socialAvatarBadge.setVisibility(View.GONE);
            }
        } else {
            socialPromoContainer.setVisibility(View.GONE);
            socialAvatarContainer.setVisibility(View.VISIBLE);
        }
    }

    View socialCloseButton;
    TextView socialPromoButton;
    TextView socialPromoTextView;
    TextView socialPromoReadmore;
    View socialPromoContainer;
    View socialAvatarContainer;
    View socialAvatarBadge;
    CircleImageView avatarImageView;
    Typeface montserratRegular;
    Query firebaseQuery;
    String socialPromoTextShort;
    String socialPromoTextFull;
    String socialPromoButtonText;
    String socialPromoButtonAction;
    String socialPromoButtonTarget;
    /**
     * True while the short text is shown and READ MORE can expand it; socialClick flips it on each
     * tap.
     */
    boolean socialTextCollapsed;
    /**
     * Counts the two asynchronous loads that firebaseOnLoadedItem waits for; it is never reset in
     * this class.
     */
    int itemsLoaded = 0;

    /**
     * Builds the track for the switches: solid black when checked and translucent black when
     * unchecked, both with rounded ends.
     */
    private StateListDrawable getSwitchTrack() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable drawableChecked = new GradientDrawable();
        drawableChecked.setColor(Color.parseColor("#000000"));
        // The radius is scaled by scaledDensity, so 25 becomes 75 px at a scale of 3.
        drawableChecked.setCornerRadius(25.0f * getResources().getDisplayMetrics().scaledDensity);

        GradientDrawable drawableUnChecked = new GradientDrawable();
        drawableUnChecked.setColor(Color.BLACK);
        // An alpha of 50 out of 255 leaves the unchecked track at about 20 percent opacity.
        drawableUnChecked.setAlpha(50);
        drawableUnChecked.setCornerRadius(25.0f * getResources().getDisplayMetrics().scaledDensity);

        // StateListDrawable uses the first matching entry, so the unchecked state is tested first
        // and the wildcard entry catches any state that matches neither.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, drawableUnChecked);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawableChecked);
        stateListDrawable.addState(StateSet.WILD_CARD, drawableChecked);
        return stateListDrawable;
    }

    /**
     * White rounded thumb shared by all the custom switches; each call returns a new instance, so
     * the switches do not share drawable state.
     */
    private Drawable getSwitchThumb() {
        GradientDrawable drawableUnChecked = new GradientDrawable();
        drawableUnChecked.setColor(Color.WHITE);
        drawableUnChecked.setCornerRadius(15.0f * getResources().getDisplayMetrics().scaledDensity);
        // The size is 60 by 60 raw pixels and is not scaled by density, unlike the corner radius;
        // the 20 px transparent stroke draws no visible color.
        drawableUnChecked.setSize(60, 60);
        drawableUnChecked.setStroke(20, Color.TRANSPARENT);
        return drawableUnChecked;
    }

    /**
     * Returns a swatch: a filled circle of the given color with a light grey ring, and a tick on
     * top when the view is checked.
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
        final float r = dpInPx(20);
        Paint tickPaint = new Paint();
        // A LightingColorFilter with black multiply and black add sets every color channel to zero
        // while leaving alpha alone, which turns the white tick black so it stays visible on light
        // swatches.
        if (!isColorDark(color)) {
            tickPaint.setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
        }
        tickPaint.setAntiAlias(true);

        // The circle is centered on the canvas with a fixed radius of 20 dp, whatever the view
        // size; the fill is drawn first so the ring sits on top.
        Drawable drawableUnChecked = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                int centerX = canvas.getWidth() / 2;
                int centerY = canvas.getHeight() / 2;
                canvas.drawOval(new RectF(centerX - r, centerY - r, centerX + r, centerY + r), fillPaint);
                canvas.drawOval(new RectF(centerX - r, centerY - r, centerX + r, centerY + r), strokePaint);
            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };

        Drawable drawableChecked = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                int centerX = canvas.getWidth() / 2;
                int centerY = canvas.getHeight() / 2;
                canvas.drawOval(new RectF(centerX - r, centerY - r, centerX + r, centerY + r), fillPaint);
                canvas.drawOval(new RectF(centerX - r, centerY - r, centerX + r, centerY + r), strokePaint);
                // The white tick is decoded and scaled on each draw of the checked state.
                Bitmap tickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tick_white);
                double sf = 0.7;
                // The tick is drawn at 70 percent of its canvas-scaled size; for example, a 48 px
                // tick becomes 33 px after the int cast.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(tickBitmap, (int) (tickBitmap.getScaledWidth(canvas) * sf), (int) (tickBitmap.getScaledHeight(canvas) * sf), true);
                // Half of the scaled size is taken off each center coordinate, so the tick is
                // centered on the circle.
                canvas.drawBitmap(scaledBitmap, centerX - scaledBitmap.getScaledWidth(canvas) / 2, centerY - scaledBitmap.getScaledHeight(canvas) / 2, tickPaint);
            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };

        // Checked is tested first; any other enabled view, including the non-checkable custom
        // color image views, gets the plain swatch.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawableChecked);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableUnChecked);
        return stateListDrawable;
    }


    /**
     * Converts density-independent pixels to whole pixels by truncating; 20 dp at a density of
     * 2.625 gives 52.5, then 52.
     */
    private int dpInPx(float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * This is a weighted sum of the channels. The weights add up to 1, so pure white scores 255
     * and has darkness 0, and a colour counts as light only when the weighted sum exceeds 127.5.
     * Example: bg_green #48DC6C gives 72*0.299 + 220*0.587 + 108*0.114 = 162.9, darkness 0.36,
     * so it counts as light.
     */
    private boolean isColorDark(int color){
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        // A darkness of exactly 0.5 falls into the dark branch. Example: bg_red #C1272D gives
        // 193*0.299 + 39*0.587 + 45*0.114 = 85.7, darkness 0.66, so it gets the white tick.
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }

    /**
     * The single path for color changes: it updates the fields, the preview, the three custom
     * swatches, the watch and the preferences, in that order.
     */
    public void setWatchColors(int backgroundColor, int foregroundColor, int accentColor) {
        // Returns before anything changes, fields included, while the API client does not exist
        // yet.
        if (googleApiClient == null) return;

        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.accentColor = accentColor;

        watchView.setColors(backgroundColor, foregroundColor, accentColor);
        // The text color is always this fixed light grey, whatever the theme; it is still sent and
        // saved with the other colors.
        int textColor = Color.parseColor("#F1F1F1");
        backgroundButton.setImageDrawable(makeColorButton(backgroundColor));
        foregroundButton.setImageDrawable(makeColorButton(foregroundColor));

        needleButton.setImageDrawable(makeColorButton(accentColor));

        // The map holds only the face name and the four color keys, so this request never carries
        // the switch settings.
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/CONFIG");
        DataMap config = putDataMapReq.getDataMap();
        config.putString("SELECTED_WATCHFACE", "ROTO_360");
        config.putInt(KEY_BACKGROUND, backgroundColor);
        config.putInt(KEY_FOREGROUND, foregroundColor);
        config.putInt(KEY_ACCENT, accentColor);
        config.putInt(KEY_TEXT, textColor);

        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        Wearable.DataApi.putDataItem(googleApiClient, putDataReq);

        // Preferences are written after the watch request, so a restart restores the colors that
        // were last sent.
        editor.putInt(KEY_BACKGROUND, backgroundColor);
        editor.putInt(KEY_TEXT, textColor);
        editor.putInt(KEY_ACCENT, accentColor);
        editor.putInt(KEY_FOREGROUND, foregroundColor);
        editor.apply();
    }

    /**
     * Handles all eight theme radio buttons; checking one also unchecks another, so this runs once
     * with false for the old button and once with true for the new one.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        themeString = null;
        // Only a newly checked button applies a theme; an uncheck just clears themeString, which
        // was done above.
        if (b) {
            int itemId = compoundButton.getId();
            switch (itemId) {

                case R.id.button_black: {
                    // Each preset passes its background, foreground and accent, then clears
                    // radioGroup1 or radioGroup2 according to the button, as onCreate's restore
                    // switch does for the same theme.
                    setWatchColors(Color.parseColor("#0D0D0D"), Color.parseColor("#FFFFFF"), accent_red);
                    radioGroup2.clearCheck();
                    theme = THEME_BLACK;
                    themeString = "Black";
                } break;
                case R.id.button_white: {
                    setWatchColors(Color.parseColor("#FFFFFF"), Color.parseColor("#666666"), accent_red);
                    radioGroup2.clearCheck();
                    theme = THEME_WHITE;
                    themeString = "White";
                } break;
                case R.id.button_red: {
                    setWatchColors(bg_red, Color.WHITE, Color.WHITE);
                    radioGroup1.clearCheck();
                    theme = THEME_RED;
                    themeString = "Red";
                } break;
                case R.id.button_blue: {
                    setWatchColors(bg_blue, Color.WHITE, Color.WHITE);
                    radioGroup2.clearCheck();
                    theme = THEME_BLUE;
                    themeString = "Blue";
                } break;
                case R.id.button_orange: {
                    setWatchColors(bg_orange, Color.WHITE, Color.WHITE);
                    radioGroup2.clearCheck();
                    theme = THEME_ORANGE;
                    themeString = "Orange";
                } break;
                case R.id.button_pink: {
                    setWatchColors(bg_pink, Color.WHITE, Color.WHITE);
                    radioGroup1.clearCheck();
                    theme = THEME_PINK;
                    themeString = "Pink";
                } break;
                case R.id.button_green: {
                    setWatchColors(bg_green, Color.DKGRAY, Color.DKGRAY);
                    radioGroup1.clearCheck();
                    theme = THEME_LIGHT_GREEN;
                    themeString = "Green";
                } break;
                case R.id.button_turquoise: {
                    setWatchColors(bg_turquoise, Color.WHITE, Color.WHITE);
                    radioGroup1.clearCheck();
                    theme = THEME_TURQUOISE;
                    themeString = "Turquoise";
                }
            }
            // Saved for every checked button, during the restore in onCreate as well.
            editor.putInt(KEY_THEME, theme);
            editor.apply();

            // During the restore in onCreate the preset name is dropped again, so only a user pick
            // keeps a themeString.
            if (!loadComplete) {
                themeString = null;
            }
        }
    }

    /**
     * Called from the layout; it finishes the screen the same way as the system back key.
     */
    public void goback(View v) {
        super.onBackPressed();
    }

    /**
     * Called from onResume with the inverse of the purchase state; every change it makes is undone
     * when called with false.
     */
    public void setLockedLayout(final boolean isLocked) {
        lockButton.setVisibility(isLocked ? View.VISIBLE : View.GONE);

        int dimen = isLocked ? (int) getResources().getDimension(R.dimen.card_margin_top_locked) : (int) getResources().getDimension(R.dimen.card_margin_top);
        // One params object built from card2 sets the same top margin on card2 and card3; card1's
        // margin is left alone.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(card2.getLayoutParams());
        params.setMargins(0, dimen, 0, 0);
        card2.setLayoutParams(params);
        card3.setLayoutParams(params);

        // Locked cards are dimmed to 60 percent and covered by their lock layers.
        float alpha = isLocked ? 0.6f : 1f;
        card1.setAlpha(alpha);
        card2.setAlpha(alpha);
        card3.setAlpha(alpha);

        card1Lock.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        card2Lock.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        card3Lock.setVisibility(isLocked ? View.VISIBLE : View.GONE);

    }

    View backbutton;
    /**
     * Handles the four settings switches by id; each one saves its value and, except for the
     * launcher icon switch, sends that one key to the watch.
     */
    CompoundButton.OnCheckedChangeListener switchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int id = compoundButton.getId();
            switch (id) {
                case R.id.switchHideLauncherIcon:
                    // The icon state is changed through MainActivity and saved here, so onCreate
                    // can restore the switch without calling it again.
                    MainActivity.setLauncherIconHidden(Roto360Config.this, b);
                    launcherIconHidden = b;
                    editor.putBoolean("LAUNCHER_ICON_HIDDEN", b).apply();
                    hideLauncherIconNoteContainer.setVisibility(b ? View.VISIBLE : View.GONE);
                    break;
                case R.id.switchPeekCardAmbient: {
                    peekCardAmbient = b;
                    editor.putBoolean(KEY_PEEK_CARD_AMBIENT, b);
                    editor.apply();
                    // The request holds only the face name and this flag, like the other switch
                    // requests.
                    if (googleApiClient != null) {
                        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/CONFIG");
                        DataMap config = putDataMapReq.getDataMap();
                        config.putString("SELECTED_WATCHFACE", "ROTO_360");
                        config.putBoolean(KEY_PEEK_CARD_AMBIENT, b);
                        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                        Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
                    }
                }break;
                case R.id.switchPeekCard: {
                    // Shows or hides the ambient peek card row together with the peek card
                    // setting, matching its initial visibility in onCreate.
                    ambientPeekCardSwitchContainer.setVisibility(b ? View.VISIBLE : View.GONE);
                    peekCard = b;
                    editor.putBoolean(KEY_PEEK_CARD, b);
                    editor.apply();
                    if (googleApiClient != null) {
                        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/CONFIG");
                        DataMap config = putDataMapReq.getDataMap();
                        config.putString("SELECTED_WATCHFACE", "ROTO_360");
                        config.putBoolean(KEY_PEEK_CARD, b);
                        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                        Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
                    }
                }
                    break;
                // The warning note is shown only while ambient color mode is on, as in onCreate.
                case R.id.switchAmbientColor: {
                    ambientColorWarningContainer.setVisibility(b ? View.VISIBLE : View.GONE);
                    editor.putBoolean(KEY_AMBIENT_COLOR, b);
                    editor.apply();
                    if (googleApiClient != null) {
                        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/CONFIG");
                        DataMap config = putDataMapReq.getDataMap();
                        config.putString("SELECTED_WATCHFACE", "ROTO_360");
                        config.putBoolean(KEY_AMBIENT_COLOR, b);
                        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                        Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
                    }
                }
        }
        }
    };
    /**
     * Ends the connection opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Runs each time the screen returns, for example after a purchase flow, so the lock layout and
     * the watch flags follow the current purchase state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Locked when product 1 is not purchased.
        setLockedLayout(!PurchaseHelper.isPurchased(1));

        PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/CONFIG");
        DataMap config = putDataMapReq.getDataMap();
        config.putString("SELECTED_WATCHFACE", "ROTO_360");
        // Sends both unlock flags with the face name each time the screen resumes.
        config.putBoolean("unlock_roto360", PurchaseHelper.isPurchased(1));
        config.putBoolean("unlock_all", PurchaseHelper.isAllPurchased());
        PutDataRequest request = putDataMapReq.asPutDataRequest();
        Wearable.DataApi.putDataItem(googleApiClient, request);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    /**
     * No work waits for the connection; the requests elsewhere are issued through the client
     * without this callback.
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
     * Handles the promo card clicks by view id: close, open through the avatar, read more or hide,
     * and the action button.
     */
    View.OnClickListener socialClick = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.social_promo_close: {
                    if (socialPromoContainer.getVisibility() == View.VISIBLE) {
                        // Closing slides the close button and avatar back to their offsets and
                        // hides the card body at once, while the slide is still running.
                        socialCloseButton.animate().translationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate)).setInterpolator(new DecelerateInterpolator()).start();
                        avatarImageView.animate().translationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate)).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The badge comes back after the slide only if the card's button
                                // has not been used yet.
                                if (sharedPreferences.getBoolean(socialCardName, true)) {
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

                } break;
                case R.id.social_promo_avatar_image: {
                    // Opening slides both views back to zero; setListener(null) removes the badge
                    // listener that a close may have left on the avatar animator.
                    if (socialPromoContainer.getVisibility() != View.VISIBLE) {
                        socialCloseButton.animate().translationX(0).setInterpolator(new AnticipateOvershootInterpolator()).start();
                        avatarImageView.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
                        socialPromoContainer.setVisibility(View.VISIBLE);

                        // The badge is hidden while the card is open.
                        socialAvatarBadge.setVisibility(View.GONE);
                    }
                } break;
                case R.id.social_promo_readmore_button: {
                    // Expanding shows the full text and the action button, which then needs both
                    // its text and its action; collapsing hides the button again.
                    if (socialTextCollapsed) {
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
                } break;
                case R.id.social_promo_button: {
                    // The button opens its action as a URI with ACTION_VIEW; a null action leaves
                    // the click with no effect.
                    if (socialPromoButtonAction != null) {
                        try {
                            // With a target package the intent is limited to that app; if starting
                            // it throws, the catch below opens the same URI without the package.
                            if (socialPromoButtonTarget != null) {
                                try {
                                    Intent socialIntent = new Intent("android.intent.action.VIEW",
                                            Uri.parse(socialPromoButtonAction));
                                    socialIntent.setPackage(socialPromoButtonTarget);
                                    startActivity(socialIntent);
                                    // Marks the card as used, which stops it from opening itself
                                    // and hides its badge on later visits; the fallback path in
                                    // the catch does not set this.
                                    if (socialCardName != null) {
                                        editor.putBoolean(socialCardName, false);
                                        editor.apply();
                                    }
                                } catch (Exception e) {
                                    // Target app unavailable, open the link without it
                                    Intent socialIntent = new Intent("android.intent.action.VIEW",
                                            Uri.parse(socialPromoButtonAction));
                                    startActivity(socialIntent);
                                }
                            } else {

                                // No target package: the system picks the handler, and any failure
                                // is only printed by the outer catch.
                                Intent socialIntent = new Intent("android.intent.action.VIEW",
                                        Uri.parse(socialPromoButtonAction));
                                startActivity(socialIntent);
                                if (socialCardName != null) {
                                    editor.putBoolean(socialCardName, false);
                                    editor.apply();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } break;

            }
        }
    };
    /**
     * Handles the single read of promoCards/roto360: an "avatar" child starts the image load, and
     * the first other child that passes its checkForApp test becomes the card.
     */
    ValueEventListener promoCardValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The loop stops at the chosen card, so children sorted after it, an "avatar" entry
            // included, are not visited.
            for (DataSnapshot item : dataSnapshot.getChildren()) {

                // The key test ignores case; the value is read as a Firebase Storage URL, and a
                // bad URL throws into the catch below, so the avatar is never counted.
                if (item.getKey().equalsIgnoreCase("avatar")) {
                    try {
                        Log.d("AVATAR", item.getValue().toString());
                        StorageReference avatarReference = FirebaseStorage.getInstance().getReferenceFromUrl(item.getValue().toString());

                        Glide.with(context)
                                .using(new FirebaseImageLoader())
                                .load(avatarReference)
                                .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {

                                        // Returning false lets Glide handle the error as usual; no
                                        // load is counted, so the card is not shown.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        // Counts the avatar as loaded once the image is ready.
                                        firebaseOnLoadedItem();
                                        return false;
                                    }
                                })
                                .into(avatarImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("firebase", "" + item.toString());
                    // A card passes unless it names a checkForApp package that is not installed on
                    // this phone.
                    boolean condition = true;
                    if (item.child("checkForApp").exists()) {
                        String packageName = item.child("checkForApp").getValue().toString();
                        Log.d("firebase", "URI=" + packageName);
                        condition = isAppInstalled(packageName);
                        Log.d("firebase", "condition=" + condition);
                    }

                    if (condition) {

                        if (item.child("text_short").exists()) {
                            socialPromoTextShort = item.child("text_short").getValue().toString();
                        } else {
                            socialPromoTextShort = null;
                        }

                        if (item.child("text_full").exists()) {
                            socialPromoTextFull = item.child("text_full").getValue().toString();
                            // A full text equal to the short one, ignoring case and surrounding
                            // spaces, is dropped, so no READ MORE toggle is offered for it.
                            if (socialPromoTextShort != null && socialPromoTextFull.trim().equalsIgnoreCase(socialPromoTextShort.trim())) {
                                socialPromoTextFull = null;
                            }
                        } else {
                            socialPromoTextFull = null;
                        }

                        if (item.child("buttonText").exists()) {
                            socialPromoButtonText = item.child("buttonText").getValue().toString();
                        } else {
                            socialPromoButtonText = null;
                        }

                        if (item.child("buttonAction").exists()) {
                            socialPromoButtonAction = item.child("buttonAction").getValue().toString();
                            // buttonTarget is read only when there is a buttonAction.
                            if (item.child("buttonTarget").exists()) {
                                socialPromoButtonTarget = item.child("buttonTarget").getValue().toString();
                            }
                        } else {
                            socialPromoButtonAction = null;
                        }
                        // The preference key for this card's used flag, made from the card's
                        // database key, for example "SOCIAL_card1" for a child named card1.
                        socialCardName = "SOCIAL_" + item.getKey();
                        // Only the first qualifying card is kept.
                        break;
                    }

                }
            }
            // Text counts as the second load only if the chosen card has short or full text;
            // without any, the card never appears.
            if (socialPromoTextShort != null || socialPromoTextFull != null) {
                firebaseOnLoadedItem();
            }
            firebaseQuery.removeEventListener(this);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };
    /**
     * Primes the picker with the color being edited, both as the old and the new center, so the
     * dialog opens on the current value.
     */
    View.OnClickListener customColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.needle_color_selector: {
                    customColorItem = PICKER_ACCENT;
                    picker.setOldCenterColor(accentColor);
                    picker.setNewCenterColor(accentColor);
                    picker.setColor(accentColor);
                }break;
                case R.id.foreground_color_selector: {
                    customColorItem = PICKER_FOREGROUND;
                    picker.setOldCenterColor(foregroundColor);
                    picker.setNewCenterColor(foregroundColor);
                    picker.setColor(foregroundColor);
                }break;
                case R.id.background_color_selector: {
                    customColorItem = PICKER_BACKGROUND;
                    picker.setOldCenterColor(backgroundColor);
                    picker.setNewCenterColor(backgroundColor);
                    picker.setColor(backgroundColor);
                }break;
            }
            // Opens the dialog only when one of the three selectors matched.
            if (customColorItem > 0) {
                colorPickerDialog.show();
            }
        }
    };
}
