/*
 * Posts the constructor's value list, followed by the pairs given to execute, as multipart text
 * fields to one URL through PostRequest.doWeb. On the UI thread the reply goes to
 * onRequestSucceeded when it starts with the expected result or when that result is null, and to
 * onRequestError otherwise, including null for an I/O failure.
 */
package de.synevia.websync;

import android.os.AsyncTask;

import java.util.List;

/**
 * Posts a list of values and the given values to a specific url
 * <p>
 * Be sure to add {@link android.Manifest.permission#INTERNET}, 
 * {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} 
 * and {@link android.Manifest.permission#ACCESS_NETWORK_STATE} 
 * to your manifests permissions.
 * </p>
 */
public class PostValueRequest extends AsyncTask<NameValuePair, Integer, String> { 
    
    private PostFinishedListener mPostListener;
    
    private List<NameValuePair> mPostValue;
    private String url = "";
    private String expectedResult = "";
    private int connectionTimeout = 6000;
    
    public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int millis) {
		this.connectionTimeout = millis;
	}
	
	public PostValueRequest(List<NameValuePair> postValues, String urlToPostTo, String expectedResultFromServer, PostFinishedListener postListener) {
		mPostValue = postValues;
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
		// List parts come first in the body, then the execute arguments; either source may be
		// null.
		return PostRequest.doWeb(url, connectionTimeout, mPostValue, nameValuePairs, null);
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

    @Override
	protected void onPostExecute(String result) { 
		super.onPostExecute(result);
		if (result != null) {
			if (expectedResult != null) {
				// A prefix match, e.g. expected "OK" accepts "OK;12", and the full reply is
				// delivered.
				if (result.startsWith(expectedResult)) {
					mPostListener.onRequestSucceeded(result);
				} else {
					mPostListener.onRequestError(result);
				}
			} else {
				mPostListener.onRequestSucceeded(result);
			}
		} else {
			mPostListener.onRequestError(result);
		}
	}

}
