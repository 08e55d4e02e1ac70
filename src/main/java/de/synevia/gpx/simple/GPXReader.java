/*
 * Reads GPX XML through DOM into flat lists: readTrackFromFile turns every trkpt inside a trkseg
 * into an Android Location, and readWayPointsFromFile turns every wpt into a WayPoint. Each reader
 * builds its own parser, loads the whole file into memory and hands each matched element to
 * createLocation or createWayPoint. Those read the lat and lon attributes and the first matching
 * descendant of each optional tag. Parser and I/O failures are only printed, so the caller gets
 * whatever list was filled, which is empty when the file could not be parsed. Times containing Z
 * are parsed with FormatString.dateFormatZUS, all others with FormatString.dateFormatUS.
 */
package de.synevia.gpx.simple;

import android.location.Location;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper class to read gpx files.
 * Only the very basics of a gpx file are parsed.
 *
 */
public class GPXReader {

    /**
     * Builds a Location from a trkpt element. lon and lat must be present; an empty or missing
     * value throws from parseDouble. A missing or empty ele leaves the altitude unset.
     */
    public static Location createLocation(Element e) {
        Location l = new Location("");

        l.setLongitude(Double.parseDouble(e.getAttribute("lon")));
        l.setLatitude(Double.parseDouble(e.getAttribute("lat")));
        // getElementsByTagName searches the whole subtree, not only direct children, and item(0)
        // is the first match in document order.
        NodeList elevations = e.getElementsByTagName("ele");
        if (elevations.getLength() > 0 && !elevations.item(0).getTextContent().trim().isEmpty()) {
            l.setAltitude(Double.parseDouble(elevations.item(0).getTextContent()));
        }

        // A missing time element leaves the time unset. Any ParseException is only printed, which
        // leaves the time unset and also skips the speed step below.
        try {
            NodeList times = e.getElementsByTagName("time");
            if (times.getLength() > 0) {
                String dateString = times.item(0).getTextContent();
                // The Z test looks anywhere in the string, not only at its end.
                if (dateString.contains("Z")) {
                    l.setTime(FormatString.dateFormatZUS.parse(dateString).getTime());
                } else {
                    l.setTime(FormatString.dateFormatUS.parse(dateString).getTime());
                }
            }

            // Reached only when the time step did not throw. A malformed speed throws
            // NumberFormatException, which neither catch handles, so it leaves the method.
            if (e.getElementsByTagName("speed").getLength() > 0) {
                l.setSpeed(Float.parseFloat(e.getElementsByTagName("speed")
                        .item(0).getTextContent()));
            }
        } catch (DOMException e1) {
            e1.printStackTrace();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return l;
    }

    /**
     * Builds a WayPoint from a wpt element. lat and lon must parse, while time, name, sym, desc,
     * type and extensions are each optional and taken from their first match anywhere below the
     * element. A time ParseException is printed and leaves the time unset without stopping the
     * later fields.
     */
    public static WayPoint createWayPoint(Element e) {
        WayPoint w = new WayPoint();

        w.setLongitude(Double.parseDouble(e.getAttribute("lon")));
        w.setLatitude(Double.parseDouble(e.getAttribute("lat")));

        try {
            NodeList times = e.getElementsByTagName("time");
            if (times.getLength() > 0) {
                String dateString = times.item(0).getTextContent();
                if (dateString.contains("Z")) {
                    w.setTimeInMillis(FormatString.dateFormatZUS.parse(dateString).getTime());
                } else {
                    w.setTimeInMillis(FormatString.dateFormatUS.parse(dateString).getTime());
                }
            }
        } catch (DOMException e1) {
            e1.printStackTrace();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        NodeList names = e.getElementsByTagName("name");
        if (names.getLength() > 0) {
            w.setName(names.item(0).getTextContent());
        }

        NodeList symboles = e.getElementsByTagName("sym");
        if (symboles.getLength() > 0) {
            w.setSymbole(symboles.item(0).getTextContent());
        }

        NodeList descriptions = e.getElementsByTagName("desc");
        if (descriptions.getLength() > 0) {
            w.setDescription(descriptions.item(0).getTextContent());
        }

        NodeList types = e.getElementsByTagName("type");
        if (types.getLength() > 0) {
            w.setType(types.item(0).getTextContent());
        }

        NodeList extensions = e.getElementsByTagName("extensions");
        if (extensions.getLength() > 0) {
            Element extElem = (Element) extensions.item(0);
            // The * wildcard yields every descendant element in one flat, document-ordered list,
            // so nested elements appear after their parent.
            NodeList children = extElem.getElementsByTagName("*");
            for (int i = 0; i < children.getLength(); i++) {
                NodeValueChild nodeValue = null;
                // An element with element children becomes a node with a null value; appendChild
                // then attaches its descendants and moves i past them. For <a><b/><c/></a><d/> the
                // list is a, b, c, d: at i = 0 appendChild attaches b and c and returns 2, the
                // loop step makes i 3, and d becomes the next top-level entry.
                if (((Element) children.item(i)).getElementsByTagName("*").getLength() > 0) {
                    nodeValue = new NodeValueChild(children.item(i).getNodeName(), null);
                    i = appendChild(i, nodeValue, children.item(i));
                } else {
                    // A leaf keeps its text content, which is empty for an element with no text.
                    nodeValue = new NodeValueChild(children.item(i)
                            .getNodeName(), children.item(i).getTextContent());
                }
                w.addExtensionElement(nodeValue);
            }
        }

        return w;
    }

    /**
     * Attaches the child elements of parent to nodeValueParent, each with its text content as
     * value, and their own children below them. Returns childId advanced by one for every element
     * attached, so the caller's flat index lands on the last element consumed.
     */
    private static int appendChild(int childId, NodeValueChild nodeValueParent, Node parent) {
        if (parent.hasChildNodes()) {
            NodeList children = parent.getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                // Text, comment and other non-element nodes, such as whitespace between tags, are
                // skipped and do not advance childId.
                if (children.item(j).getNodeType() != Node.ELEMENT_NODE) continue;
                // getTextContent joins the text of all descendants, so an element with children of
                // its own carries their text as its value too.
                NodeValueChild nodeValue = new NodeValueChild(children.item(j).getNodeName(),
                        children.item(j).getTextContent());
                nodeValueParent.addChildNode(nodeValue);
                childId += 1;
                // Depth-first recursion visits elements in the same order as the flat list in
                // createWayPoint, which keeps the returned count aligned with that list.
                childId = appendChild(childId, nodeValue, children.item(j));
            }
        }
        return childId;
    }

    /**
     * Collects every trkpt inside every trkseg into one list in document order. Segment boundaries
     * are not kept, and trkpt elements outside a trkseg are not read.
     */
    public static ArrayList<Location> readTrackFromFile(File file) {
        ArrayList<Location> track = new ArrayList<Location>();

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // keep external entities out of the parsed document
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the parser does not offer these features
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(file);

            // normalize merges adjacent text nodes and drops empty ones under the root before any
            // element is read.
            doc.getDocumentElement().normalize();

            NodeList segments = doc.getElementsByTagName("trkseg");
            for (int i = 0; i < segments.getLength(); i++) {
                NodeList points = ((Element) segments.item(i)).getElementsByTagName("trkpt");
                for (int j = 0; j < points.getLength(); j++) {
                    track.add(GPXReader.createLocation((Element) points.item(j)));
                }
            }

        } catch (ParserConfigurationException e) {
            // A parse or I/O failure is printed and the list is returned as filled so far; a
            // failing db.parse leaves it empty.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return track;
    }

    /**
     * Collects every wpt element anywhere in the document, in document order.
     */
    public static ArrayList<WayPoint> readWayPointsFromFile(File file) {
        ArrayList<WayPoint> wayPoints = new ArrayList<WayPoint>();

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // keep external entities out of the parsed document
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the parser does not offer these features
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(file);

            doc.getDocumentElement().normalize();

            NodeList waypoints = doc.getElementsByTagName("wpt");
            for (int i = 0; i < waypoints.getLength(); i++) {
                wayPoints.add(GPXReader.createWayPoint((Element) waypoints.item(i)));
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return wayPoints;
    }

}
