/*
 * Static helpers that convert between dp and px using a DisplayMetrics density and report the
 * screen size in either unit.
 */
package de.synevia.z15connect.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenFunctions {

  /**
   * Adding 0.5 before truncating rounds to the nearest pixel for positive input: 11 dp at density
   * 1.5 is 16.5, plus 0.5 gives 17 px.
   */
  public static int pxFromDp(int dp, DisplayMetrics displayMetrics) {
    return (int) (dp * displayMetrics.density + 0.5f);
  }

  public static int pxFromDp(int dp, Context context) {
    return pxFromDp(dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Same rounding in reverse: 100 px at density 3 is 33.33, plus 0.5 gives 33 dp.
   */
  public static int DpFromPx(int px, DisplayMetrics displayMetrics) {
    return (int) (px / displayMetrics.density + 0.5f);
  }

  public static int DpFromPx(int px, Context context) {
    return DpFromPx(px, context.getResources().getDisplayMetrics());
  }

  public static int getScreenHeightDPs(Context context) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return DpFromPx(displayMetrics.heightPixels, displayMetrics);
  }

  public static int getScreenWidthDPs(Context context) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return DpFromPx(displayMetrics.widthPixels, displayMetrics);
  }

  public static int getScreenHeightPxl(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidthPxl(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }


}
