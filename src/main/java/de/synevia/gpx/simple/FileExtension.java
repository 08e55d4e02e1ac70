/*
 * Holds the file extension used for GPX files, without a dot.
 */
package de.synevia.gpx.simple;

class FileExtension {

	static final String GPX = "gpx";
}
