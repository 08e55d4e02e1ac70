/*
 * Round-trips Z15DatagramPacket frames. A four-parameter frame is built, prepared for sending and
 * parsed back from its raw bytes. The test checks the bounding bytes, that command, subcommand and
 * every parameter survive, and that changing bytes makes processReceivedPacket return false. A
 * 200000-byte payload is then split by MultiPacketGenerator into frames handed to a collecting
 * list. The payload is rebuilt from the middle frames and must equal the input byte for byte.
 */
package de.synevia.z15connect.mmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import de.synevia.z15connect.mmi.bluetooth.MultiPacketGenerator;

public class Z15DatagramPacketTest {

    /**
     * The parameters include 0x55, 0x10 and 0xAA. preparedFrameIsReceivedBackIntact needs each to
     * come back unchanged, and corruptedByteFailsTheCrc needs 0x55 to appear in the prepared
     * bytes.
     */
    private static Z15DatagramPacket frameWithSpecialBytes() {
        Z15DatagramPacket p = new Z15DatagramPacket(4, false);
        p.setCommand((byte) 0x10);
        p.setSubCommand((byte) 0x04);
        p.setParameter((byte) 0x01, 0);
        p.setParameter((byte) 0x55, 1);
        p.setParameter((byte) 0x10, 2);
        p.setParameter((byte) 0xAA, 3);
        p.prepareForSending();
        return p;
    }

    @Test
    public void preparedFrameIsReceivedBackIntact() {
        byte[] sent = frameWithSpecialBytes().getData();
        assertEquals(0x01, sent[0]);
        assertEquals(0x04, sent[sent.length - 1]);

        // Parsing a clone keeps the received packet from sharing the sender's array.
        Z15DatagramPacket received = new Z15DatagramPacket(sent.clone());
        assertTrue(received.isPackageComplete());
        assertTrue(received.processReceivedPacket());
        assertEquals(0x10, received.getCommand());
        assertEquals(0x04, received.getSubCommand());
        assertEquals(0x01, received.getParameter(0));
        assertEquals(0x55, received.getParameter(1));
        assertEquals(0x10, received.getParameter(2));
        // The parameter reads back as the signed byte -86 rather than 170, hence the cast; the
        // values above all fit in a signed byte and compare as they are.
        assertEquals((byte) 0xAA, received.getParameter(3));
    }

    @Test
    public void corruptedByteFailsTheCrc() {
        byte[] sent = frameWithSpecialBytes().getData().clone();
        for (int i = 0; i < sent.length; i++) {
            // Every 0x55 becomes 0x56. The test depends on at least one being present; otherwise
            // no byte changes and the check would still pass.
            if (sent[i] == 0x55) {
                sent[i] = 0x56;
            }
        }
        assertFalse(new Z15DatagramPacket(sent).processReceivedPacket());
    }

    @Test
    public void largeImagePayloadIsSplitIntoStartChunkAndEndFrames() throws Exception {
        byte[] payload = new byte[200000];
        for (int i = 0; i < payload.length; i++) {
            // i * 7 + 3 folded into a byte gives a shifting pattern (i = 0 gives 3, i = 1 gives
            // 10, i = 37 gives 262, which wraps to 6), so a chunk placed at the wrong offset would
            // not compare equal.
            payload[i] = (byte) (i * 7 + 3);
        }
        List<Z15DatagramPacket> frames = new ArrayList<>();
        // frames::add is the sink for each produced frame. start followed by join ensures the list
        // is complete before it is read.
        MultiPacketGenerator generator = new MultiPacketGenerator(payload, frames::add, (byte) 0xb0, (byte) 0x13, (byte) 9);
        generator.start();
        generator.join();

        // At least four frames means a start frame, an end frame and two or more data frames, so
        // the payload really is split across several chunks.
        assertTrue(frames.size() >= 4);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < frames.size(); i++) {
            // Each frame is re-parsed from its raw bytes, as a receiver would see it, before its
            // fields are checked.
            Z15DatagramPacket frame = new Z15DatagramPacket(frames.get(i).getData());
            assertTrue(frame.processReceivedPacket());
            assertEquals((byte) 0xb0, frame.getCommand());
            assertEquals(9, frame.getImgId());
            byte sub = frame.getSubCommand();
            if (i == 0) {
                assertEquals(0x12, sub);
            } else if (i == frames.size() - 1) {
                assertEquals(0x14, sub);
            } else {
                assertEquals(0x13, sub);
                byte[] data = frame.getData();
                // Payload follows the first four bytes of each middle frame. Concatenating these
                // in order must reproduce the input, so the chunks are in order and none is lost
                // or repeated.
                joined.write(data, 4, data.length - 4);
            }
        }
        assertArrayEquals(payload, joined.toByteArray());
    }
}
