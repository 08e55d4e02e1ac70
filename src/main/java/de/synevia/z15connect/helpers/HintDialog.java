/*
 * Builds, shows and returns an alert with a message and a single OK button. The caller's listener
 * handles the button press.
 */
package de.synevia.z15connect.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.synevia.z15connect.R;

public class HintDialog {

    public static AlertDialog show(Context context, String message, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Because the dialog is not cancelable, the back key and outside taps do not close it;
        // only the OK button does.
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.ok), onClickListener);

        AlertDialog alert = builder.create();

        alert.show();

        return alert;
    }
}
