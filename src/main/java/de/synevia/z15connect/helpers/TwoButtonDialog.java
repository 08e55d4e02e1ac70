/*
 * Static helpers that build and immediately show a non-cancelable dialog with a message, an
 * optional title and two buttons.
 */
package de.synevia.z15connect.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TwoButtonDialog {

   /**
    * Both buttons report to the same listener; its which argument (DialogInterface.BUTTON_POSITIVE
    * or BUTTON_NEGATIVE) tells them apart. Button titles are string resource ids.
    */
   public static AlertDialog show(
           Context context,
           String alertMessage,
           DialogInterface.OnClickListener dialogClickListener,
           int positiveButtonTitle,
           int negativeButtonTitle)  {

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      // With setCancelable(false), back press and outside touches do not dismiss the dialog, so
      // the user must pick a button.
      builder.setMessage(alertMessage)
              .setCancelable(false)
              .setPositiveButton(positiveButtonTitle, dialogClickListener)
              .setNegativeButton(negativeButtonTitle, dialogClickListener);
      AlertDialog alertDialog = builder.create();

      alertDialog.show();
      // The dialog is already showing when returned; callers can keep it to dismiss it later.
      return alertDialog;
   }

   public static AlertDialog show(Context context, String title, String alertMessage, DialogInterface.OnClickListener dialogClickListener, int positiveButtonTitle, int negativeButtonTitle) {

      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(alertMessage)
              .setCancelable(false)
              .setTitle(title)
              .setPositiveButton(positiveButtonTitle, dialogClickListener)
              .setNegativeButton(negativeButtonTitle, dialogClickListener);

      AlertDialog alertDialog = builder.create();

      alertDialog.show();
      return alertDialog;
   }
}
