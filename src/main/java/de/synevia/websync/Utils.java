package de.synevia.websync;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Utility helper class providing useful methods.
 */
public class Utils {
	
	/**
	 * @see #showResponseInLogCat(boolean)
	 */
	private static boolean showResponseInLogCat = false;
	
	/**
	 * Enables/disables showing the server response.
	 */
	public static void showResponseInLogCat(boolean show) {
		// This is one static flag shared by every request in the process.
		showResponseInLogCat = show;
	}
	
	/**
	 * @return 	<b>true</b> if the server response should be shown in LogCat
	 */
	public static boolean showResponseInLogCat() {
		return showResponseInLogCat;
	}


	/**
	 * Gets given file's content as byte array.
	 * 
	 * @return	byte array containing the content
	 */
	public static byte[] fileToByteArray(File file) throws IOException {
		FileInputStream fileInputStream = new FileInputStream(file);
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		byte [] b = new byte[1024];
		int count;
		// The whole file is held in memory, so very large files can run out of heap.
		while((count = fileInputStream.read(b)) != -1) {
			byteArray.write(b, 0, count);
		}
		byte[] bytesFromFile = byteArray.toByteArray();
		fileInputStream.close();
		return bytesFromFile;
	}
	
	/**
	 * @return	a randomized String for MIME encoding
	 */
	public static String getRandomBoundary() {
		// Each of 25 characters is drawn from a 62-character set, so the boundary gets 25 letters
		// and digits after the "----" prefix.
		Random rand = new Random();
		StringBuilder boundary = new StringBuilder();
		int len = 25;
		String validatedChars = "AaBbC1cDdEe2FfGgH3hIiJj4KkLlM5mNnOo6PpQqR7rSsTt8UuVvW9wXxYy0Zz";
		for(int i=0; i<len; i++)
			boundary.append(validatedChars.charAt(rand.nextInt(validatedChars.length())));
		return boundary.toString();
	}
	
	/**
	 * Gets the current time as formatted string.
	 * 
	 * @return	a formatted time as string
	 */
	public static String getFormattedDateString() {
		Date now = new Date(System.currentTimeMillis());
		// The "yyy" pattern still prints the full year, for example 05.03.2021 14:07:09.
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyy HH:mm:ss", Locale.GERMANY);
		return dateFormat.format(now);
	}
}
