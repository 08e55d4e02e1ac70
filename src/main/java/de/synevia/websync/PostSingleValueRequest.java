/*
 * Posts the NameValuePairs given to execute as multipart text fields to one URL through
 * PostRequest.doWeb. On the UI thread it passes the full reply to onRequestSucceeded when the
 * reply starts with the expected result, and to onRequestError otherwise.
 */
package de.synevia.websync;

import android.os.AsyncTask;

/**
 * Posts a single String as value to a specific url
 * <p>
 * Be sure to add {@link android.Manifest.permission#INTERNET}, 
 * {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} 
 * and {@link android.Manifest.permission#ACCESS_NETWORK_STATE} 
 * to your manifests permissions.
 * </p>
 */
public class PostSingleValueRequest extends AsyncTask<NameValuePair, Integer, String> { 
    
    private PostFinishedListener mPostListener;
    
    private String url = "";
    /**
     * A prefix match: "OK" accepts "OK 42"; an empty string accepts any non-null reply, and so
     * does null.
     */
    private String expectedResult = "";
    private int connectionTimeout = 6000;
    
    public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int millis) {
		this.connectionTimeout = millis;
	}
	
	public PostSingleValueRequest(String urlToPostTo, String expectedResultFromServer, PostFinishedListener postListener) {
		url = urlToPostTo;
		expectedResult = expectedResultFromServer;
		mPostListener = postListener;
	}

	@Override
	protected void onPreExecute() {
	       super.onPreExecute();
	}

	@Override
	protected String doInBackground(NameValuePair... nameValuePairs) {
    	Thread.currentThread().setName("Post Up Task");  
		// The pairs are passed as the array source, with no list and no files.
		return PostRequest.doWeb(url, connectionTimeout, null, nameValuePairs, null);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

    @Override
	protected void onPostExecute(String result) { 
		super.onPostExecute(result);
		if (result != null) {
			if (expectedResult != null) {
				if (result.startsWith(expectedResult)) {
					mPostListener.onRequestSucceeded(result);
				} else {
					mPostListener.onRequestError(result);
				}
			} else {
				mPostListener.onRequestSucceeded(result);
			}
		} else {
			// A null result here means doWeb hit an I/O error.
			mPostListener.onRequestError(result);
		}
	}

}
