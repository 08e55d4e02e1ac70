/*
 * Uploads the files passed to execute as multipart parts, placed after the constructor's
 * name-value list, to one URL in the background through PostRequest.doWeb. On the UI thread the
 * server's reply is compared exactly with the expected result to choose between the two finish
 * callbacks.
 */
package de.synevia.websync;

import android.os.AsyncTask;

import java.util.List;

/**
 * Uploads a specific file to a specific url
 * <p>
 * Be sure to add {@link android.Manifest.permission#INTERNET}, 
 * {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} 
 * and {@link android.Manifest.permission#ACCESS_NETWORK_STATE} 
 * to your manifests permissions.
 * </p>
 */
public class FileUploadRequest extends AsyncTask<NameFilePair, Integer, String> { 

    private UploadProgressUpdateListener mProgressListener;
    public interface UploadProgressUpdateListener {
		void onProgressUpdate(Integer filesize);
    }
    
    private UploadFinishedListener mPostListener;
    public interface UploadFinishedListener {
    	public void onUploadError(String errorMsg);
    	public void onUploadSucceeded();
    }
    
    private List<NameValuePair> mPostValue;
    private String url = "";
    /**
     * Null accepts any non-null reply; otherwise the reply must equal this string exactly, e.g.
     * "OK" passes but "OK done" does not.
     */
    private String expectedResult = "";
    private int connectionTimeout = 6000;
    
    public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int millis) {
		this.connectionTimeout = millis;
	}
	
	public FileUploadRequest(List<NameValuePair> postValues, String urlToPostTo, String expectedResultFromServer, UploadFinishedListener postListener, UploadProgressUpdateListener progressListener) {
		mPostValue = postValues;
		url = urlToPostTo;
		expectedResult = expectedResultFromServer;
		mPostListener = postListener;
		mProgressListener = progressListener;
	}

	@Override
	protected void onPreExecute() {
	       super.onPreExecute();
	}

	@Override
	protected String doInBackground(NameFilePair... nameFilePairs) {
    	// Names the worker thread so the task can be told apart from other threads.
    	Thread.currentThread().setName("Post Up Task");  
		return PostRequest.doWeb(url, connectionTimeout, mPostValue, null, nameFilePairs);
	}
	
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	if (mProgressListener != null) {  
    		// Only the first value is forwarded.
    		mProgressListener.onProgressUpdate(progress[0]);
    	}
    }
    
    @Override
	protected void onPostExecute(String result) { 
		super.onPostExecute(result);
		if (result != null) {
			if (expectedResult != null) {
				if (result.equals(expectedResult)) {
					mPostListener.onUploadSucceeded();
				} else {
					mPostListener.onUploadError(result);
				}
			} else {
				mPostListener.onUploadSucceeded();
			}
		} else {
			// doWeb returns null on an I/O error, so the error callback then receives null rather
			// than a message.
			mPostListener.onUploadError(result);
		}
	}
}
