/*
 * Subclasses implement toGPX by calling these helpers, which print tab-indented XML to a
 * PrintStream and escape text and attribute values. Latitude and longitude always have a value.
 * The boxed fields stay null until a subclass sets them, and the IfNotNull writers skip null, so
 * an absent value leaves no empty element.
 */
package de.synevia.gpx;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

import de.synevia.gpx.simple.FormatString;

/**
 * Base of the GPX points: the location with its optional values, and the helpers that write them
 * as indented XML.
 */
public abstract class GPXBasePoint {

	protected float latitude;
	protected float longitude;
	/**
	 * Null means the value is absent; the writers below leave such a field out.
	 */
	protected Float elevation = null;
	protected Date timeStamp = null;
	protected String name = null;
	protected String type = null;
	protected String description = null;
	protected Float hDop = null;
	protected Float vDop = null;

	public GPXBasePoint(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Writes this point as a GPX element.
	 */
	public abstract void toGPX(PrintStream outStream);

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public Float getElevation() {
		return elevation;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public Float getHDop() {
		return hDop;
	}

	public Float getVDop() {
		return vDop;
	}

	/**
	 * Writes the opening tag with its attributes; the i-th name pairs with the i-th value.
	 */
	protected void openXmlTag(String tag, PrintStream outStream, ArrayList<String> attributeNames,
			ArrayList<String> attributeValues, boolean newLine, int indent) {
		indent(outStream, indent);
		outStream.print("<" + tag);
		// Both lists must be the same length and hold no null value. Attribute names are printed
		// unescaped. Example: tag wpt, names lat and lon, values 52.5 and 13.4, indent 1 prints a
		// tab followed by <wpt lat="52.5" lon="13.4">.
		for (int i = 0; i < attributeNames.size(); i++) {
			outStream.print(" " + attributeNames.get(i) + "=\"" + escape(attributeValues.get(i)) + "\"");
		}
		outStream.print(">");
		if (newLine) {
			outStream.println();
		}
	}

	protected void closeXmlTag(String tag, PrintStream outStream, boolean newLine, int indent) {
		indent(outStream, indent);
		outStream.print("</" + tag + ">");
		if (newLine) {
			outStream.println();
		}
	}

	protected void putFloatValueInXmlIfNotNull(String tag, Float value, PrintStream outStream, int indent) {
		if (value != null) {
			putValue(tag, Float.toString(value), outStream, indent);
		}
	}

	/**
	 * Writes the time in the format that GPXCreator writes and GPXReader reads.
	 */
	protected void putDateTimeValueInXmlIfNotNull(String tag, Date value, PrintStream outStream, int indent) {
		if (value != null) {
			// Holds the shared formatter object's lock for the format call, so writers that lock
			// the same object take turns using it.
			synchronized (FormatString.dateFormatUS) {
				putValue(tag, FormatString.dateFormatUS.format(value), outStream, indent);
			}
		}
	}

	protected void putStringValueInXmlIfNotNull(String tag, String value, PrintStream outStream, int indent) {
		if (value != null) {
			putValue(tag, value, outStream, indent);
		}
	}

	private void putValue(String tag, String value, PrintStream outStream, int indent) {
		indent(outStream, indent);
		// Always ends the line, unlike the tag helpers, whose newLine flag lets text follow on the
		// same line.
		outStream.println("<" + tag + ">" + escape(value) + "</" + tag + ">");
	}

	private static void indent(PrintStream outStream, int indent) {
		for (int i = 0; i < indent; i++) {
			outStream.print("\t");
		}
	}

	private static String escape(String value) {
		// The & is replaced first, so the & of entities added by the later replacements is not
		// escaped again. Example: a<b & c becomes a&lt;b &amp; c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
