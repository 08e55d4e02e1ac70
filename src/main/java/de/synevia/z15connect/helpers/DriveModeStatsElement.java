/*
 * A labelled bar view that shows a percentage. setValue clamps the value to 0 through 100, writes
 * it as text such as "40 %" and sets the bar's height to that fraction of resizableMaxHeight. Call
 * setMaxHeight before setValue, because setValue reads the stored maximum.
 */
package de.synevia.z15connect.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.synevia.z15connect.R;

public class DriveModeStatsElement extends RelativeLayout {

    private TextView captionView;
    private View resizableView;
    private TextView valueLabel;
    private int resizableMaxHeight;

    public DriveModeStatsElement(Context context) {
        this(context, null);
    }

    public DriveModeStatsElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.drivemode_stat_element, this, true);

        captionView = findViewById(R.id.baseView);
        resizableView = findViewById(R.id.valueView);
        valueLabel = findViewById(R.id.lblValue);

        // Default full-scale height, kept in the units setValue passes to
        // ScreenFunctions.pxFromDp.
        resizableMaxHeight = 50;
    }

    public void setColor(int color) {
        resizableView.setBackgroundColor(color);
    }

    public void setCaption(String caption) {
        captionView.setText(caption);
    }

    public void setMaxHeight(int pxMaxHeight) {
        // The given pixel height goes through ScreenFunctions.DpFromPx, and 55 is subtracted to
        // give the full-scale bar height.
        resizableMaxHeight = ScreenFunctions.DpFromPx(pxMaxHeight, getContext()) - 55;
    }

    public void setValue(int value) {

        if (value > 100) {
            value = 100;
        }

        if (value < 0) {
            value = 0;
        }

        valueLabel.setText(value + " %");
        ViewGroup.LayoutParams lp = resizableView.getLayoutParams();
        // For example, a value of 40 with a maximum of 50 gives 20, which pxFromDp converts to the
        // layout height.
        double pxHeight = (value * 0.01) * resizableMaxHeight;
        lp.height = ScreenFunctions.pxFromDp((int) pxHeight, getContext());
        resizableView.setLayoutParams(lp);

    }
}
