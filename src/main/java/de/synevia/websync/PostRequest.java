/*
 * Builds one multipart/form-data POST from up to three optional sources and returns the reply body
 * as text. Parts are written in a fixed order: the list values, then the array values, then the
 * files, each opened with the same random boundary, and the body ends with the closing boundary.
 * Text goes through a BufferedWriter while file bytes go straight to the underlying stream, so the
 * writer is flushed before each file. Any IOException yields null, which every caller treats as
 * failure.
 */
package de.synevia.websync;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Base class to post data to an url
 * <p>
 * Be sure to add {@link android.Manifest.permission#INTERNET}, 
 * {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} 
 * and {@link android.Manifest.permission#ACCESS_NETWORK_STATE} 
 * to your manifests permissions.
 * </p>
 */
class PostRequest {

	/**
	 * postValues, simplePostValues and nameFilePairs may each be null, and that source is then
	 * skipped.
	 */
	static String doWeb(String url, int connectionTimeout, List<NameValuePair> postValues, NameValuePair[] simplePostValues, NameFilePair[] nameFilePairs) {
		HttpURLConnection httpConn = null;
		String response = "";
		try {
			URL urlToPostUpTo = new URL(url);
			httpConn = (HttpURLConnection) urlToPostUpTo.openConnection();
			// Four dashes plus 25 random characters, fixed for the whole request.
			String boundary = "----" + Utils.getRandomBoundary();
			httpConn.setRequestMethod("POST");
			httpConn.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			httpConn.setConnectTimeout(connectionTimeout);
			httpConn.addRequestProperty("Connection", "close");
			httpConn.setDoOutput(true);
			OutputStream httpConnOutputStream = httpConn.getOutputStream();
			BufferedWriter httpConnBufferedWriter = new BufferedWriter(new OutputStreamWriter(httpConnOutputStream));
			if (postValues != null) {
				for(NameValuePair postValue : postValues) {
					// Parts are separated by "\n" line breaks, and each value is written as is,
					// with no encoding.
					httpConnBufferedWriter.write("\n--" + boundary + "\n");
		        	httpConnBufferedWriter.write("Content-Disposition: form-data; name=\"" + postValue.getName() + "\"");
		        	httpConnBufferedWriter.write("\n\n");
		        	httpConnBufferedWriter.write(postValue.getValue());
				}
			}
			if (simplePostValues != null) {
				for (NameValuePair value : simplePostValues) {
		        	httpConnBufferedWriter.write("\n--" + boundary + "\n");
		        	httpConnBufferedWriter.write("Content-Disposition: form-data; name=\"" + value.getName() + "\"");
		        	httpConnBufferedWriter.write("\n\n");
		        	httpConnBufferedWriter.write(value.getValue());
				}
			}
			if (nameFilePairs != null) {
	            for (NameFilePair nameFilePair : nameFilePairs) {
		        	httpConnBufferedWriter.write("\n--" + boundary + "\n");
		        	// The part name is also sent as the filename, and every file is labelled
		        	// Content-Type text/plain.
		        	httpConnBufferedWriter.write("Content-Disposition: form-data;"
		                        + "name=\"" + nameFilePair.getName() + "\";"
		                        + "filename=\"" + nameFilePair.getName() + "\""
		                        + "\nContent-Type: text/plain" + "\n\n"); 
		        	// Without this flush, buffered header text would reach the stream after the
		        	// file bytes written directly below.
		        	httpConnBufferedWriter.flush();
		        	FileInputStream fileInputStream = new FileInputStream(nameFilePair.getFile());
		        	byte [] buffer = new byte[1024];
		        	int len;
		        	try {
		        		while ((len = fileInputStream.read(buffer)) != -1)
		        			httpConnOutputStream.write(buffer, 0, len);
		        	} finally {
		        		fileInputStream.close();
		        	}
	            }
        	}

			httpConnOutputStream.flush();
        	httpConnBufferedWriter.write("\n--" + boundary + "--\n");
        	httpConnBufferedWriter.flush();
        	
        	// FINALIZE
        	httpConnOutputStream.close();
        	httpConnBufferedWriter.close();
        	
        	// GET RESPONSE
			InputStream inputStream = httpConn.getInputStream();
	        // Decodes the reply with the platform default charset.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	        String line = "";
	        while ((line = reader.readLine()) != null) {
	        	response += line + "\n";
	        	if (Utils.showResponseInLogCat())
	        		Log.e("Websync", "PostRequest: " + line);
	        }
	        // Removes only the final newline added by the loop, e.g. "OK\n" becomes "OK" and
	        // "A\nB\n" becomes "A\nB"; an empty body stays "".
	        if (response.contains("\n")) {
	        	response = response.substring(0, response.lastIndexOf("\n"));
	        }
	        // RETURN RESPONSE
	        return response;
		} catch (IOException exx) {
			exx.printStackTrace();
			// HTTP error statuses that make getInputStream throw also land here, so callers cannot
			// tell them apart from network failures.
			return null;
		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}
	}

}
