package de.synevia.gpx.simple;

import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This builds one GPX 1.1 DOM in memory. Way points, tracks and metadata are appended in call
 * order, and the writer methods serialise the current state. It is not synchronised, and each add
 * method writes to the element that was most recently opened.
 */
public class GPXCreator {

	// ===========================================================
	// Fields
	// ===========================================================
	// Global
	private String mAuthor = null;
	/**
	 * This stays null if the parser configuration fails in createDomMeta. Every later call then
	 * throws NullPointerException.
	 */
	private Document mDocument = null;

	// Meta
	private Element mMetaDataElement = null;

	// Track
	private Element mGpxElement = null;
	private Element mTrkElement = null;
	private Element mWptElement = null;

	/**
	 * This is the segment that receives new track points. It is replaced whenever a new track is
	 * opened, so earlier segments receive no more points.
	 */
	private Element mTrksegElement = null;
	/**
	 * This is the most recent track point. All addElementToTrkpt* and extension methods write
	 * here, so they must follow addTrkptElement.
	 */
	private Element mTrkpt = null;

	// Extensions of the current track point and way point
	private Element mExtensions = null;
	/**
	 * This is created lazily once per way point and reset when a new way point opens. It keeps a
	 * single extensions child per wpt.
	 */
	private Element mWptExtensions = null;

	/**
	 * This is set by the first writeToFile or writeToLog call.
	 */
	private boolean timestampAlreadyAdded = false;

	public enum MMITag {
		SOC, FULL_CHARGE_CAPACITY, SUPPORT, SUPPORT_LEVEL, AGILITY, TORQUE, OVERRUN_DISTANCE, SPEED, BRAKE_ASSISTANT, DRIVE_MODE, HR_SETPOINT, OPERATION_MODE, HR_MODE

	}

	// ===========================================================
	// Constructors
	// ===========================================================

	public GPXCreator(final String pAuthor) {
		this.mAuthor = pAuthor;
		// Metadata must exist before any add call, because addElementToMetadata appends to
		// mMetaDataElement.
		createDomMeta();
	}

	/**
	 * create the gpx meta data with all not changeable values
	 */
	private void createDomMeta() {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root element
			this.mDocument = docBuilder.newDocument();
			// The attributes are set as plain names, not namespace-aware nodes. The xmlns and xsi
			// prefixes appear only as literal attribute text.
			this.mGpxElement = this.mDocument.createElement("gpx");
			this.mDocument.appendChild(mGpxElement);

			Attr attr1 = this.mDocument.createAttribute("xmlns");
			attr1.setValue("http://www.topografix.com/GPX/1/1");
			Attr attr2 = this.mDocument.createAttribute("creator");
			attr2.setValue("de.synevia.gpx.Writer");
			Attr attr3 = this.mDocument.createAttribute("version");
			attr3.setValue("1.1");
			Attr attr4 = this.mDocument.createAttribute("xmlns:xsi");
			attr4.setValue("http://www.w3.org/2001/XMLSchema-instance");
			Attr attr5 = this.mDocument.createAttribute("xsi:schemaLocation");
			attr5.setValue("http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");

			this.mGpxElement.setAttributeNode(attr1);
			this.mGpxElement.setAttributeNode(attr2);
			this.mGpxElement.setAttributeNode(attr3);
			this.mGpxElement.setAttributeNode(attr4);
			this.mGpxElement.setAttributeNode(attr5);

			// Meta data
			this.mMetaDataElement = this.mDocument.createElement("metadata");
			this.mGpxElement.appendChild(this.mMetaDataElement);

			// A null or empty author leaves metadata without an author element.
			if (this.mAuthor != null && this.mAuthor.length() > 0) {
				this.addElementToMetadata("author", "name", this.mAuthor);
			}
		} catch (ParserConfigurationException pce) {
			// On failure the exception is only printed, and the fields stay null.
			pce.printStackTrace();
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void openNewTrkSeg() {
		// Each call starts a new trk with exactly one trkseg, so points after this call go to a
		// separate track.
		this.mTrkElement = this.mDocument.createElement("trk");
		this.mGpxElement.appendChild(this.mTrkElement);

		this.mTrksegElement = this.mDocument.createElement("trkseg");
		this.mTrkElement.appendChild(this.mTrksegElement);
	}

	@SuppressWarnings("unused")
	public void openNewTrkSegWithName(final String name) {
		this.mTrkElement = this.mDocument.createElement("trk");
		this.mGpxElement.appendChild(this.mTrkElement);

		Element trkNameElement;
		// A null name omits the name element. An empty string still writes an empty name.
		if (name != null) {
			trkNameElement = this.mDocument.createElement("name");
			this.mTrkElement.appendChild(trkNameElement);
			trkNameElement.appendChild(this.mDocument.createTextNode(name));
		}

		this.mTrksegElement = this.mDocument.createElement("trkseg");
		this.mTrkElement.appendChild(this.mTrksegElement);
	}

	/**
	 * This appends a wpt and makes it the target for the way point add methods. Only lat, lon and
	 * time are written, even though ele and speed are built.
	 */
	public void openAndAddNewWpt(final Location location) {
		// Way Point
		this.mWptElement = this.mDocument.createElement("wpt");
		this.mGpxElement.appendChild(mWptElement);

		Attr attrLat = this.mDocument.createAttribute("lat");
		Attr attrLon = this.mDocument.createAttribute("lon");

		Element eleElem = this.mDocument.createElement("ele");
		Element timeElem = this.mDocument.createElement("time");
		Element speedElem = this.mDocument.createElement("speed");

		// A null location writes "0" for the coordinates and "0" as the time text, which is not a
		// date.
		if (location != null) {
			// The formatters come from FormatString, and their US names suggest a dot as the
			// decimal separator whatever the device locale.
			attrLat.setValue(FormatString.sixDecimalUS.format(location.getLatitude()));
			attrLon.setValue(FormatString.sixDecimalUS.format(location.getLongitude()));
			eleElem.appendChild(this.mDocument.createTextNode(FormatString.twoDecimalUS.format(location.getAltitude())));
			timeElem.appendChild(this.mDocument.createTextNode(FormatString.dateFormatUS.format(new Date(location
					.getTime()))));
			speedElem.appendChild(this.mDocument
					.createTextNode(FormatString.twoDecimalUS.format(location.getSpeed())));
		} else {
			attrLat.setValue("0");
			attrLon.setValue("0");
			eleElem.appendChild(this.mDocument.createTextNode("0"));
			timeElem.appendChild(this.mDocument.createTextNode("0"));
			speedElem.appendChild(this.mDocument.createTextNode("0"));
		}

		this.mWptElement.setAttributeNode(attrLat);
		this.mWptElement.setAttributeNode(attrLon);
		// only the time is written to a way point
		this.mWptElement.appendChild(timeElem);

		// A new way point gets its own extensions element on first use.
		this.mWptExtensions = null;
	}

	// ===========================================================
	// Way Point additional Informations
	// ===========================================================
	public void addNameToWpt(final String name) {
		Element nameElem = this.mDocument.createElement("name");
		nameElem.appendChild(this.mDocument.createTextNode(name));
		this.mWptElement.appendChild(nameElem);
	}

	public void addSymToWpt(final String sym) {
		Element symElem = this.mDocument.createElement("sym");
		symElem.appendChild(this.mDocument.createTextNode(sym));
		this.mWptElement.appendChild(symElem);
	}

	public void addTypeToWpt(final String type) {
		Element typeElem = this.mDocument.createElement("type");
		typeElem.appendChild(this.mDocument.createTextNode(type));
		this.mWptElement.appendChild(typeElem);
	}

	public void addDescToWpt(final String desc) {
		Element descElem = this.mDocument.createElement("desc");
		descElem.appendChild(this.mDocument.createTextNode(desc));
		this.mWptElement.appendChild(descElem);
	}

	/**
	 * Add an entry as element to the waypoint section, e.g.: <'nodeName'>'value'</'nodeName'>
	 * @param nodeName element name
	 * @param value String value
	 */
	public void addElementToWpt(final String nodeName, final String value) {
		Element newElement = this.mDocument.createElement(nodeName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		this.mWptElement.appendChild(newElement);
	}

	/**
	 * Add an entry as sub-element to the waypoint extension part, e.g.:
	 * <wpt><extensions><'nodeName'>'value'</'nodeName'></extensions></wpt>
	 * @param nodeName element name
	 * @param value String value
	 */
	public void addElementToWptExtensions(final String nodeName, final String value) {
		// The same check appears in every extensions method, so whichever method is called first
		// creates the container.
		if (this.mWptExtensions == null) {
			this.mWptExtensions = this.mDocument.createElement("extensions");
			this.mWptElement.appendChild(this.mWptExtensions);
		}

		Element newElement = this.mDocument.createElement(nodeName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		this.mWptExtensions.appendChild(newElement);
	}

	/**
	 * Add an entry as sub-element to an entry in the waypoint section, e.g.:
	 * <'nodeName'><'nodeChildName'>'value'</'nodeChildName'></'nodeName'>
	 * @param nodeName element name
	 * @param nodeChildName element child name
	 * @param value String value
	 */
	public void addElementToWpt(final String nodeName, final String nodeChildName, final String value) {
		// Each call adds a new parent element, even if one with the same name exists. Repeated
		// calls produce sibling elements.
		Element parentNode = this.mDocument.createElement(nodeName);
		this.mWptElement.appendChild(parentNode);

		Element newElement = this.mDocument.createElement(nodeChildName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		parentNode.appendChild(newElement);
	}

	/**
	 * Add an entry as sub-element to an entry in the waypoint extensions part, , e.g.:
	 * <wpt><extensions><'nodeName'><'nodeChildName'>'value'</'nodeChildName'></'nodeName'></extensions></wpt>
	 * @param nodeName element name
	 * @param nodeChildName element child name
	 * @param value String value
	 */
	public void addElementToWptExtensions(final String nodeName, final String nodeChildName, final String value) {
		if (this.mWptExtensions == null) {
			this.mWptExtensions = this.mDocument.createElement("extensions");
			this.mWptElement.appendChild(this.mWptExtensions);
		}

		Element parentNode = this.mDocument.createElement(nodeName);
		this.mWptExtensions.appendChild(parentNode);

		Element newElement = this.mDocument.createElement(nodeChildName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		parentNode.appendChild(newElement);
	}

	/**
	 * Add multiple sub-element to an entry in the waypoint part, e.g.:
	 * <'nodeName'><'nodeChildName'>'value'</'nodeChildName'></'nodeName'>
	 * @param valueObjs list of element names and values
	 */
	public void addElementToWpt(final String nodeName, final List<NodeValue> valueObjs) {
		Element parentNode = this.mDocument.createElement(nodeName);
		this.mWptElement.appendChild(parentNode);

		Element newElement;
		// An empty list leaves an empty parent element. A null list throws NullPointerException
		// after the parent has already been appended.
		for (NodeValue obj : valueObjs) {
			newElement = this.mDocument.createElement(obj.getNodeName());
			newElement.appendChild(this.mDocument.createTextNode(obj.getValue()));
			parentNode.appendChild(newElement);
		}
	}

	/**
	 * Add multiple sub-elements to the waypoint extensions part of the xml, e.g.:
	 * <wpt><extensions><'nodeName'><'valueObjs.get(0).value'>'valueObjs.get(0).getValue()'<'valueObjs.get(1).value'>'valueObjs.get(1).getValue()'</'nodeChildName'></'nodeName'></extensions></wpt>
	 * @param nodeName element name
	 * @param valueObjs list of element names and values
	 */
	public void addElementToWptExtensions(final String nodeName, final List<NodeValue> valueObjs) {
		if (this.mWptExtensions == null) {
			this.mWptExtensions = this.mDocument.createElement("extensions");
			this.mWptElement.appendChild(this.mWptExtensions);
		}

		Element parentNode = this.mDocument.createElement(nodeName);
		this.mWptExtensions.appendChild(parentNode);

		Element newElement;
		for (NodeValue obj : valueObjs) {
			newElement = this.mDocument.createElement(obj.getNodeName());
			newElement.appendChild(this.mDocument.createTextNode(obj.getValue()));
			parentNode.appendChild(newElement);
		}
	}

	/**
	 * Add an entry as element to the metadata section, e.g.: <'nodeName'>'value'</'nodeName'>
	 * @param nodeName element name
	 * @param value String value
	 */
	public void addElementToMetadata(final String nodeName, final String value) {
		Element newElement = this.mDocument.createElement(nodeName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		this.mMetaDataElement.appendChild(newElement);
	}

	/**
	 * Add a new Meta entry as element to the metadata section, e.g.: <'nodeName'>'value'</'nodeName'>
	 * @param tag MMI tag that selects the element name
	 * @param value String value
	 */
	public void addMMIElementToMetadata(MMITag tag, String value) {
		// Each tag maps to a fixed element name shared with the track point extensions. For
		// example, BRAKE_ASSISTANT is written as mmi_break_assist.
		switch (tag) {
			case SOC :
				this.addElementToMetadata("mmi_soc_percentage", value);
				break;
			case FULL_CHARGE_CAPACITY :
				this.addElementToMetadata("mmi_full_charge_capa", value);
				break;
			case SUPPORT :
				this.addElementToMetadata("mmi_support", value);
				break;
			case SUPPORT_LEVEL :
				this.addElementToMetadata("mmi_support_level", value);
				break;
			case AGILITY :
				this.addElementToMetadata("mmi_agility", value);
				break;
			case TORQUE :
				this.addElementToMetadata("mmi_torque", value);
				break;
			case OVERRUN_DISTANCE :
				this.addElementToMetadata("mmi_overrun_distance", value);
				break;
			case SPEED :
				this.addElementToMetadata("mmi_speed", value);
				break;
			case BRAKE_ASSISTANT :
				this.addElementToMetadata("mmi_break_assist", value);
				break;
			case DRIVE_MODE :
				this.addElementToMetadata("mmi_drive_mode", value);
				break;
			case HR_SETPOINT :
				this.addElementToMetadata("mmi_hr_setpoint", value);
				break;
			case OPERATION_MODE :
				this.addElementToMetadata("mmi_operation_mode", value);
				break;
			case HR_MODE :
				this.addElementToMetadata("mmi_hr_mode", value);
				break;

		}
	}

	/**
	 * Add an entry as sub-element to an entry in the metadata part, e.g.:
	 * <'nodeName'><'nodeChildName'>'value'</'nodeChildName'></nodeName'>
	 * @param nodeName element name
	 * @param nodeChildName element child name
	 * @param value String value
	 */
	public void addElementToMetadata(final String nodeName, final String nodeChildName, final String value) {
		Element parentNode = this.mDocument.createElement(nodeName);
		this.mMetaDataElement.appendChild(parentNode);

		Element newElement = this.mDocument.createElement(nodeChildName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		parentNode.appendChild(newElement);
	}

	public void addTrkptElement(final Location location, final boolean showSpeed, final boolean showAltitude,
			final boolean withTimestamp) {
		// A track is opened implicitly only when none exists yet. Later tracks need an explicit
		// openNewTrkSeg.
		if (this.mTrkElement == null) {
			this.openNewTrkSeg();
		}
		// Track points
		this.mTrkpt = this.mDocument.createElement("trkpt");
		this.mTrksegElement.appendChild(mTrkpt);
		Attr attrLat = this.mDocument.createAttribute("lat");
		Attr attrLon = this.mDocument.createAttribute("lon");

		Element eleElem = this.mDocument.createElement("ele");
		Element timeElem = this.mDocument.createElement("time");
		Element speedElem = this.mDocument.createElement("speed");

		// A null location gives a point at lat 0, lon 0 with "0" in every child.
		if (location != null) {
			attrLat.setValue(FormatString.sixDecimalUS.format(location.getLatitude()));
			attrLon.setValue(FormatString.sixDecimalUS.format(location.getLongitude()));
			eleElem.appendChild(this.mDocument.createTextNode(FormatString.twoDecimalUS.format(location.getAltitude())));
			timeElem.appendChild(this.mDocument.createTextNode(FormatString.dateFormatUS.format(new Date(location
					.getTime()))));
			speedElem.appendChild(this.mDocument
					.createTextNode(FormatString.twoDecimalUS.format(location.getSpeed())));
		} else {
			attrLat.setValue("0");
			attrLon.setValue("0");
			eleElem.appendChild(this.mDocument.createTextNode("0"));
			timeElem.appendChild(this.mDocument.createTextNode("0"));
			speedElem.appendChild(this.mDocument.createTextNode("0"));
		}

		this.mTrkpt.setAttributeNode(attrLat);
		this.mTrkpt.setAttributeNode(attrLon);
		// The children are appended in the order ele, speed, time, and each is included only when
		// its flag is set.
		if (showAltitude) {
			this.mTrkpt.appendChild(eleElem);
		}
		if (showSpeed) {
			this.mTrkpt.appendChild(speedElem);
		}
		if (withTimestamp) {
			this.mTrkpt.appendChild(timeElem);
		}

		// This resets the extension container so the new point gets its own extensions element.
		this.mExtensions = null;
	}

	public void addMMIElementToTrkptExtension(MMITag tag, double value) {
		// Doubles are written with two decimals. For example, 3.14159 becomes "3.14".
		this.addMMIElementToTrkptExtension(tag, FormatString.twoDecimalUS.format(value));

	}

	public void addMMIElementToTrkptExtension(MMITag tag, int value) {
		this.addMMIElementToTrkptExtension(tag, String.valueOf(value));
	}

	public void addMMIElementToTrkptExtension(MMITag tag, String value) {
		// A null value or tag adds nothing, but a non-null pair creates the extensions element
		// before the switch runs.
		if (value != null && tag != null) {
			if (this.mExtensions == null) {
				this.mExtensions = this.mDocument.createElement("extensions");
				this.mTrkpt.appendChild(this.mExtensions);
			}
			switch (tag) {
				case SOC :
					this.addElementToTrkptExtensions("mmi_soc_percentage", value);
					break;
				case FULL_CHARGE_CAPACITY :
					this.addElementToTrkptExtensions("mmi_full_charge_capa", value);
					break;
				case SUPPORT :
					this.addElementToTrkptExtensions("mmi_support", value);
					break;
				case SUPPORT_LEVEL :
					this.addElementToTrkptExtensions("mmi_support_level", value);
					break;
				case AGILITY :
					this.addElementToTrkptExtensions("mmi_agility", value);
					break;
				case TORQUE :
					this.addElementToTrkptExtensions("mmi_torque", value);
					break;
				case OVERRUN_DISTANCE :
					this.addElementToTrkptExtensions("mmi_overrun_distance", value);
					break;
				case SPEED :
					this.addElementToTrkptExtensions("mmi_speed", value);
					break;
				case BRAKE_ASSISTANT :
					this.addElementToTrkptExtensions("mmi_break_assist", value);
					break;
				case DRIVE_MODE :
					this.addElementToTrkptExtensions("mmi_drive_mode", value);
					break;
				case HR_SETPOINT :
					this.addElementToTrkptExtensions("mmi_hr_setpoint", value);
					break;
				case OPERATION_MODE :
					this.addElementToTrkptExtensions("mmi_operation_mode", value);
					break;
				case HR_MODE :
					this.addElementToTrkptExtensions("mmi_hr_mode", value);
					break;

			}
		}

	}

	/*
	 * Trackpoint additional Informations
	 */
	/**
	 * Add an entry as element to the track points section, e.g.: <'nodeName'>'value'</'nodeName'>
	 * @param nodeName element name
	 * @param value String value
	 */
	public void addElementToTrkpt(final String nodeName, final String value) {
		Element newElement = this.mDocument.createElement(nodeName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		this.mTrkpt.appendChild(newElement);
	}

	/**
	 * Add an entry as sub-element to the trackpoint extension part, e.g.:
	 * <trkpt><extensions><'nodeName'>'value'</'nodeName'></extensions></trkpt>
	 * @param nodeName element name
	 * @param value String value
	 */
	public void addElementToTrkptExtensions(final String nodeName, final String value) {
		if (this.mExtensions == null) {
			this.mExtensions = this.mDocument.createElement("extensions");
			this.mTrkpt.appendChild(this.mExtensions);
		}

		Element newElement = this.mDocument.createElement(nodeName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		this.mExtensions.appendChild(newElement);
	}

	/**
	 * Add an entry as sub-element to an entry in the trackpoints part, e.g.:
	 * <'nodeName'><'nodeChildName'>'value'</'nodeChildName'></'nodeName'>
	 * @param nodeName element name
	 * @param nodeChildName element child name
	 * @param value String value
	 */
	public void addElementToTrkpt(final String nodeName, final String nodeChildName, final String value) {
		Element parentNode = this.mDocument.createElement(nodeName);
		this.mTrkpt.appendChild(parentNode);

		Element newElement = this.mDocument.createElement(nodeChildName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		parentNode.appendChild(newElement);
	}

	/**
	 * Add an entry as sub-element to an entry in the trackpoints extensions part, , e.g.:
	 * <trkpt><extensions><'nodeName'><'nodeChildName'>'value'</'nodeChildName'></'nodeName'></extensions></trkpt>
	 * @param nodeName element name
	 * @param nodeChildName element child name
	 * @param value String value
	 */
	public void addElementToTrkptExtensions(final String nodeName, final String nodeChildName, final String value) {
		if (this.mExtensions == null) {
			this.mExtensions = this.mDocument.createElement("extensions");
			this.mTrkpt.appendChild(this.mExtensions);
		}

		Element parentNode = this.mDocument.createElement(nodeName);
		this.mExtensions.appendChild(parentNode);

		Element newElement = this.mDocument.createElement(nodeChildName);
		newElement.appendChild(this.mDocument.createTextNode(value));
		parentNode.appendChild(newElement);
	}

	/**
	 * Add multiple sub-element to an entry in the trackpoints part, e.g.:
	 * <'nodeName'><'nodeChildName'>'value'</'nodeChildName'></'nodeName'>
	 * @param valueObjs list of element names and values
	 */
	public void addElementToTrkpt(final String nodeName, final List<NodeValue> valueObjs) {
		Element parentNode = this.mDocument.createElement(nodeName);
		this.mTrkpt.appendChild(parentNode);

		Element newElement;
		for (NodeValue obj : valueObjs) {
			newElement = this.mDocument.createElement(obj.getNodeName());
			newElement.appendChild(this.mDocument.createTextNode(obj.getValue()));
			parentNode.appendChild(newElement);
		}
	}

	/**
	 * Add multiple sub-elements to the trackpoints extensions part of the xml, e.g.:
	 * <trkpt><extensions><'nodeName'><'valueObjs.get(0).value'>'valueObjs.get(0).getValue()'<'valueObjs.get(1).value'>'valueObjs.get(1).getValue()'</'nodeChildName'></'nodeName'></extensions></trkpt>
	 * @param nodeName element name
	 * @param valueObjs list of element names and values
	 */
	public void addElementToTrkptExtensions(final String nodeName, final List<NodeValue> valueObjs) {
		if (this.mExtensions == null) {
			this.mExtensions = this.mDocument.createElement("extensions");
			this.mTrkpt.appendChild(this.mExtensions);
		}

		Element parentNode = this.mDocument.createElement(nodeName);
		this.mExtensions.appendChild(parentNode);

		Element newElement;
		for (NodeValue obj : valueObjs) {
			newElement = this.mDocument.createElement(obj.getNodeName());
			newElement.appendChild(this.mDocument.createTextNode(obj.getValue()));
			parentNode.appendChild(newElement);
		}
	}

	/**
	 * The heart rate is written as a plain integer with no unit.
	 */
	public void addHeartRateToTrkptExtensions(final int heartRate) {
		if (this.mExtensions == null) {
			this.mExtensions = this.mDocument.createElement("extensions");
			this.mTrkpt.appendChild(this.mExtensions);
		}

		Element newElement = this.mDocument.createElement("heart_rate");
		newElement.appendChild(this.mDocument.createTextNode(Integer.toString(heartRate)));
		this.mExtensions.appendChild(newElement);
	}

	/**
	 * The phone time is written as the raw long, not formatted as a date.
	 */
	public void addPhoneTimeToTrkptExtensions(final long phoneTime) {
		if (this.mExtensions == null) {
			this.mExtensions = this.mDocument.createElement("extensions");
			this.mTrkpt.appendChild(this.mExtensions);
		}
		Element newElement = this.mDocument.createElement("phone_time");
		newElement.appendChild(this.mDocument.createTextNode(Long.toString(phoneTime)));
		this.mExtensions.appendChild(newElement);
	}

	/**
	 * Writes final gpx structure to a file. Time stamp will be added in the meta data section before the file is created
	 * @param file file where the gpx string will be written to
	 * @throws TransformerException if the file cannot be written
	 */
	public void writeToFile(final File file) throws TransformerException {
		try {
			// The metadata time is appended only on the first write. Later calls to writeToFile or
			// writeToLog reuse it, so the document does not gain a second time element.
			if (!this.timestampAlreadyAdded) {
				this.addElementToMetadata("time", FormatString.dateFormatUS.format(new Date(System.currentTimeMillis())));
				this.timestampAlreadyAdded = true;
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This Xalan-specific key sets indentation to two spaces. Transformers that do not
			// know it still honour INDENT.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			DOMSource source = new DOMSource(this.mDocument);

			// if file name does not end with .gpx, add .gpx
			String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
			File f = null;
			if (extension.equals("gpx")) {
				f = file;
			} else {
				f = new File(file.getAbsoluteFile() + ".gpx");
			}
			// If the folder does not exist --> create it
			String folder = f.getAbsolutePath().substring(0, f.getAbsolutePath().lastIndexOf(File.separator));
			File dir = new File(folder);
			if (!dir.exists()) {
				// The result of mkdirs is not checked. If it fails, the transform below reports the
				// error instead.
				dir.mkdirs();
			}
			// Any existing file at this path is overwritten by the whole document.
			transformer.transform(source, new StreamResult(f));
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (TransformerException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Writes final gpx structure to a string which will be written to logging. Time stamp will be added in the meta data section before it is written.
	 */
	public void writeToLog() {
		try {
			// This shares the flag with writeToFile, so logging first fixes the time that a later
			// file write will keep.
			if (!this.timestampAlreadyAdded) {
				this.addElementToMetadata("time", FormatString.dateFormatUS.format(new Date(System.currentTimeMillis())));
				this.timestampAlreadyAdded = true;
			}
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			DOMSource source = new DOMSource(this.mDocument);

			StringWriter writer = new StringWriter();
			transformer.transform(source, new StreamResult(writer));
			String output = writer.getBuffer().toString();
			// log in chunks of 1000 characters
			for (int i = 0; i <= (output.length() / 1000); i++)
				Log.e("TRACKING", output.substring(i * 1000, (((i + 1) * 1000) > output.length())
						? output.length()
						: ((i + 1) * 1000)));
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
}
