package de.synevia.websync;

/**
 * Interface definition for a callback to be invoked when a post request was finished.
 * @see PostSingleValueRequest
 * @see PostValueRequest
 */
public interface PostFinishedListener {
	/**
	 * When no response arrived, errorMsg is null.
	 */
	public void onRequestError(String errorMsg);
	public void onRequestSucceeded(String response);
}
