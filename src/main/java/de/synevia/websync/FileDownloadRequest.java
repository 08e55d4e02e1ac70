/*
 * Downloads each DownloadInfoTuple in turn on a background thread, saves the response body under
 * the tuple's folder plus filename, and returns the list of written paths. When setPostValues has
 * been given a list, every request is sent as a URL-encoded form POST with the same body;
 * otherwise a plain GET is made. Progress goes through publishProgress to onProgressUpdate, which
 * picks the listener overload by argument count. onPostExecute reports success only if every
 * recorded path exists. Setters should be called before execute, since doInBackground reads the
 * fields while it runs.
 */
package de.synevia.websync;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a file from a specific url
 * <p>
 * Be sure to add {@link android.Manifest.permission#INTERNET}, 
 * {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} 
 * and {@link android.Manifest.permission#ACCESS_NETWORK_STATE} 
 * to your manifests permissions.
 * </p>
 */
public class FileDownloadRequest extends AsyncTask<DownloadInfoTuple, Integer, List<String>> { 

    /**
     * Receives the final result on the UI thread; it is called without a null check, so it must be
     * non-null.
     */
    private DownloadFinishedListener mPostListener;
    /**
     * May be null; progress updates are then dropped.
     */
    private DownloadProgressUpdateListener mProgressListener;
    /**
     * Null selects GET; a non-null list, even an empty one, turns every download into a POST.
     */
    private List<NameValuePair> mPostValues;
    /**
     * Connect timeout in milliseconds applied to each connection; no read timeout is set here.
     */
    private int connectionTimeout = 6000;
    
    /**
     * Interface definition for a callback to be invoked when the download is finished
     */
    public interface DownloadFinishedListener {
    	public void onDownloadError(String errorMsg);
    	public void onDownloadSucceeded();
    }
    
    /**
     * Interface definition for a callback to be invoked when the progress of the download is updated
     */
    public interface DownloadProgressUpdateListener {
    	/**
    	 * Receives the running byte count rather than a percentage, used when the server sends no
    	 * length.
    	 */
    	public void onProgressUpdate(Integer percentage);
    	/**
    	 * Used when the content length is known: a percentage plus the total size in bytes.
    	 */
    	public void onProgressUpdate(Integer percentage, Integer size);
    }
    
    public FileDownloadRequest(DownloadFinishedListener postListener, DownloadProgressUpdateListener progressListener) {
    	mPostListener = postListener;
    	mProgressListener = progressListener;
    }
    
    public void setPostValues(List<NameValuePair> values) {
    	mPostValues = values;
    }

	@Override
	protected void onPreExecute() {
	       super.onPreExecute();
	}
	
	public void setConnectionTimeout(int millis) {
		connectionTimeout = millis;
	}
	

	/**
	 * Joins the pairs as name=value with "&", e.g. [(a,1),(b,x y)] gives "a=1&b=x+y".
	 */
	private String getPostValuesAsString(List<NameValuePair> values) throws UnsupportedEncodingException {
		String postparameter = "";
		boolean firstTime = true;
		
		// This iterates mPostValues, not the argument. Names and values are URL-encoded as UTF-8.
		// An empty list returns an empty string.
		for(NameValuePair value : mPostValues) {
			if (firstTime) {
				firstTime = false;
				postparameter = "";
			}
			else
				postparameter += "&";
			
			postparameter += URLEncoder.encode(value.getName(), "UTF-8") + "=" + URLEncoder.encode(value.getValue(), "UTF-8");
		}
		return postparameter;
	}

	@Override
	protected List<String> doInBackground(DownloadInfoTuple... infoTuples) {
		int count = 0;
		URL url = null;
		String filename = "";
		InputStream input;
		HttpURLConnection httpConn = null;
		List<String> files = new ArrayList<String>();
		try { 
			for (DownloadInfoTuple infoTuple : infoTuples) {
		        // Each iteration opens a fresh connection; httpConn holds only the latest, so that
		        // finally can disconnect it.
		        url       = new URL(infoTuple.getUrl());
		        filename  = infoTuple.getFilename();    
		        httpConn = (HttpURLConnection) url.openConnection();
		        httpConn.setConnectTimeout(connectionTimeout);

		        if(mPostValues != null) {
		        	httpConn.setDoOutput(true);
		        	httpConn.setDoInput(true);
		        	httpConn.setUseCaches(false);
		        	httpConn.setRequestMethod("POST");
		        	httpConn.addRequestProperty("Content-Type","application/x-www-form-urlencoded");
		        	// The body is rebuilt per tuple from the same list, and its byte length is
		        	// sent as Content-Length.
		        	byte[] postVals = getPostValuesAsString(mPostValues).getBytes("UTF-8");
		        	httpConn.addRequestProperty("Content-Length", postVals.length + "");
		        	httpConn.addRequestProperty("Connection","close");
		        	OutputStream postStream = httpConn.getOutputStream();
		        	postStream.write(postVals, 0, postVals.length);
		        	postStream.flush();
		        	postStream.close();
		        	input = httpConn.getInputStream();
		        } else {
		        	httpConn.connect();
		        	// The data is read from url.openStream() with an 8 KB buffer, while filesize
		        	// below still comes from httpConn.
		        	input = new BufferedInputStream(url.openStream(), 8192);
		        }

		        // This is -1 when the server sends no length, which switches progress to raw byte
		        // counts.
		        int filesize = httpConn.getContentLength(); 
		        String folder = infoTuple.getFolder();
		        File folderFile = new File(folder);
		        if (!folderFile.exists()) {
		        	// mkdir creates only the last path level, so parent directories must already
		        	// exist.
		        	folderFile.mkdir();
		        }
		        // Folder and filename are joined without a separator, so the folder string must
		        // end with one, e.g. "/sdcard/dl/" + "a.zip".
		        folder = folder + filename;
		        // The path is recorded before writing; a download that fails midway empties the list,
		        // so onPostExecute reports it as failed.
		        files.add(folder);
		        
		        OutputStream output = new FileOutputStream(folder);
		        byte data[] = new byte[1024];
		        long total = 0; 
		        while ((count = input.read(data)) != -1) {
		            total += count; 
		            // With a known size the values are percentage and size, e.g. 512 of 2048 bytes
		            // gives 25 and 2048; otherwise a single value holds the total bytes read so
		            // far.
		            if (filesize >= 0)
		            	publishProgress((int)(total*100.0/filesize), filesize);
		            else 
		            	publishProgress((int)total);
		            
		            if (Utils.showResponseInLogCat())
		            	Log.e("Websync", "FileDownloadRequest: " + new String(data));
		            output.write(data, 0, count);
		        }
		        output.flush();
		        output.close();
		        input.close();
		        httpConn.disconnect();
			}
	    } catch(Exception e) {
	    	Log.e("Error: ", String.valueOf(e.getMessage()));
	    	// onPostExecute reports the failure on the UI thread, once.
	    	files.clear();
	    } finally {
	    	// Disconnects the connection in use when an exception interrupts the loop; after a
	    	// normal finish it repeats the disconnect of the last one.
	    	if (httpConn != null)
	    		httpConn.disconnect();
	    }
	    return files;
	}
	
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	if (mProgressListener != null) { 
    		// One value comes from downloads of unknown length, two from ones of known length.
    		if (progress.length == 1)
    			mProgressListener.onProgressUpdate(progress[0]);
    		else
    			mProgressListener.onProgressUpdate(progress[0], progress[1]);
    	}
    }

    @Override
    protected void onPostExecute(List<String> files) { 
    	// An empty list means a download failed or no tuples were given.
    	if (files.size() > 0) {
    		boolean allfilesdownloaded = true;
    		// Stops at the first missing file; any missing file reports DOWNLOAD_FAILED.
    		for (String filename : files) {
		    	File outputfile = new File(filename);
		    	if (!outputfile.exists()) {
		    		allfilesdownloaded = false;
		    		break;
		    	}
    		}
	        if (allfilesdownloaded)
	        	mPostListener.onDownloadSucceeded();
	        else
	        	mPostListener.onDownloadError(ServerResponse.DOWNLOAD_FAILED);
    	} else {
    		mPostListener.onDownloadError(ServerResponse.DOWNLOAD_FAILED);
    	}
    }  
}
