package de.synevia.z15connect.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.synevia.z15connect.R;

/**
 * On/off switch that stores its state as a boolean in shared preferences under the key given in
 * the layout attributes.
 */
public class RedSettingsToggle extends RelativeLayout implements View.OnClickListener {
    private SharedPreferences _sp;

    View background_oval_off;
    View background_oval_on;
    View toggleCircle;
    TextView textView;

    FrameLayout layout;

    private ObjectAnimator _oaLeft;
    private ObjectAnimator _oaRight;
    private Boolean _crossfadeRunning = false;
    private String _prefName;
    int dimen;


    public RedSettingsToggle(Context context) {
        this(context, null);
    }

    public RedSettingsToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.settings_toggle_red, this, true);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsToggle);
        // Attributes are read by index in the styleable order: 0 off drawable, 1 on drawable, 2
        // preference key, 3 text, 4 text color.
        String backgroundOffDrawableName = a.getString(0);
        String backgroundOnDrawableName = a.getString(1);
        String text1Text = a.getString(3);
        String text1Color = a.getString(4);
        _prefName = a.getString(2);
        a.recycle();

        background_oval_off = findViewById(R.id.background_oval_off);
        background_oval_on = findViewById(R.id.background_oval_on);
        toggleCircle = findViewById(R.id.toggleCircle);
        textView = findViewById(R.id.text);

        layout = findViewById(R.id.layout);

        if (backgroundOffDrawableName != null) {
            Resources resources = getResources();
            // The drawable is looked up by name at runtime, so the name must match a drawable in
            // this package.
            final int resourceId = resources.getIdentifier(backgroundOffDrawableName, "drawable",
                    context.getPackageName());
            Drawable backgroundDrawable = getResources().getDrawable(resourceId);
            background_oval_off.setBackground(backgroundDrawable);
        }
        if (backgroundOnDrawableName != null) {
            Resources resources = getResources();
            final int resourceId = resources.getIdentifier(backgroundOnDrawableName, "drawable",
                    context.getPackageName());
            Drawable backgroundDrawable = getResources().getDrawable(resourceId);
            background_oval_on.setBackground(backgroundDrawable);

        }
        textView.setText(text1Text);
        if (text1Color != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            textView.setTextColor(Color.parseColor(text1Color));
        }

        layout.setOnClickListener(this);
        dimen = getResources().getDimensionPixelSize(R.dimen.settings_toggle_width);

        // The circle moves between x = 0 (off) and half the toggle width (on) in 250 ms.
        _oaLeft = ObjectAnimator.ofFloat(toggleCircle, "x", dimen / 2, 0).setDuration(250);
        _oaRight = ObjectAnimator.ofFloat(toggleCircle, "x", 0, dimen / 2).setDuration(250);

        // Ermitteln der PrefManager bzw. des eigentlichen SharedPreferences Object
        _sp = context.getSharedPreferences(context.getString(R.string.pref_key_filename), Context.MODE_PRIVATE);

        // Draws the stored state immediately, so the toggle matches the preference when first
        // shown.
        setState();

    }

    /**
     * Snaps to the stored state without the slide and with a 1 ms fade; skipped in the layout
     * editor, where no preferences are available.
     */
    public void setState() {
        if (isInEditMode()) return;

        //Ergebnis den das Für Variable auslesen
        Boolean condition = _sp.getBoolean(_prefName, false);
        if (condition == true) {
            toggleCircle.setX(dimen / 2);
            crossfadeViews(background_oval_off, background_oval_on, 1);
        } else {
            toggleCircle.setX(0);
            crossfadeViews(background_oval_on, background_oval_off, 1);
        }

    }

    @Override
    public void onClick(View v) {
        // Ignores taps while any animation runs, so the stored state and the display cannot drift
        // apart.
        if (_oaLeft.isRunning() || _oaRight.isRunning() || _crossfadeRunning) return;

        SharedPreferences.Editor prefEditor = _sp.edit();

        //Ergebnis den das Für Variable auslesen
        Boolean condition = _sp.getBoolean(_prefName, false);
        if (condition == true) {
            _oaLeft.start();
            crossfadeViews(background_oval_on, background_oval_off, 110);
        } else {
            _oaRight.start();
            // Turning on fades in over 400 ms, turning off over 110 ms.
            crossfadeViews(background_oval_off, background_oval_on, 400);

        }
        // The preference flips at the start of the animation; apply writes asynchronously.
        prefEditor.putBoolean(_prefName, !condition);
        prefEditor.apply();

    }

    /**
     * Only the fade-out listener clears the busy flag; the fade-in listener is reset to null so a
     * listener left from an earlier fade on the same view cannot fire.
     */
    private void crossfadeViews(final View fadeOutView, final View fadeInView, int fadeDuration) {

        // tell onClick to ignore further clicks as long as the crossfading ist still displayed
        _crossfadeRunning = true;

        //PREPARE FADE IN
        //Set the content view to 0% opacity but visible, so that it is visible
        //(but fully transparent) during the animation.
        fadeInView.setAlpha(0f);
        fadeInView.setVisibility(View.VISIBLE);

        //FADE IN AND OUT
        fadeInView.animate()
                .alpha(1f)
                .setDuration(fadeDuration)
                .setListener(null);
        fadeOutView.animate()
                .alpha(0f)
                .setDuration(fadeDuration)
                //Animate the loading view to 0% opacity. After the animation ends,
                //set its visibility to GONE as an optimization step (it won't
                //participate in layout passes, etc.)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeOutView.setVisibility(View.GONE);
                        // now that the animating is over, tell this class to react to touch events
                        _crossfadeRunning = false;
                    }
                });
        // .setVisibility() will be called at the end of the animation by the listener,
        // so we do not need any action here.
    }


}
