/*
 * A horizontal percentage bar built from an inflated layout: a square base label, an optional
 * caption, a resizable bar and a value label. setMaxWidth turns the available pixel width into the
 * bar's maximum width in dp, and setValue scales the bar to that maximum. Call setHeight before
 * setMaxWidth, because the base label's width is taken from its layout params at that moment.
 * Changing the caption's visibility or the max width re-applies the stored state.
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

public class HorizontalPercentageStatsElement extends RelativeLayout {
  private TextView baseView;
  private TextView captionView;
  public static int VALUE_DEFAULT_TEXT_SIZE = 12;
  public static int CAPTION_DEFAULT_TEXT_SIZE = 14;
  private View resizableView;
  private TextView valueLabel;
  /**
   * Pixel width last passed to setMaxWidth; 0 means it has not been set yet, so setShowCaptionView
   * skips recalculating.
   */
  private int completeMaxWidth = 0;
  /**
   * Bar width in dp that corresponds to 100 %.
   */
  private int resizableMaxWidth;

  public static int DEFAULT_HEIGHT_PX;
  public static int DEFAULT_HEIGHT_DP = 18;
  private boolean showCaptionView;
  private int value = 0;

  public HorizontalPercentageStatsElement(Context context) {
    this(context, null);
  }

  public HorizontalPercentageStatsElement(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layoutInflater.inflate(R.layout.horizontal_perc_stat_element, this, true);
    baseView = findViewById(R.id.baseView);
    captionView = findViewById(R.id.captionView);
    resizableView = findViewById(R.id.valueView);
    valueLabel = findViewById(R.id.lblValue);
    resizableMaxWidth = 100; //set some arbitrary small value in case the observer does not call setMaxWidth
    // Static and written again by every instance, so all instances share the value from the most
    // recent context's density.
    DEFAULT_HEIGHT_PX = ScreenFunctions.pxFromDp(DEFAULT_HEIGHT_DP, context);
  }

  public void setBaseCaption(String label) {
    baseView.setText(label);
  }

  public void setCaption(String label) {
    captionView.setText(label);
  }

  /**
   * Width is set equal to height, so the base label stays square. Text scales from 14 at the
   * default height; at twice DEFAULT_HEIGHT_PX the size becomes 28.
   */
  public void setHeight(int height) {
    baseView.getLayoutParams().height = height;
    baseView.getLayoutParams().width = height;
    baseView.setTextSize((float) height / DEFAULT_HEIGHT_PX * CAPTION_DEFAULT_TEXT_SIZE);
    baseView.requestLayout();
    resizableView.getLayoutParams().height = height;
    resizableView.requestLayout();
    valueLabel.getLayoutParams().height = height;
    valueLabel.requestLayout();
  }

  public void setColor(int color) {
    baseView.setBackgroundColor(color);
    captionView.setBackgroundColor(color);
    resizableView.setBackgroundColor(color);
  }

  /**
   * Clamps to 0..100 before storing. Example: density 2 and resizableMaxWidth 237 dp; value 50
   * gives 118 dp (118.5 truncated), which becomes 236 px.
   */
  public void setValue(int value) {
    if (value > 100) {
      value = 100;
    }
    if (value < 0) {
      value = 0;
    }
    this.value = value;
    valueLabel.setText(value + " %");
    ViewGroup.LayoutParams layoutParams = resizableView.getLayoutParams();
    layoutParams.width = ScreenFunctions.pxFromDp((int) (value * 0.01 * resizableMaxWidth), getContext());
    resizableView.setLayoutParams(layoutParams);
  }

  /**
   * Expects pixels and works in dp: 600 px at density 2 is 300 dp; caption hidden subtracts 45,
   * and an 18 dp base label leaves 237 dp.
   */
  public void setMaxWidth(int width) {
    completeMaxWidth = width;
    int captionWidth;
    if (showCaptionView) captionWidth = 95;
    else captionWidth = 45;
    resizableMaxWidth = ScreenFunctions.DpFromPx(width, getContext()) - (captionWidth + ScreenFunctions.DpFromPx(baseView.getLayoutParams().width, getContext()));
    if (value != 0) {
      //re-set current state if maxWidth is changed after elements are drawn
      setValue(value);
    }
  }

  public void setShowCaptionView(boolean showCaptionView) {
    this.showCaptionView = showCaptionView;
    if (showCaptionView) captionView.setVisibility(View.VISIBLE);
    else captionView.setVisibility(View.GONE);
    // Caption visibility changes the reserved width (95 vs 45 dp), so the bar maximum is
    // recomputed with the stored pixel width.
    if (completeMaxWidth != 0) setMaxWidth(completeMaxWidth);
  }
}
