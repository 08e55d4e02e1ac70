package de.synevia.z15connect.helpers;

import android.content.Context;
import android.content.DialogInterface;

import android.app.AlertDialog;

import de.synevia.z15connect.R;

/**
 * Asks a yes/no question; yes is the positive button, so listeners test for BUTTON_POSITIVE.
 */
public class YesNoDialog {

    public static AlertDialog show(Context context, String question, DialogInterface.OnClickListener onClickListener) {
        // The dialog is returned so the caller can dismiss it.
        return TwoButtonDialog.show(context, question, onClickListener, R.string.yes, R.string.no);
    }
}
