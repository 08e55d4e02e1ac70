package de.synevia.websync;

import java.io.File;

/**
 * A name and the file that is posted under it
 * @see FileUploadRequest
 */
public class NameFilePair {
	private String name;
	private File file;
	
	/**
	 * Neither argument is checked; a null name or file is kept as given.
	 */
	public NameFilePair(String name, File file) {
		this.name = name;
		this.file = file;
	}
	
	public String getName() {
		return name;
	}
	
	public File getFile() {
		return file;
	}
	
}
