package de.synevia.z15connect.helpers;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.GregorianCalendar;

/**
 * Helper class for data manipulation.
 */
public class DataHelpers {

    /**
     * Returns string of hex values of a byte array.
     * @param bytes The byte array.
     * @return The String value of the byte array.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for(byte b : bytes) {
            // Masking with 0xff prints negative bytes as 0x80..0xff instead of sign-extended
            // values. Each byte ends with a comma, including the last.
            sb.append(String.format("0x%02x,", b & 0xff));
            count += 1;
            // The counter resets every 35 bytes but does not change the output.
            if (count == 35) {
                count = 0;
            }
        }
        return sb.toString();
    }

    /**
     * Returns the distance between two locations in meters.
     * @param lastLoc The first location.
     * @param newLoc The second location.
     * @return The distance in meters.
     */
    public static float distanceBetweenLocations(Location lastLoc, Location newLoc) {
        float[] results = new float[3];
        // results[0] receives the distance; the other slots hold bearings and are not used.
        Location.distanceBetween(lastLoc.getLatitude(), lastLoc.getLongitude(), newLoc.getLatitude(), newLoc.getLongitude(), results);
        return results[0];
    }

    /**
     * Returns string of hex values of a byte array. Bytes get two by two as "word" => MSB LSB.
     * @param bytes The byte array as input.
     * @return The string with the word values.
     */
    public static String byteArrayToWordHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Expects an even length; an odd length reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < bytes.length; i += 2)
        {
            // Big-endian pair: bytes 0x12, 0x34 give 0x1234.
            int word = (char)(((bytes[i] & 0xff) << 8)|(bytes[i+1] & 0xff));
            sb.append(String.format(" 0x%04x, ", word & 0xffff));
            count += 1;
            // A line break follows every 15 words.
            if (count == 15) {
                sb.append("\n");
                count = 0;
            }
        }

        // Delete the last two characters; an empty input leaves nothing to delete.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length()-1);
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    /**
     * Converts a date to epoch time.
     * @param date The date as calendar.
     * @return The epoch time in milliseconds, or the current time if the date is invalid.
     */
    public static long dateToTimestamp(GregorianCalendar date) {
        long result;
        try {
            result = date.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            result = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * Converts a char[] to Hex string.
     * @param char_list List of char values.
     * @return The converted hex string.
     */
    public static String charArrayToHexString(char[] char_list) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for(char hex : char_list){
            sb.append(String.format(" 0x%04x, ", hex & 0xffff));
            count += 1;
            if (count == 15){
                sb.append("\n");
                count = 0;
            }
        }
        // Delete the last two characters; an empty input leaves nothing to delete.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length()-1);
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }



    /**
     * Writes a String to a file given.
     * @param context The application context to obtain a File.
     * @param fileLocation The file location as string.
     * @param filename The filename including the extension as string.
     * @param data The data as string which should be stored.
     * @param append Whether the data should be appended or not.
     */
    public static void writeToFile(Context context, String fileLocation, String filename, String data, boolean append) {

        try {
            // If the directory does not exist, then create it.
            File dir = new File(fileLocation);
            // mkdir creates only the last directory level; missing parents make the file open
            // fail, which is then silently ignored.
            if (!dir.exists()) {dir.mkdir();}

            // Using a FileOutputStream.
            File logFile = new File(fileLocation, filename);
            FileOutputStream fos = new FileOutputStream(logFile, append);
            OutputStreamWriter osw = new OutputStreamWriter(fos);

            osw.write(data);
            osw.flush();
            osw.close();

        } catch (IOException e){
            // Write errors are ignored.
        }
    }

    /**
     * Concatenates two string arrays into one.
     * @param firstArray The first array to be concatenated.
     * @param secondArray The second array to be concatenated.
     * @return The resulting concatenated array.
     */
    public static String[] concatStringArrays(String[] firstArray, String[] secondArray) {
        // Either array being null throws a NullPointerException.
        int aLen = firstArray.length;
        int bLen = secondArray.length;
        String[] c = new String[aLen + bLen];
        System.arraycopy(firstArray, 0, c, 0, aLen);
        System.arraycopy(secondArray, 0, c, aLen, bLen);
        return c;
    }
}
