/*
 * Configures the Radii watch face from a settings screen on the handheld. onCreate loads saved
 * colors and options from the RADII_PREFS SharedPreferences into a Theme object and into fields,
 * then shows them as preset color buttons, custom-color swatches, switches and a first-day
 * spinner. Changes are written back to those preferences and sent through a GoogleApiClient using
 * the Wearable API, as the "/CONFIG" data item tagged SELECTED_WATCHFACE=RADII. This activity is
 * the theme's listener, and onThemeChanged refreshes the buttons and preview, saves every color
 * and pushes the full config. The purchase state from PurchaseHelper decides whether the option
 * cards look locked, and a promo card is fetched once from Firebase and shown only after both its
 * text and its avatar image have arrived.
 */
package com.seldevik.watchfacepack.radii;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.flipboard.bottomsheet.BottomSheetLayout;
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
import com.seldevik.watchfacepack.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Serves as the shared listener for the eight preset buttons (onCheckedChanged), for Google API
 * connection events, for Wearable data events (an empty handler) and for theme changes
 * (onThemeChanged), so most state changes meet in this one object.
 */
public class RadiiConfig extends Activity implements CompoundButton.OnCheckedChangeListener, DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, Theme.onThemeChangedListener {

    /**
     * Preset buttons are spread over radioGroup1 and radioGroup2. Checking black, white, orange or
     * light green clears radioGroup2, and checking the others clears radioGroup1, so across both
     * groups only one preset stays checked.
     */
    RadioButton blackButton, whiteButton, orangeButton, blueButton, lightGreenButton, greenButton, redButton, pinkButton;
    RadioGroup radioGroup1, radioGroup2;
    /**
     * Swatches for the current background, bubble and dot colors. Each is redrawn with
     * makeColorButton in onCreate and again on every onThemeChanged.
     */
    ImageView backgroundButton, foregroundButton, accentButton;
    /**
     * title, scrollView and backbutton replay fadeIn on each onStart. The three *ColorSelector
     * views open the color picker dialog through customColorClickListener.
     */
    View marginView, scrollView, backbutton, backgroundColorSelector, foregroundColorSelector, needleColorSelector;
    TextView title, chooseColorTV, rateButtonTextView;
    ViewGroup controlsContainer;
    BottomSheetLayout bottomSheet;

    /**
     * Views of the promo card: a text, a read-more toggle, an action button, and an avatar with a
     * badge and a close button that slide in and out together.
     */
    TextView socialPromoButton, socialPromoTextView, socialPromoReadmore;
    View socialPromoContainer, socialAvatarContainer, socialAvatarBadge;
    View socialCloseButton;
    CircleImageView avatarImageView;

    /**
     * Live preview of the face. The 24-hour switch, the spinner and onThemeChanged update it
     * directly, without going through preferences.
     */
    RadiiView radiiView;

    /**
     * Fill colors for the six colored preset buttons. Black and white use Color.BLACK and
     * Color.WHITE directly.
     */
    final int orange = Color.parseColor("#ff5534"),
            blue = Color.parseColor("#186ded"),
            lightGreen = Color.parseColor("#48dc6c"),
            green = Color.parseColor("#00d8ae"),
            pink = Color.parseColor("#ff2d55"),
            red = Color.parseColor("#c1272d");


    /**
     * Loaded once from assets in onCreate and applied to most labels, switches and buttons on the
     * screen.
     */
    Typeface montserratRegular;

    /**
     * Built and connected near the end of onCreate and disconnected in onDestroy. It is still null
     * while the earlier setChecked calls in onCreate fire the switch listeners, which is why those
     * listeners and sendToWearable check for null and then skip the send.
     */
    private GoogleApiClient googleApiClient;
    Context context;

    /**
     * Holds the current palette and preset code. Writes go through chained setters ending in
     * commit(), and reads come from getters when saving, sending or drawing swatches.
     */
    Theme theme;

    // PREFERENCES FOR THE WATCHFACE
    boolean hours24, peekCard, peekCardAmbient, showPhoneBattery, isRound, launcherIconHidden;
    /**
     * Mirrors the AMBIENT_COLOR preference. It also decides whether the ambient warning container
     * is shown.
     */
    boolean ambientColorMode;
    /**
     * Spinner position, stored under FIRST_DAY_OF_WEEK and sent to the watch as the same number.
     * Defaults to 0 when nothing is stored.
     */
    int firstDayOfWeek;
    /**
     * themeString is the preset's name only once loadComplete is true, and null for checks made
     * during startup. The socialPromo* strings come from the first eligible Firebase card and are
     * null when the card lacks that field.
     */
    String themeString, socialPromoTextShort, socialPromoTextFull, socialPromoButtonText, socialPromoButtonAction, socialPromoButtonTarget;
    /**
     * True while the short promo text is shown and a distinct full text exists to expand to.
     * socialClick flips it on each read-more click.
     */
    boolean socialTextCollapsed;

    Switch hour24Switch, ambientPeekCardSwitch, peekCardSwitch, ambientColorSwitch;
    /**
     * Shown only while the peek card switch is on, both at startup through the peekCard listener
     * and on each later toggle.
     */
    ViewGroup peekCardAmbientContainer;
    TextView ambientColorWarning;
    /**
     * Visible only while ambient color mode is on. onCreate sets it explicitly as well, because
     * setChecked with an unchanged value fires no callback.
     */
    View ambientWarningContainer;

    RadioButton watchBatteryButton, phoneBatteryButton;
    Spinner firstDaySpinner;

    /**
     * One dialog is built in onCreate and reused for all three custom colors. customColorItem
     * tells the Save button which group of theme colors to overwrite.
     */
    Dialog colorPickerDialog;
    ColorPicker picker;
    SaturationBar saturationBar;
    ValueBar valueBar;
    Button colorCancel, colorSave;
    /**
     * Values for customColorItem. The value 0 means no target and is set after each save. The
     * click listener opens the dialog only for a positive value.
     */
    final int PICKER_BACKGROUND = 1, PICKER_FOREGROUND = 2, PICKER_ACCENT = 3;
    int customColorItem;

    /**
     * Paywall views. setLockedLayout shows the lock button and each card's lock layer, and dims
     * and shifts the cards, while the Radii purchase is absent.
     */
    ImageButton lockButton;
    View card1, card2, card3, card4, card5, card6, cardControls;
    View card1Lock, card2Lock, card3Lock, card4Lock, card5Lock, card6Lock, cardControlsLock, roundFrame;

    // Short animations
    Animation fadeIn, fadeOut;

    // SharedPreferences
    SharedPreferences sharedPreferences;
    /**
     * A single editor is reused by every handler. Some callers use apply(), which writes
     * asynchronously, and others use commit(), which writes before returning. Both put into the
     * same pending edit set.
     */
    SharedPreferences.Editor editor;

    /**
     * Seeds the picker with the current color of the clicked slot, as the wheel color and as both
     * old and new center colors, so the dialog opens showing no change. It then records the slot
     * that Save will write.
     */
    View.OnClickListener customColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The needle selector edits the dot color. Save copies the chosen color to the
                // battery fill as well.
                case R.id.needle_color_selector:
                    customColorItem = PICKER_ACCENT;
                    picker.setOldCenterColor(theme.getDotColor());
                    picker.setNewCenterColor(theme.getDotColor());
                    picker.setColor(theme.getDotColor());
                    break;
                // The bubble color stands for the whole foreground. Save spreads the chosen color
                // over seven foreground elements.
                case R.id.foreground_color_selector:
                    customColorItem = PICKER_FOREGROUND;
                    picker.setOldCenterColor(theme.getBubbleColor());
                    picker.setNewCenterColor(theme.getBubbleColor());
                    picker.setColor(theme.getBubbleColor());
                    break;
                // Background slot. Save also applies the chosen color to the day text and minute
                // color.
                case R.id.background_color_selector:
                    customColorItem = PICKER_BACKGROUND;
                    picker.setOldCenterColor(theme.getBackgroundColor());
                    picker.setNewCenterColor(theme.getBackgroundColor());
                    picker.setColor(theme.getBackgroundColor());
                    break;
            }
            if (customColorItem > 0)
                colorPickerDialog.show();
        }
    };

    /**
     * Replays the fade on every start, including a return from another app, not just at creation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        title.startAnimation(fadeIn);
        scrollView.startAnimation(fadeIn);
        backbutton.startAnimation(fadeIn);
    }

    /**
     * Public and taking a View so it can be bound as a click handler. It runs the default back
     * behavior of the activity.
     */
    public void goback(View view) {
        super.onBackPressed();
    }

    /**
     * Counts promo pieces that have arrived from Firebase: one for the card text and one for the
     * avatar image. setSocialPromoCards runs when the count reaches exactly 2, so the card is
     * built only after both are ready, in either order.
     */
    int itemsLoaded = 0;
    /**
     * One click handler for the avatar, the action button, the close button and the read-more
     * toggle, distinguished by view id.
     */
    View.OnClickListener socialClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Expands the card by sliding the close button and avatar back to translationX 0,
                // then showing the text and hiding the badge. The avatar's listener is reset to
                // null because the animator keeps the listener set on the last collapse, whose
                // onAnimationEnd would otherwise show the badge again at the end of this slide.
                case R.id.social_promo_avatar_image:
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
                // Opens buttonAction as a VIEW intent. With a buttonTarget package it first tries
                // that app only, and if starting it throws (for example when no activity there
                // matches), it retries without the package restriction. The card's SOCIAL_ key is
                // set to false only after a launch in the targeted attempt or in the branch with
                // no target.
                case R.id.social_promo_button:
                    if (socialPromoButtonAction != null) {
                        try {
                            if (socialPromoButtonTarget != null) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                    intent.setPackage(socialPromoButtonTarget);
                                    startActivity(intent);
                                    if (socialCardName != null) {
                                        editor.putBoolean(socialCardName, false);
                                        editor.apply();
                                    }
                                } catch (Exception e) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialPromoButtonAction));
                                startActivity(intent);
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
                // Collapses by sliding the close button and avatar out to their dimension offsets
                // and hiding the text. When the slide ends, the badge reappears only if the card's
                // key is absent or still true, meaning the action was never used.
                case R.id.social_promo_close:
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
                                        if (sharedPreferences.getBoolean(socialCardName, true)) {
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
                // Toggles between short and full text. The action button appears only in the
                // expanded state and only when both its text and its action exist, and collapsing
                // hides it.
                case R.id.social_promo_readmore_button:
                    if (socialTextCollapsed) {
                        socialPromoTextView.setText(socialPromoTextFull);
                        if (socialPromoButtonText == null || socialPromoButtonAction == null) {
                            socialPromoButton.setVisibility(View.GONE);
                        } else {
                            socialPromoButton.setVisibility(View.VISIBLE);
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
                default:
                    break;
            }
        }
    };

    /**
     * Looks up every view and then restores state in a fixed order. Preferences load into theme
     * and fields, listeners are attached, buttons and switches are set from the loaded values
     * (which fires some listeners), the Wearable client is built and connected, and loadComplete
     * is set last. The Firebase promo load starts at the very end.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_radii);
        context = this;



        title = (TextView) findViewById(R.id.header_title);
        scrollView = findViewById(R.id.scroll_view);
        backbutton = findViewById(R.id.back_button);

        // Waits 500 ms and then fades in over 1000 ms. fillBefore keeps the views at alpha 0
        // during the wait, and fillAfter keeps them at full alpha afterwards.
        fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(500L);
        fadeIn.setDuration(1000L);
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(true);

        fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(300L);
        fadeOut.setFillAfter(true);

        colorPickerDialog = new Dialog(this);
        colorPickerDialog.setTitle("Pick Color");
        colorPickerDialog.setContentView(R.layout.color_picker);
        picker = (ColorPicker) colorPickerDialog.findViewById(R.id.picker);
        saturationBar = (SaturationBar) colorPickerDialog.findViewById(R.id.saturationbar);
        valueBar = (ValueBar) colorPickerDialog.findViewById(R.id.valuebar);
        // Links the saturation and value bars to the wheel, so the color that Save reads from the
        // picker includes their adjustments.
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
        // Writes the chosen color into every theme slot tied to the current target and commits.
        // The write is skipped when the slot's representative color (background, bubble or dot)
        // already equals the choice. Then it resets the target to 0 and clears both radio groups,
        // so no preset stays checked after a custom edit.
        colorSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int chosenColor = picker.getColor();
                switch (customColorItem) {
                    case PICKER_BACKGROUND:
                        if (theme.getBackgroundColor() != chosenColor) {
                            theme.setBackgroundColor(chosenColor)
                                    .setDayTextColor(chosenColor)
                                    .setMinuteColor(chosenColor)
                                    .commit();
                        }
                        break;
                    case PICKER_FOREGROUND:
                        if (theme.getBubbleColor() != chosenColor) {
                            theme.setDayCircleColor(chosenColor)
                                    .setDateColor(chosenColor)
                                    .setTickColor(chosenColor)
                                    .setHourColor(chosenColor)
                                    .setBubbleColor(chosenColor)
                                    .setBoltColor(chosenColor)
                                    .setBatteryGutterColor(chosenColor)
                                    .commit();
                        }
                        break;
                    case PICKER_ACCENT:
                        if (theme.getDotColor() != chosenColor) {
                            theme.setDotColor(chosenColor)
                                    .setBatteryFillColor(chosenColor)
                                    .commit();
                        }
                        break;
                }
                customColorItem = 0;
                radioGroup1.clearCheck();
                radioGroup2.clearCheck();
                colorPickerDialog.dismiss();
            }
        });

        // RADII_PREFS holds the theme colors, the option flags and the per-card promo seen flags.
        // The color and option keys match the names used in the /CONFIG map sent to the watch.
        sharedPreferences = getSharedPreferences("RADII_PREFS", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Initialize theme object which controls the radii watchface theme
        theme = new Theme();
        // Registered before loadPreferences runs. onThemeChanged null-checks the swatches and the
        // preview, so it tolerates being called before they are looked up.
        theme.setOnThemeChangedListener(this);

        radiiView = (RadiiView) findViewById(R.id.radiiView);
        montserratRegular = Typeface.createFromAsset(getAssets(), "montserrat_regular.ttf");

        // Theme button colors
        blackButton         = (RadioButton) findViewById(R.id.button_black);
        whiteButton         = (RadioButton) findViewById(R.id.button_white);
        lightGreenButton    = (RadioButton) findViewById(R.id.button_lightgreen);
        redButton           = (RadioButton) findViewById(R.id.button_red);
        blueButton          = (RadioButton) findViewById(R.id.button_blue);
        orangeButton        = (RadioButton) findViewById(R.id.button_orange);
        pinkButton          = (RadioButton) findViewById(R.id.button_pink);
        greenButton         = (RadioButton) findViewById(R.id.button_green);

        // Radio groups holding the theme buttons
        radioGroup1 = (RadioGroup) findViewById(R.id.group_1);
        radioGroup2 = (RadioGroup) findViewById(R.id.group_2);

        // Control buttons
        controlsContainer = (ViewGroup) findViewById(R.id.controls_container);
        hour24Switch = (Switch) findViewById(R.id.hours24);
        ambientPeekCardSwitch = (Switch) findViewById(R.id.switchPeekCardAmbient);
        peekCardSwitch = (Switch) findViewById(R.id.switchPeekCard);
        peekCardAmbientContainer = (ViewGroup) findViewById(R.id.switchPeekCardAmbientContainter);
        ambientColorSwitch = (Switch) findViewById(R.id.switchAmbientColor);
        ambientWarningContainer = findViewById(R.id.ambientColorWarningContainer);
        ambientColorWarning = (TextView) findViewById(R.id.tvAmbientColorWarning);
        watchBatteryButton = (RadioButton) findViewById(R.id.battery_watch);
        phoneBatteryButton = (RadioButton) findViewById(R.id.battery_phone);
        ((TextView) findViewById(R.id.battery_level_tv)).setTypeface(montserratRegular);

        watchBatteryButton.setTypeface(montserratRegular);
        phoneBatteryButton.setTypeface(montserratRegular);

        ((TextView) findViewById(R.id.first_day_tv)).setTypeface(montserratRegular);

        // Custom color buttons
        backgroundButton = (ImageView) findViewById(R.id.background_color_button);
        foregroundButton = (ImageView) findViewById(R.id.foreground_color_button);
        accentButton     = (ImageView) findViewById(R.id.needle_color_button);

        backgroundColorSelector = findViewById(R.id.background_color_selector);
        foregroundColorSelector = findViewById(R.id.foreground_color_selector);
        needleColorSelector = findViewById(R.id.needle_color_selector);

        backgroundColorSelector.setOnClickListener(customColorClickListener);
        foregroundColorSelector.setOnClickListener(customColorClickListener);
        needleColorSelector.setOnClickListener(customColorClickListener);


        firstDaySpinner = (Spinner) findViewById(R.id.first_day_spinner);

        chooseColorTV = (TextView) findViewById(R.id.choose_color_tv);
        lockButton = (ImageButton) findViewById(R.id.lock_button);
        card1 = findViewById(R.id.card_24_hour);
        card2 = findViewById(R.id.card_peek_ambient);
        card3 = findViewById(R.id.card_battery_level);
        card4 = findViewById(R.id.card_first_day);
        card5 = findViewById(R.id.card_hide_launcher_icon);
        card6 = findViewById(R.id.card_ambient_color);
        cardControls = findViewById(R.id.card_controls);
        // cardControlsLock covers the controls card, and card1Lock to card6Lock cover card1 to
        // card6. setLockedLayout toggles them all together.
        cardControlsLock = findViewById(R.id.card_controls_lock_layer);
        card1Lock = findViewById(R.id.card_24hour_lock_layer);
        card2Lock = findViewById(R.id.card_peek_lock_layer);
        card3Lock = findViewById(R.id.card_battery_lock_layer);
        card4Lock = findViewById(R.id.card_firstday_lock_layer);
        card5Lock = findViewById(R.id.card_launcherIcon_lock_layer);
        card6Lock = findViewById(R.id.card_ambientcolor_lock_layer);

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

        // Avatar and close button share socialClick with the read-more and action views, so
        // collapse and expand logic stays in one switch.
        avatarImageView.setOnClickListener(socialClick);
        socialCloseButton.setOnClickListener(socialClick);


        rateButtonTextView = (TextView) findViewById(R.id.rate_tv);
        rateButtonTextView.setTypeface(montserratRegular);

        // Load data from sharedPreferences
        loadPreferences();
        // Restores the stored position before the spinner's listener is attached further down in
        // onCreate.
        firstDaySpinner.setSelection(firstDayOfWeek);
        // Custom thumb and track drawables are applied only on Lollipop and newer. Older devices
        // keep the platform's switch look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hour24Switch.setThumbDrawable(getSwitchThumb());
            hour24Switch.setTrackDrawable(getSwitchTrack());
            ambientColorSwitch.setThumbDrawable(getSwitchThumb());
            ambientColorSwitch.setTrackDrawable(getSwitchTrack());
        }

        hour24Switch.setTypeface(montserratRegular);
        ambientColorSwitch.setTypeface(montserratRegular);
        ambientColorWarning.setTypeface(montserratRegular);

        // Updates the preview, the field and HOUR_24 in preferences with a synchronous commit,
        // then sends only HOUR_24 in a small /CONFIG map when a client exists. The Log lines read
        // the stored value back for debugging.
        hour24Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                radiiView.setIs24(isChecked);
                hours24 = isChecked;

                Log.d("Sharedpreferences", (sharedPreferences == null) ? "Null" : "not null");
                Log.d("Editor", (editor == null) ? "Null" : "not null");
                editor.putBoolean("HOUR_24", isChecked);
                editor.commit();
                Log.d("Saved value =", "" + sharedPreferences.getBoolean("HOUR_24", false));
                if (googleApiClient != null) {
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap configMap = putDataMapRequest.getDataMap();
                    configMap.putString("SELECTED_WATCHFACE", "RADII");
                    configMap.putBoolean("HOUR_24", isChecked);
                    Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                }
            }
        });

        // Same pattern as the 24-hour switch for AMBIENT_COLOR, plus showing the warning while the
        // mode is on.
        ambientColorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ambientColorMode = isChecked;
                Log.d("Sharedpreferences", (sharedPreferences == null) ? "Null" : "not null");
                Log.d("Editor", (editor == null) ? "Null" : "not null");
                editor.putBoolean("AMBIENT_COLOR", isChecked);
                editor.commit();
                ambientWarningContainer.setVisibility((ambientColorMode) ? View.VISIBLE : View.GONE);
                Log.d("Saved value =", "" + sharedPreferences.getBoolean("AMBIENT_COLOR", false));
                if (googleApiClient != null) {
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap configMap = putDataMapRequest.getDataMap();
                    configMap.putString("SELECTED_WATCHFACE", "RADII");
                    configMap.putBoolean("AMBIENT_COLOR", isChecked);
                    Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                }
            }
        });

        ambientPeekCardSwitch.setTypeface(montserratRegular);
        peekCardSwitch.setTypeface(montserratRegular);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ambientPeekCardSwitch.setThumbDrawable(getSwitchThumb());
            ambientPeekCardSwitch.setTrackDrawable(getSwitchTrack());
            peekCardSwitch.setThumbDrawable(getSwitchThumb());
            peekCardSwitch.setTrackDrawable(getSwitchTrack());
        }
        // The switch is checked here before its listener is attached below, so this call saves and
        // sends nothing.
        peekCardAmbient = sharedPreferences.getBoolean("PEEK_CARD_AMBIENT", false);
        ambientPeekCardSwitch.setChecked(peekCardAmbient);
        scrollView = findViewById(R.id.scroll_view);
        // Saves PEEK_CARD asynchronously, shows the ambient sub-option only while peek cards are
        // on, and sends PEEK_CARD alone.
        peekCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                peekCard = isChecked;
                editor.putBoolean("PEEK_CARD", isChecked);
                editor.apply();
                peekCardAmbientContainer.setVisibility((peekCard) ? View.VISIBLE : View.GONE);

                if (googleApiClient != null) {
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap configMap = putDataMapRequest.getDataMap();
                    configMap.putString("SELECTED_WATCHFACE", "RADII");
                    configMap.putBoolean("PEEK_CARD", isChecked);
                    Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                }
            }
        });
        // Saves and sends only PEEK_CARD_AMBIENT. The parent peek card setting is not checked
        // here.
        ambientPeekCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                peekCardAmbient = isChecked;
                editor.putBoolean("PEEK_CARD_AMBIENT", isChecked);
                editor.apply();
                if (googleApiClient != null) {
                    PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
                    DataMap configMap = putDataMapRequest.getDataMap();
                    configMap.putString("SELECTED_WATCHFACE", "RADII");
                    configMap.putBoolean("PEEK_CARD_AMBIENT", isChecked);
                    Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
                }
            }
        });

        // All eight preset buttons share this activity's onCheckedChanged, which maps each view id
        // to a theme code.
        blackButton.setOnCheckedChangeListener(this);
        whiteButton.setOnCheckedChangeListener(this);
        orangeButton.setOnCheckedChangeListener(this);
        redButton.setOnCheckedChangeListener(this);
        blueButton.setOnCheckedChangeListener(this);
        lightGreenButton.setOnCheckedChangeListener(this);
        pinkButton.setOnCheckedChangeListener(this);
        greenButton.setOnCheckedChangeListener(this);

        // Draw theme buttons
        redButton.setBackground(makeColorButton(red));
        // Each background is a state list from makeColorButton, so the tick appears as soon as a
        // button becomes checked and disappears when it is cleared.
        blueButton.setBackground(makeColorButton(blue));
        blackButton.setBackground(makeColorButton(Color.BLACK));
        whiteButton.setBackground(makeColorButton(Color.WHITE));
        pinkButton.setBackground(makeColorButton(pink));
        orangeButton.setBackground(makeColorButton(orange));
        greenButton.setBackground(makeColorButton(green));
        lightGreenButton.setBackground(makeColorButton(lightGreen));

        // Check corresponding theme button if stored theme matches button
        switch (theme.getThemeCode()) {
            case Theme.THEME_RED:
                redButton.setChecked(true);
                break;
            case Theme.THEME_BLUE:
                blueButton.setChecked(true);
                break;
            case Theme.THEME_BLACK:
                blackButton.setChecked(true);
                break;
            case Theme.THEME_WHITE:
                whiteButton.setChecked(true);
                break;
            case Theme.THEME_PINK:
                pinkButton.setChecked(true);
                break;
            case Theme.THEME_ORANGE:
                orangeButton.setChecked(true);
                break;
            case Theme.THEME_GREEN:
                greenButton.setChecked(true);
                break;
            case Theme.THEME_LIGHTGREEN:
                lightGreenButton.setChecked(true);
                break;
        }

        // Swatches show the loaded colors whether a preset or a custom palette is active.
        backgroundButton.setImageDrawable(makeColorButton(theme.getBackgroundColor()));
        foregroundButton.setImageDrawable(makeColorButton(theme.getBubbleColor()));
        accentButton.setImageDrawable(makeColorButton(theme.getDotColor()));

        // These calls fire the switch listeners only when the stored value differs from the
        // switch's current state. The listeners then re-save the value, but googleApiClient is
        // still null here, so nothing is sent.
        hour24Switch.setChecked(hours24);
        ambientColorSwitch.setChecked(ambientColorMode);
        // Set explicitly because setChecked with an unchanged value fires no callback, which would
        // leave the warning in its layout default.
        ambientWarningContainer.setVisibility((ambientColorMode) ? View.VISIBLE : View.GONE);
        ambientPeekCardSwitch.setChecked(peekCardAmbient);
        peekCardSwitch.setChecked(peekCard);

        // Initialize GoogleApiClient to send data to wearable
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect() returns at once. onConnected runs later, once a connection exists, and sends
        // the purchase flag.
        googleApiClient.connect();

        chooseColorTV.setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_color_tv)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_background_color_label)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_foreground_color_label)).setTypeface(montserratRegular);
        ((TextView) findViewById(R.id.custom_needle_color_label)).setTypeface(montserratRegular);

        // Unlike the switches, a selection sends the full config through sendToWearable rather
        // than just the day.
        firstDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                firstDayOfWeek = position;
                radiiView.setFirstDayOfWeek(position);
                editor.putInt("FIRST_DAY_OF_WEEK", position);
                editor.apply();

                sendToWearable();
                spinnerLoadComplete = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Enables CHANGING transitions so layout changes of the children, such as the margin
        // updates from setLockedLayout, animate rather than jump.
        LinearLayout cardsContainer = (LinearLayout) findViewById(R.id.cards_container);
        cardsContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        // Set only after the startup setChecked calls, so theme-button callbacks fired during
        // setup leave themeString null.
        loadComplete = true;
        loadFirebase();
    }

    /**
     * Takes a View so it can be bound as a click handler. It uses the same product argument, 5, as
     * checkPurchase and onResume, so all three must change together.
     */
    public void startPurchase(View view) {
        PurchaseHelper.showPurchaseOptions(this, 5);
    }

    private boolean checkPurchase() {
        return PurchaseHelper.isPurchased(5);
    }

    private String PURCHASE_TEMP = "PURCHASE_TEMP";
    /**
     * getPackageInfo throws when the package is not installed. Any exception, including a null or
     * malformed name, is treated as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        boolean appInstalled;
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (Exception e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Shared counter step for the two async sources: the card text from onDataChange and the
     * avatar from Glide's onResourceReady.
     */
    private void firebaseOnLoadedItem() {
        itemsLoaded++;
        if (itemsLoaded == 2) {
            setSocialPromoCards();
        }
    }

    String socialCardName;
    /**
     * Chooses one of three layouts. With short text, the card starts collapsed and may open
     * itself. With only full text, the text shows in full with the avatar slid out. With neither,
     * only the avatar container stays visible.
     */
    private void setSocialPromoCards() {
        // Read-more appears only when a distinct full text exists. The action button is visible at
        // once only when there is no full text, and otherwise it appears after expanding.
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
            socialPromoButton.setVisibility(View.GONE);
            if (socialPromoButtonText != null && socialPromoButtonAction != null) {
                socialPromoButton.setText(socialPromoButtonText);
                if (socialPromoTextFull == null) {
                    socialPromoButton.setVisibility(View.VISIBLE);
                }
            }
            socialAvatarContainer.setVisibility(View.VISIBLE);
            // The card starts slid out to these offsets, so the first expand animates from them to
            // 0.
            socialCloseButton.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_close_button_translate));
            avatarImageView.setTranslationX(getResources().getDimensionPixelOffset(R.dimen.social_avatar_translate));
            socialAvatarBadge.setVisibility(View.VISIBLE);
            // performClick runs socialClick's avatar branch, which opens the card. A card never
            // marked seen, or one with no name, opens automatically.
            if (socialCardName == null || sharedPreferences.getBoolean(socialCardName, true)) {
                avatarImageView.performClick();
            }
        }   else if (socialPromoTextFull != null) {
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
            if (socialCardName == null || sharedPreferences.getBoolean(socialCardName, true)) {
                socialAvatarBadge.setVisibility(View.VISIBLE);
            } else {
                socialAvatarBadge.setVisibility(View.GONE);
            }
        } else {
            // Hides the text but leaves the avatar container visible.
            socialPromoContainer.setVisibility(View.GONE);
            socialAvatarContainer.setVisibility(View.VISIBLE);
        }
    }
    Query firebaseQuery;
    /**
     * Reads promoCards/radii once, ordered by each child's order value, so the first eligible card
     * in that order is chosen.
     */
    private void loadFirebase() {
        firebaseQuery = FirebaseDatabase.getInstance().getReference("promoCards").child("radii").orderByChild("order");
        firebaseQuery.addListenerForSingleValueEvent(promoCardValueEventListener);
    }

    ValueEventListener promoCardValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The avatar entry is handled separately and never ends the loop. Every other entry is
            // a candidate card tested against its conditions.
            for (DataSnapshot data : dataSnapshot.getChildren()) {
                if (data.getKey().equalsIgnoreCase("avatar")) {
                    try {
                        Log.d("AVATAR", data.getValue().toString());
                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        // A value that isn't a usable storage URL throws and is caught. The avatar
                        // then never counts toward itemsLoaded, so the promo card stays hidden.
                        StorageReference storageRef = storage.getReferenceFromUrl(data.getValue().toString());

                        Glide.with(RadiiConfig.this)
                                .using(new FirebaseImageLoader())
                                .load(storageRef)
                                .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        // Returning false leaves error handling to Glide. A failed
                                        // load never increments itemsLoaded.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        // Counts the avatar as the second readiness piece, whether
                                        // it arrives before or after the text.
                                        firebaseOnLoadedItem();
                                        return false;
                                    }

                                })
                                .into(avatarImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                Log.d("firebase", data.toString() + "");
                boolean condition1 = true;
                boolean condition2 = true;

                // condition1: a card with checkForApp is eligible only when that package is
                // installed on the phone.
                if (data.child("checkForApp").exists()) {
                    String packageName = data.child("checkForApp").getValue().toString();
                    Log.d("firebase", "URI=" + packageName);
                    condition1 = isAppInstalled(packageName);
                    Log.d("firebase", "condition=" + condition1);
                }
                // condition2: a card with inAppPurchased is eligible only when the flag equals the
                // current purchase state, so a card can target either buyers or non-buyers.
                if (data.hasChild("inAppPurchased")) {
                    if (((Boolean) data.child("inAppPurchased").getValue()) != checkPurchase()) {
                        condition2 = false;
                    }
                }
                if (condition1 && condition2) {
                    if (data.child("text_short").exists()) {
                        socialPromoTextShort = data.child("text_short").getValue().toString();
                    } else {
                        socialPromoTextShort = null;
                    }
                    if (data.child("text_full").exists()) {
                        socialPromoTextFull = data.child("text_full").getValue().toString();
                        // A full text equal to the short one, ignoring case and surrounding
                        // spaces, is dropped, so read-more appears only when there is more to
                        // read.
                        if (socialPromoTextShort != null && socialPromoTextFull.trim().equalsIgnoreCase(socialPromoTextShort.trim())) {
                            socialPromoTextFull = null;
                        }
                    } else {
                        socialPromoTextFull = null;
                    }
                    if (data.child("buttonText").exists()) {
                        socialPromoButtonText = data.child("buttonText").getValue().toString();
                        // buttonTarget is read only together with buttonText. When the card has no
                        // buttonTarget, the field keeps its previous value, which is null on first
                        // load.
                        if (data.child("buttonTarget").exists()) {
                            socialPromoButtonTarget = data.child("buttonTarget").getValue().toString();
                        }
                    } else {
                        socialPromoButtonText = null;
                    }
                    if (data.child("buttonAction").exists()) {
                        socialPromoButtonAction = data.child("buttonAction").getValue().toString();
                    } else {
                        socialPromoButtonAction = null;
                    }
                    // The key under which the card's seen flag is stored; for example, a child
                    // named promo1 gives SOCIAL_promo1. The break keeps the first eligible card.
                    socialCardName = "SOCIAL_" + data.getKey();
                    break;
                }
            }
            // The text piece is counted only when the chosen card has some text. With no eligible
            // card, every promo field stays null and the promo never shows.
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
     * Fills theme and the option fields from preferences. It must run before the switches, spinner
     * and preset buttons are set in onCreate, since those read the values loaded here.
     */
    private void loadPreferences() {
        // Without a stored theme code, the individual colors are loaded
        int themeCode = sharedPreferences.getInt("THEME", Theme.THEME_NONE);
        Log.d("THEME_LOADED", themeCode + "");
        if (themeCode == Theme.THEME_NONE) {
            theme  .setBackgroundColor(sharedPreferences.getInt("BACKGROUND_COLOR", Color.BLACK))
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
            // A stored preset is restored from its code alone, through theme.setThemeCode. The
            // individual color keys are not read in this branch.
            theme.setThemeCode(themeCode);
        }
        // Option defaults: peek card and round shape default to on, first day defaults to 0, and
        // the other flags default to off.
        hours24 = sharedPreferences.getBoolean("HOUR_24", false);
        firstDayOfWeek = sharedPreferences.getInt("FIRST_DAY_OF_WEEK", 0);
        peekCardAmbient = sharedPreferences.getBoolean("PEEK_CARD_AMBIENT", false);
        peekCard = sharedPreferences.getBoolean("PEEK_CARD", true);
        showPhoneBattery = sharedPreferences.getBoolean("BATTERY_PHONE", false);
        isRound = sharedPreferences.getBoolean("WATCH_SHAPE_CIRCLE", true);
        launcherIconHidden = sharedPreferences.getBoolean("LAUNCHER_ICON_HIDDEN", false);
        ambientColorMode = sharedPreferences.getBoolean("AMBIENT_COLOR", false);
    }

    /**
     * Same black rounded track for both states. The unchecked state is drawn at alpha 50 of 255,
     * about 20%. The corner radius is half of 50 scaled pixels; at scaledDensity 2.0 that gives 25
     * × 2 = 50 px.
     */
    private StateListDrawable getSwitchTrack() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable drawableOn = new GradientDrawable();
        drawableOn.setColor(Color.parseColor("#000000"));
        drawableOn.setCornerRadius(50.0f / 2.0f * getResources().getDisplayMetrics().scaledDensity);

        GradientDrawable drawableOff = new GradientDrawable();
        drawableOff.setColor(Color.parseColor("#000000"));
        drawableOff.setAlpha(50);
        drawableOff.setCornerRadius(50.0f / 2.0f * getResources().getDisplayMetrics().scaledDensity);

        // StateListDrawable picks the first matching entry, so the unchecked entry must come
        // before the checked one.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, drawableOff);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawableOn);
        stateListDrawable.addState(StateSet.WILD_CARD, drawableOn);
        return stateListDrawable;
    }

    /**
     * White round thumb with a 60x60 intrinsic size and a 20-wide transparent stroke. Both are raw
     * pixels, not scaled, while the 15sp corner radius is scaled by scaledDensity.
     */
    private Drawable getSwitchThumb() {
        GradientDrawable drawableCircle = new GradientDrawable();
        drawableCircle.setColor(Color.parseColor("#ffffff"));
        drawableCircle.setCornerRadius(30.0f / 2.0f * getResources().getDisplayMetrics().scaledDensity);
        drawableCircle.setSize(60, 60);
        drawableCircle.setStroke(20, Color.TRANSPARENT);
        return drawableCircle;
    }

    /**
     * Called from onResume with the negated purchase state. Every change below is mirrored between
     * the locked and unlocked values, so calling it again with the other flag restores the
     * previous look.
     */
    public void setLockedLayout(boolean locked) {
        // If the purchase is already completed, then hide all the paywall locks.
        // Else, reduce alpha to 0.6 to demonstrate that the project is locked and a purchase is required.
        int visibility = locked?View.VISIBLE:View.GONE;
        lockButton.setVisibility(visibility);
        // getDimension returns pixels as a float, and the cast truncates; for example, 12.75 px
        // becomes 12.
        int marginTop = (int) getResources().getDimension((locked) ? R.dimen.card_margin_top_locked : R.dimen.card_margin_top);
        // One LayoutParams copied from card1 is shared by all six cards, so each takes card1's
        // width and height plus the new top margin. cardControls keeps its own layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(card1.getLayoutParams());
        layoutParams.setMargins(0, marginTop, 0, 0);
        card1.setLayoutParams(layoutParams);
        card2.setLayoutParams(layoutParams);
        card3.setLayoutParams(layoutParams);
        card4.setLayoutParams(layoutParams);
        card5.setLayoutParams(layoutParams);
        card6.setLayoutParams(layoutParams);
        float alpha = (locked)?0.6f:1.0f;
        card1.setAlpha(alpha);
        card2.setAlpha(alpha);
        card3.setAlpha(alpha);
        card4.setAlpha(alpha);
        card5.setAlpha(alpha);
        card6.setAlpha(alpha);
        cardControls.setAlpha(alpha);
        card1Lock.setVisibility(visibility);
        card2Lock.setVisibility(visibility);
        card3Lock.setVisibility(visibility);
        card4Lock.setVisibility(visibility);
        card5Lock.setVisibility(visibility);
        card6Lock.setVisibility(visibility);
        cardControlsLock.setVisibility(visibility);
    }

    /**
     * Builds a swatch state list: a filled circle of radius 20dp with a light gray 5dp outline,
     * plus a centered white tick at 70% size when checked. For light fill colors the tick paint
     * gets a LightingColorFilter with black multiply and black add, which turns every tick pixel
     * black while keeping its alpha.
     */
    private Drawable makeColorButton(final int mainColor) {

        final Paint strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#E5E5E5"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpInPx(5.0f));
        strokePaint.setAntiAlias(true);

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(mainColor);
        fillPaint.setAntiAlias(true);

        // At density 2.0 this gives 40 px, so each swatch circle is 80 px across, centered in
        // whatever bounds the canvas has.
        final float radius = dpInPx(20.0f);
        final Paint tickpaint = new Paint();
        if (!isColorDark(mainColor)) {
            tickpaint.setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
        }
        tickpaint.setAntiAlias(true);


        Drawable enabledDrawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                // Integer division centers on whole pixels; for example, a width of 81 gives cx
                // 40.
                float cx = width / 2;
                float cy = height / 2;
                canvas.drawOval(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), fillPaint);
                canvas.drawOval(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), strokePaint);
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

        Drawable checkedDrawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                float cx = width / 2;
                float cy = height / 2;
                canvas.drawOval(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), fillPaint);
                canvas.drawOval(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), strokePaint);
                // getScaledWidth(canvas) converts the bitmap's size to the canvas density before
                // the 0.7 factor is applied. The tick is decoded and scaled inside draw, so this
                // work repeats on every draw.
                Bitmap tick = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tick_white);
                Bitmap tickScaled = Bitmap.createScaledBitmap(tick,
                        (int) (tick.getScaledWidth(canvas) * 0.7),
                        (int) (tick.getScaledHeight(canvas) * 0.7),
                        true);
                canvas.drawBitmap(tickScaled, cx - tickScaled.getScaledWidth(canvas) / 2, cy - tickScaled.getScaledHeight(canvas) / 2, tickpaint);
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

        // The checked entry is listed first because the first match wins, so a checked and enabled
        // button gets the tick. A state matching neither entry, such as disabled and unchecked,
        // shows nothing.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
        return stateListDrawable;
    }

    /**
     * Converts density independent pixel to actual pixels
     *
     * @param dp The input dp value
     * @return Value in pixels
     */
    private int dpInPx(float dp) {
        // The result is truncated; for example, 5dp at density 2.75 is 13.75 and becomes 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private boolean isColorDark(int color) {
        // Weighted brightness, inverted. The weights sum to 1, so white gives darkness 0, and a
        // color counts as light only when the weighted sum exceeds 127.5. Orange #ff5534 gives
        // 76.2 + 49.9 + 5.9 = 132.0, so darkness = 0.48 and it counts as light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * loadComplete gates themeString in onCheckedChanged. spinnerLoadComplete is set by the
     * spinner listener.
     */
    boolean loadComplete, spinnerLoadComplete;

    /**
     * Acts only on the newly checked button. Uncheck events, including those fired by clearCheck
     * on the other group, fall through. The chosen preset's code goes to theme, the other group is
     * cleared, and THEME is saved asynchronously.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.button_black:
                    theme.setThemeCode(Theme.THEME_BLACK);
                    radioGroup2.clearCheck();
                    break;
                case R.id.button_blue:
                    theme.setThemeCode(Theme.THEME_BLUE);
                    radioGroup1.clearCheck();
                    break;
                case R.id.button_green:
                    theme.setThemeCode(Theme.THEME_GREEN);
                    radioGroup1.clearCheck();
                    break;
                case R.id.button_lightgreen:
                    theme.setThemeCode(Theme.THEME_LIGHTGREEN);
                    radioGroup2.clearCheck();
                    break;
                case R.id.button_orange:
                    theme.setThemeCode(Theme.THEME_ORANGE);
                    radioGroup2.clearCheck();
                    break;
                case R.id.button_pink:
                    theme.setThemeCode(Theme.THEME_PINK);
                    radioGroup1.clearCheck();
                    break;
                case R.id.button_red:
                    theme.setThemeCode(Theme.THEME_RED);
                    radioGroup1.clearCheck();
                    break;
                case R.id.button_white:
                    theme.setThemeCode(Theme.THEME_WHITE);
                    radioGroup2.clearCheck();
                    break;
            }
            editor.putInt("THEME", theme.getThemeCode());
            editor.apply();
            themeString = theme.getThemeName();
            // During startup the name is cleared again, so themeString stays null for checks made
            // while onCreate restores state.
            themeString = (loadComplete) ? themeString : null;
        }
    }

    /**
     * Re-checks the preset matching the theme code, or clears both groups for THEME_NONE, which is
     * the custom palette. It then redraws swatches and preview, saves every color synchronously
     * and sends the full config. setChecked(true) on a button that is already checked fires no
     * listener, so this does not loop through onCheckedChanged in that case.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        switch (theme.getThemeCode()) {
            case Theme.THEME_NONE:
                radioGroup1.clearCheck();
                radioGroup2.clearCheck();
                break;
            case Theme.THEME_RED:
                redButton.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case Theme.THEME_BLUE:
                blueButton.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case Theme.THEME_BLACK:
                blackButton.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case Theme.THEME_WHITE:
                whiteButton.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case Theme.THEME_PINK:
                pinkButton.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case Theme.THEME_ORANGE:
                orangeButton.setChecked(true);
                radioGroup2.clearCheck();
                break;
            case Theme.THEME_GREEN:
                greenButton.setChecked(true);
                radioGroup1.clearCheck();
                break;
            case Theme.THEME_LIGHTGREEN:
                lightGreenButton.setChecked(true);
                radioGroup2.clearCheck();
                break;
        }

        // Null checks let this run before onCreate has looked up these views.
        if (backgroundButton != null)
            backgroundButton.setImageDrawable(makeColorButton(theme.getBackgroundColor()));
        if (foregroundButton != null)
            foregroundButton.setImageDrawable(makeColorButton(theme.getBubbleColor()));
        if (accentButton != null)
            accentButton.setImageDrawable(makeColorButton(theme.getDotColor()));

        if (radiiView != null)
            radiiView.setTheme(theme);

        saveThemeToPreferences();
        sendToWearable();
    }

    /**
     * Sends the full palette plus first day, 24-hour and phone-battery flags under /CONFIG. Peek
     * card and ambient color flags are not in this map; their switch listeners send them
     * separately.
     */
    private void sendToWearable() {
        if (googleApiClient == null) return;
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
        DataMap configMap = putDataMapRequest.getDataMap();
        configMap.putString("SELECTED_WATCHFACE", "RADII");
        configMap.putInt("BACKGROUND_COLOR", theme.getBackgroundColor());
        configMap.putInt("DAY_CIRCLE_COLOR", theme.getDayCircleColor());
        configMap.putInt("DAY_TEXT_COLOR", theme.getDayTextColor());
        configMap.putInt("DATE_COLOR", theme.getDateColor());
        configMap.putInt("BUBBLE_COLOR", theme.getBubbleColor());
        configMap.putInt("MINUTE_COLOR", theme.getMinuteColor());
        configMap.putInt("DOT_COLOR", theme.getDotColor());
        configMap.putInt("TICK_COLOR", theme.getTickColor());
        configMap.putInt("HOUR_COLOR", theme.getHourColor());
        configMap.putInt("BOLT_COLOR", theme.getBoltColor());
        configMap.putInt("BATTERY_GUTTER_COLOR", theme.getBatteryGutterColor());
        configMap.putInt("BATTERY_FILL_COLOR", theme.getBatteryFillColor());
        configMap.putInt("FIRST_DAY_OF_WEEK", firstDayOfWeek);
        configMap.putBoolean("HOUR_24", hours24);
        configMap.putBoolean("BATTERY_PHONE", showPhoneBattery);
        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
        Log.d("Sending", "To wearable");
    }

    /**
     * Writes the same keys loadPreferences reads, and commit() stores them before returning. THEME
     * is saved as well, so the next load either restores a preset by its code or, for THEME_NONE,
     * reads these individual colors.
     */
    public void saveThemeToPreferences() {
        editor.putInt("BACKGROUND_COLOR", theme.getBackgroundColor());
        editor.putInt("DAY_CIRCLE_COLOR", theme.getDayCircleColor());
        editor.putInt("DAY_TEXT_COLOR", theme.getDayTextColor());
        editor.putInt("DATE_COLOR", theme.getDateColor());
        editor.putInt("BUBBLE_COLOR", theme.getBubbleColor());
        editor.putInt("MINUTE_COLOR", theme.getMinuteColor());
        editor.putInt("DOT_COLOR", theme.getDotColor());
        editor.putInt("TICK_COLOR", theme.getTickColor());
        editor.putInt("HOUR_COLOR", theme.getHourColor());
        editor.putInt("BOLT_COLOR", theme.getBoltColor());
        editor.putInt("BATTERY_GUTTER_COLOR", theme.getBatteryGutterColor());
        editor.putInt("BATTERY_FILL_COLOR", theme.getBatteryFillColor());
        editor.putInt("THEME", theme.getThemeCode());
        editor.commit();
    }

    /**
     * Required by DataApi.DataListener. Incoming data events are ignored here.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    // Tell the wearable about the purchase once the connection is established
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only a purchased state is sent here. If the item isn't purchased, nothing is sent on
        // connect.
        if (checkPurchase()) {
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
            DataMap configMap = putDataMapRequest.getDataMap();
            configMap.putString("SELECTED_WATCHFACE", "RADII");
            configMap.putBoolean("PURCHASED_ON_PHONE", checkPurchase());
            Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected void onDestroy() {
        // Disconnects before super.onDestroy so the connection ends with the screen.
        // googleApiClient is set in onCreate before this can run.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Runs on every return to the screen, for example after the purchase flow, so the lock
     * overlays and the watch's unlock flags follow the current purchase state. unlock_radii uses
     * the same product argument, 5, while unlock_all comes from isAllPurchased.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setLockedLayout(!PurchaseHelper.isPurchased(5));

        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/CONFIG");
        DataMap configMap = putDataMapRequest.getDataMap();
        configMap.putString("SELECTED_WATCHFACE", "RADII");
        configMap.putBoolean("unlock_radii", PurchaseHelper.isPurchased(5));
        configMap.putBoolean("unlock_all", PurchaseHelper.isAllPurchased());
        Wearable.DataApi.putDataItem(googleApiClient, putDataMapRequest.asPutDataRequest());
    }
}
