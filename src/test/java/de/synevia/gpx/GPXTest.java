/*
 * Robolectric tests of the GPX classes, which provide working android.location.Location objects on
 * the JVM. GPXReader parses track points and a way point with nested extensions from a
 * hand-written file. A GPXCreator output is read back by GPXReader. A GPXWayPoint's toGPX output
 * is checked as parseable XML.
 */
package de.synevia.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import de.synevia.gpx.simple.GPXCreator;
import de.synevia.gpx.simple.GPXReader;
import de.synevia.gpx.simple.NodeValueChild;
import de.synevia.gpx.simple.WayPoint;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GPXTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readerReadsTrackAndWayPointsWithExtensions() throws Exception {
        File file = tmp.newFile("in.gpx");
        // The four track points cover all fields, a time with a +0000 offset instead of Z, a
        // missing time, and an empty ele element.
        Files.write(file.toPath(), ("<gpx><trk><trkseg>"
                + "<trkpt lat=\"50.5\" lon=\"8.25\"><ele>120.5</ele><time>2024-05-01T10:00:00.000Z</time><speed>4.5</speed></trkpt>"
                + "<trkpt lat=\"50.6\" lon=\"8.3\"><ele>121</ele><time>2024-05-01T10:00:10.000+0000</time></trkpt>"
                // Time and elevation are optional.
                + "<trkpt lat=\"50.7\" lon=\"8.35\"><ele>122</ele></trkpt>"
                + "<trkpt lat=\"50.8\" lon=\"8.4\"><ele></ele><time>2024-05-01T10:00:20.000Z</time></trkpt>"
                + "</trkseg></trk>"
                + "<wpt lat=\"1.5\" lon=\"2.5\"><time>2024-05-01T10:00:00.000Z</time><name>Hut</name><sym>Flag</sym>"
                + "<desc>Nice</desc><type>rest</type>"
                + "<extensions><a><b><x>1</x></b><c>2</c></a><d>3</d></extensions></wpt>"
                + "</gpx>").getBytes(StandardCharsets.UTF_8));

        ArrayList<Location> track = GPXReader.readTrackFromFile(file);
        // All four points are kept, even those with time or altitude missing.
        assertEquals(4, track.size());
        assertEquals(50.5, track.get(0).getLatitude(), 1e-9);
        assertEquals(8.25, track.get(0).getLongitude(), 1e-9);
        assertEquals(120.5, track.get(0).getAltitude(), 1e-9);
        // Speed is read from the speed child element into a float.
        assertEquals(4.5f, track.get(0).getSpeed(), 1e-6);
        // Epoch milliseconds of the first time element; the second point, 10 s later, shows that
        // +0000 parses like Z.
        assertEquals(1714557600000L, track.get(0).getTime());
        assertEquals(1714557610000L, track.get(1).getTime());
        assertEquals(122, track.get(2).getAltitude(), 1e-9);
        // A point without a time gets time 0.
        assertEquals(0, track.get(2).getTime());
        // An empty ele leaves the point without altitude, while its time is still read.
        assertFalse(track.get(3).hasAltitude());
        assertEquals(1714557620000L, track.get(3).getTime());

        ArrayList<WayPoint> wayPoints = GPXReader.readWayPointsFromFile(file);
        // Track points are not counted as way points.
        assertEquals(1, wayPoints.size());
        WayPoint w = wayPoints.get(0);
        assertEquals(1.5, w.getLatitude(), 1e-9);
        assertEquals(2.5, w.getLongitude(), 1e-9);
        assertEquals(1714557600000L, w.getTimeInMillis());
        assertEquals("Hut", w.getName());
        assertEquals("Flag", w.getSymbole());
        assertEquals("Nice", w.getDescription());
        assertEquals("rest", w.getType());
        // Only the direct children of extensions are listed: a and d.
        List<NodeValueChild> ext = w.getExtensionElements();
        assertEquals(2, ext.size());
        assertEquals("a", ext.get(0).getNodeName());
        // An element with child elements has a null value; leaf elements such as c and d carry
        // their text.
        assertNull(ext.get(0).getValue());
        assertEquals(2, ext.get(0).getNumberOfChildren());
        // x hangs below b only.
        assertEquals(1, ext.get(0).getChildNodes().get(0).getNumberOfChildren());
        assertEquals("x", ext.get(0).getChildNodes().get(0).getChildNodes().get(0).getNodeName());
        assertEquals("c", ext.get(0).getChildNodes().get(1).getNodeName());
        assertEquals("2", ext.get(0).getChildNodes().get(1).getValue());
        assertEquals("d", ext.get(1).getNodeName());
        assertEquals("3", ext.get(1).getValue());
    }

    @Test
    public void creatorWritesATrackThatTheReaderReadsBack() throws Exception {
        GPXCreator creator = new GPXCreator("tester");
        for (int i = 0; i < 3; i++) {
            Location l = new Location("gps");
            l.setLatitude(48.1 + i * 0.001);
            l.setLongitude(11.5 + i * 0.002);
            l.setAltitude(500 + i);
            l.setSpeed(5.25f);
            l.setTime(1714557600000L + i * 1000);
            // Each point is 1000 ms later and slightly further north-east, so the order and every
            // field can be checked after reading.
            creator.addTrkptElement(l, true, true, true);
        }
        // The file does not exist before writeToFile.
        File file = new File(tmp.getRoot(), "out.gpx");
        creator.writeToFile(file);

        ArrayList<Location> track = GPXReader.readTrackFromFile(file);
        assertEquals(3, track.size());
        for (int i = 0; i < 3; i++) {
            // Positions and altitude are compared within 1e-6, times exactly.
            assertEquals(48.1 + i * 0.001, track.get(i).getLatitude(), 1e-6);
            assertEquals(11.5 + i * 0.002, track.get(i).getLongitude(), 1e-6);
            assertEquals(500 + i, track.get(i).getAltitude(), 1e-6);
            assertEquals(5.25f, track.get(i).getSpeed(), 1e-6);
            assertEquals(1714557600000L + i * 1000, track.get(i).getTime());
        }
    }

    @Test
    public void wayPointToGPXGivesXmlThatParses() throws Exception {
        // Built from latitude and longitude only.
        GPXWayPoint point = new GPXWayPoint(47.25f, -3.5f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output goes through a UTF-8 PrintStream into memory and is then parsed as a complete
        // XML document, so toGPX must emit exactly one root element.
        point.toGPX(new PrintStream(out, true, "UTF-8"));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray()));
        Element wpt = doc.getDocumentElement();
        assertEquals("wpt", wpt.getTagName());
        // An exact comparison works because 47.25 and -3.5 are exactly representable as float.
        assertEquals(47.25f, Float.parseFloat(wpt.getAttribute("lat")), 0f);
        assertEquals(-3.5f, Float.parseFloat(wpt.getAttribute("lon")), 0f);
        // Unset values are left out.
        assertEquals(0, wpt.getElementsByTagName("*").getLength());
    }
}
