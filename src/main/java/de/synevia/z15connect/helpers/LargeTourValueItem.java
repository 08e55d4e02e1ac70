/*
 * A tour value display inflated into a LinearLayout: a number split into a large and a small
 * digits part, a unit text and a symbol image. Callers set each part independently, and the small
 * part can be hidden or shown. The text size getters let callers read the current sizes, for
 * example to scale one part relative to the other.
 */
package de.synevia.z15connect.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.synevia.z15connect.R;

public class LargeTourValueItem extends LinearLayout {

  private View mRootview;
  private TextView tvLargeDigits;
  private TextView tvSmallDigits;
  private TextView tvUnit;
  private ImageView ivSymbol;


  /**
   * Only the XML-inflation constructor exists, so the view cannot be created from code with just a
   * Context.
   */
  public LargeTourValueItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mRootview = mInflater.inflate(R.layout.large_tour_value_element, this, true);
    tvLargeDigits = mRootview.findViewById(R.id.tvLargeDigits);
    tvSmallDigits = mRootview.findViewById(R.id.tvSmallDigits);
    tvUnit = mRootview.findViewById(R.id.tvUnit);
    ivSymbol = mRootview.findViewById(R.id.ivSymbol);
  }

  public void setLargeDigitText(String label) {
    tvLargeDigits.setText(label);
  }

  public void setLargeDigitTextSize(float textSize) {
    tvLargeDigits.setTextSize(textSize);
  }

  /**
   * TextView.getTextSize returns pixels while setTextSize(float) takes sp, so passing this value
   * back enlarges the text on screens with density above 1.
   */
  public float getLargeDigitsTextSize() {
    return tvLargeDigits.getTextSize();
  }

  public void setSmallDigitText(String label) {
    tvSmallDigits.setText(label);
  }

  public float getSmallDigitTextSize() {
    return tvSmallDigits.getTextSize();
  }

  public void setSmallDigitTextSize(float textSize) {
    tvSmallDigits.setTextSize(textSize);
  }

  public void setUnitText(String label) {
    tvUnit.setText(label);
  }

  public void setSymbol(int resId) {
    ivSymbol.setImageDrawable(getResources().getDrawable(resId));
  }

  /**
   * GONE also removes the view from layout, so the unit moves next to the large digits.
   */
  public void disableSmallDigits() {
    tvSmallDigits.setVisibility(GONE);
  }

  public void enableSmallDigits() {
    tvSmallDigits.setVisibility(VISIBLE);
  }
}
