/*
 * A simpler tour value display without a symbol: it inflates a layout holding large digits, small
 * digits and a unit label, and exposes one text setter per label.
 */
package de.synevia.z15connect.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.synevia.z15connect.R;

public class TourValueItem extends LinearLayout {

    private View mRootview;
    private TextView tvLargeDigits;
    private TextView tvSmallDigits;
    private TextView tvUnit;



    /**
     * Only the XML-inflation constructor is provided, so instances come from layout files.
     */
    public TourValueItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootview = mInflater.inflate(R.layout.tour_value_element, this, true);
        tvLargeDigits = mRootview.findViewById(R.id.tvLargeDigits);
        tvSmallDigits = mRootview.findViewById(R.id.tvSmallDigits);
        tvUnit = mRootview.findViewById(R.id.tvUnit);
    }

    public void setLargeDigitText(String label) {
        tvLargeDigits.setText(label);
    }

    public void setSmallDigitText(String label) {
        tvSmallDigits.setText(label);
    }

    public void setUnitText(String label) {
        tvUnit.setText(label);
    }
}
