/*
 * Opens the app's private SharedPreferences file, named by a string resource, and holds it in
 * mPreferences.
 */
package de.synevia.z15connect.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import de.synevia.z15connect.R;

/**
 * The application's preference file.
 */
public class ApplicationPreferences {

    private SharedPreferences mPreferences;

    public ApplicationPreferences(Context context) {
        mPreferences = context.getSharedPreferences(context.getString(R.string.pref_key_filename), Context.MODE_PRIVATE);
    }
}
