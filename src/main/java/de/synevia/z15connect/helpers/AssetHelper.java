package de.synevia.z15connect.helpers;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Gets Objects from Json-String encoded raw text file in asset folder.
 */
public class AssetHelper<T> {

    // Variables.
    private Context mContext;

    /**
     * Constructor.
     * @param context The application context.
     */
    public AssetHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns an initialized instance of the object type given.
     * @param clazz The class of the object.
     * @return An object of type clazz.
     */
    public T getInstanceOfT(Class<T> clazz)
    {
        try {
            // The class needs an accessible no-argument constructor; otherwise the stack trace is
            // printed and null is returned.
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads in a json-encoded object from a file in the asset folder.
     * @param filename The file including file extension.
     * @param clazz The class of the object.
     * @return The read in object.
     */
    public T getContent(String filename, Class<T> clazz) {
        T t = getInstanceOfT(clazz);
        // The instance only serves to get a runtime class for Gson; if getInstanceOfT returned
        // null this line throws a NullPointerException.
        return (T) new Gson().fromJson(readTextFile(filename), t.getClass());
    }

    /**
     * Reads in a text file.
     * @param filename The file including file extension.
     * @return The string content of the file.
     */
    public String readTextFile(String filename) {
        // Kept outside the try so the finally block can close it; it stays null if open fails,
        // which the NullPointerException catch absorbs.
        InputStream inputStream = null;
        BufferedReader reader;
        StringBuilder content = new StringBuilder();

        try {
            inputStream = mContext.getAssets().open(filename);

            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String textLine;
            while ((textLine = reader.readLine()) != null) {
                // Line breaks are dropped, so lines are joined directly; harmless for JSON but
                // changes any multi-line text.
                content.append(textLine);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // On any read error this is whatever was read so far, possibly an empty string, never
        // null.
        return content.toString();
    }
}
