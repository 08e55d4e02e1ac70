/*
 * A toggle switch view that mirrors one boolean stored in the app's private SharedPreferences
 * file. The constructor inflates the layout and reads five styled attributes: the off and on
 * drawable names, the preference key, the label text and the text colour. It then builds two
 * reusable slide animators and calls setState, which places the circle and shows the matching oval
 * without visible motion. A click on the inner layout slides the circle and crossfades the ovals
 * toward the opposite state, then stores the negated value. The _crossfadeRunning flag is shared
 * between onClick and the crossfade's end listener.
 */
package de.synevia.z15connect.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.synevia.z15connect.R;

/**
 * A custom view for blue toggle switch.
 */
public class BlueSettingsToggle extends RelativeLayout implements View.OnClickListener {

    // Attributes.
    private String _prefName;

    // Android.
    TextView textView;
    View toggleCircle;
    View background_oval_on;
    View background_oval_off;
    FrameLayout layout;

    // Animation.
    private ObjectAnimator _oaLeft;
    private ObjectAnimator _oaRight;
    /**
     * Set when a crossfade starts and cleared only in the end listener of the view fading out;
     * onClick checks it to drop taps during a transition.
     */
    private Boolean _crossfadeRunning = false;

    // Variables.
    private SharedPreferences _sp;

    /**
     * The toggle width in pixels; half of it is the circle's x position when the toggle is on.
     */
    int dimen;

    /**
     * Constructor.
     * @param context The application context.
     */
    public BlueSettingsToggle(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     * @param context The application context.
     * @param attrs The XML attributes.
     */
    public BlueSettingsToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LAYOUT INFLATING
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_toggle_blue, this, true);

        // Reading in XML attributes.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsToggle);
        // Attributes are read by index, so indices 0 to 4 must follow the order declared in the
        // SettingsToggle styleable; an unset attribute reads as null.
        String _drawableOffName = a.getString(0);
        String _drawableOnName = a.getString(1);
        _prefName = a.getString(2);
        String _text = a.getString(3);
        String text_color = a.getString(4);
        a.recycle();

        // Variables.
        background_oval_off = findViewById(R.id.background_oval_off);
        background_oval_on = findViewById(R.id.background_oval_on);
        toggleCircle = findViewById(R.id.toggleCircle);
        textView = findViewById(R.id.text);
        layout = findViewById(R.id.layout);

        // Set settings.
        if (_drawableOffName != null){
            // The drawable name from XML is resolved to a resource id at runtime through the
            // package's resources.
            int _drawableOffId = getResources().getIdentifier(_drawableOffName, "drawable", context.getPackageName());
            background_oval_off.setBackground(getResources().getDrawable(_drawableOffId));
        }

        if (_drawableOnName != null){
            int _drawableOnId = getResources().getIdentifier(_drawableOnName, "drawable", context.getPackageName());
            background_oval_on.setBackground(getResources().getDrawable(_drawableOnId));
        }

        textView.setText(_text);
        if (text_color != null) {
            textView.setTextColor(Color.parseColor(text_color));
        }

        layout.setOnClickListener(this);

        dimen = getResources().getDimensionPixelSize(R.dimen.settings_toggle_width);
        // dimen / 2 is integer division, so a width of 61 px gives an x of 30. Both animators last
        // 250 ms and are reused on every click.
        _oaLeft = ObjectAnimator.ofFloat(toggleCircle, "x", dimen / 2, 0f).setDuration(250);
        _oaRight = ObjectAnimator.ofFloat(toggleCircle, "x", 0f, dimen / 2).setDuration(250);

        // Every toggle opens the same preference file, named by a string resource, and keeps its
        // own entry under _prefName.
        _sp = context.getSharedPreferences(context.getString(R.string.pref_key_filename), Context.MODE_PRIVATE);
        setState();
    }

    /**
     * Set the toggle state according to the state saved in the shared preferences.
     */
    public void setState() {
        // In the layout editor's preview, stored state is not read, so the preview shows the
        // layout as inflated.
        if (isInEditMode()) {
            return;
        }
        // A missing key reads as off. The 1 ms crossfade makes the oval switch look instant.
        if(_sp.getBoolean(_prefName, false)){
            toggleCircle.setX(dimen / 2);
            crossfadeViews(background_oval_off, background_oval_on, 1);
        } else {
            toggleCircle.setX(0);
            crossfadeViews(background_oval_on, background_oval_off, 1);
        }
    }

    /**
     * Crossfades two given views.
     * @param out The view out.
     * @param in The view in.
     * @param duration The duration in milliseconds.
     */
    private void crossfadeViews(final View out, final View in, int duration) {

        _crossfadeRunning = true;

        // The incoming view starts fully transparent but visible, so it can fade up to full
        // opacity.
        in.setAlpha(0f);
        in.setVisibility(View.VISIBLE);
        in.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null);

        out.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hiding the outgoing view after its fade leaves only one oval shown.
                        out.setVisibility(View.GONE);
                        _crossfadeRunning = false;
                    }
                });
    }

    /**
     * Implements the onClick listener.
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {

        // Ignoring taps while any animation runs keeps a second transition from starting mid-slide
        // and keeps the stored value in step with the circle's position.
        if (_oaLeft.isRunning() || _oaRight.isRunning() || _crossfadeRunning) {
            return;
        }

        SharedPreferences.Editor pe = _sp.edit();
        boolean activated = _sp.getBoolean(_prefName, false);

        if (activated){
            _oaLeft.start();
            // Turning off fades over 110 ms and turning on fades over 400 ms, while the slide
            // always takes 250 ms.
            crossfadeViews(background_oval_on, background_oval_off, 110);
        }
        else {
            _oaRight.start();
            crossfadeViews(background_oval_off, background_oval_on, 400);
        }

        // CHANGE Preference!
        pe.putBoolean(_prefName, !activated);
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the next click reads the new state.
        pe.apply();

    }
}
