/*
 * Converts dp to pixels via ScreenFunctions.pxFromDp, first cutting dp to int: 2.7 becomes 2.
 */
package de.synevia.z15connect.helpers;

import android.content.Context;

public class SizeHelpers {

    public static float convertDpToPixel(float dp, Context context) {
        return ScreenFunctions.pxFromDp((int) dp, context);
    }
}
