package de.synevia.websync;

/**
 * Helper class to define each file that should be downloaded
 * with FileDownloadRequest
 * @see FileDownloadRequest
 */
public class DownloadInfoTuple {
	private String url;
	private String folder;
	private String filename;
	
	/**
	 * @param url 	the url that will be downloaded from
	 * @param folder	the folder where the file should be saved
	 * @param filename 	the name of the file
	 */
	public DownloadInfoTuple(String url, String folder, String filename) {
		this.url = url;
		this.folder = folder;
		this.filename = filename;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public String getFolder() {
		return folder;
	}
	
}
