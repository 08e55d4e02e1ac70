/*
 * Checks how the Pulsomat singleton turns a heart rate and a set point into bytes of a
 * Z15DatagramPacket, both with and without its PID. Parameters 3 and 4 hold a signed 16-bit
 * support value, high byte first. Parameter 11 holds 33 when assist is on and 31 when it is forced
 * off. With a set point of 0, both methods return the level passed in and leave the frame
 * untouched.
 */
package de.synevia.z15connect.sport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.synevia.z15connect.mmi.Z15DatagramPacket;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PulsomatTest {

    @Test
    public void applySupportLevelWritesSupportAndDriveModeAndSetsTheFlag() {
        Z15DatagramPacket frame = new Z15DatagramPacket();
        // 5 above the set point: 10 + 25 = 35, tripled to 105, assist on.
        assertEquals(3, Pulsomat.getInstance().applySupportLevel(frame, 105, 100, (byte) 1));
        assertEquals(0, frame.getParameter(3));
        assertEquals(105, frame.getParameter(4));
        assertEquals(33, frame.getParameter(11));

        // 10 below: 10 - 100 = -90, assist forced off.
        Pulsomat.getInstance().applySupportLevel(frame, 90, 100, (byte) 0);
        // -90 in 16-bit two's complement is 0xFFA6, stored high byte first, so parameter 3 is 0xFF
        // and parameter 4 is 0xA6.
        assertEquals((byte) 0xFF, frame.getParameter(3));
        assertEquals((byte) 0xA6, frame.getParameter(4));
        assertEquals(31, frame.getParameter(11));
    }

    @Test
    public void applySupportLevelWithPidRaisesSupportAboveTheSetPoint() {
        Z15DatagramPacket frame = new Z15DatagramPacket();
        // REVERSE with kp 3: 3 * 30 = 90, plus 10 = 100, tripled to 300.
        assertEquals(2, Pulsomat.getInstance().applySupportLevelWithPID(frame, 130, 100, (byte) 0));
        assertEquals(1, frame.getParameter(3));
        // 300 is 0x012C, so parameter 3 holds 1 and parameter 4 holds 0x2C.
        assertEquals(0x2C, frame.getParameter(4));
        assertEquals(33, frame.getParameter(11));
    }

    @Test
    public void setPointZeroLeavesTheFrameAlone() {
        Z15DatagramPacket frame = new Z15DatagramPacket();
        byte[] before = frame.getData().clone();
        // Both methods get the same inputs and must return the passed level (5). The byte copy
        // taken beforehand proves that neither wrote to the frame.
        assertEquals(5, Pulsomat.getInstance().applySupportLevel(frame, 150, 0, (byte) 5));
        assertEquals(5, Pulsomat.getInstance().applySupportLevelWithPID(frame, 150, 0, (byte) 5));
        assertArrayEquals(before, frame.getData());
    }
}
