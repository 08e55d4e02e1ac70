/*
 * Turns the gap between the current heart rate and a target into a motor support value and writes
 * it, together with a drive mode, into an outgoing frame. applySupportLevel uses a signed squared
 * error, and applySupportLevelWithPID uses the output of a proportional PID controller. Both then
 * add the same offset, clamp to ±100, triple positive values and snap small ones to 0 or 50.
 * getInstance builds the single instance and configures its controller, whose set point is only
 * pushed when it changes. Both methods return the caller's flag byte with the pulse mode bit
 * added, or unchanged when no target is set.
 */
package de.synevia.z15connect.sport;

import android.util.Log;

import de.synevia.z15connect.mmi.Z15DatagramPacket;

import org.mimetor.pid.DefaultPid;
import org.mimetor.pid.Direction;
import org.mimetor.pid.Pid;

public class Pulsomat {
    private static Pulsomat mInstance = null;

    private Pid pid;

    /**
     * The value most recently written to a frame, after clamping, scaling and snapping.
     */
    private int calculatedSupportValue = 0;
    /**
     * Starts at 0, which is never pushed because a zero set point skips the method body.
     */
    private int lastSetPoint = 0;

    private static final int SUPPORT_OFFSET = 10;

    public static Pulsomat getInstance(){
        if(mInstance == null){
            mInstance = new Pulsomat();
            mInstance.setupPID();
        }

        return mInstance;
    }

    /**
     * REVERSE direction means a heart rate above the set point drives the output up, with output
     * limited to ±100.
     */
    private void setupPID() {
        this.pid = new DefaultPid();
        this.pid.setOutputLimits(-100.0, 100.0);
        this.pid.setDirection(Direction.REVERSE);
        this.pid.setKp(3.0);
    }

    public byte applySupportLevel(Z15DatagramPacket frame, int hr, int setPoint, byte bFlags){
        // A set point of 0 means no target: the frame is left untouched and bFlags comes back as
        // passed in.
        if(setPoint != 0){
            int dif = hr - setPoint;
            // The square keeps the sign of dif, so support grows quickly away from the target. hr
            // 130 with setPoint 125 gives 10 + 25 = 35, and hr 120 gives 10 - 25 = -15.
            int supportValue = (int) (SUPPORT_OFFSET + dif * dif * Math.signum(dif));

            if(supportValue > 100){
                supportValue = 100;
            } else if(supportValue < (-100)){
                supportValue = -100;
            }

            // Non-negative values are tripled to 0..300, then 0..24 drop to 0 and 25..49 rise to
            // 50. So 35 becomes 105, and the offset alone (hr equal to setPoint) gives 30, which
            // is raised to 50. Negative values are sent unscaled.
            if(supportValue >= 0){
                supportValue = supportValue * 3;
                if(supportValue < 25){
                    supportValue = 0;
                } else if (supportValue < 50 && supportValue >= 25){
                    supportValue = 50;
                }
                frame.setParameter((byte) 33, 11); // drive mode: assist
            } else {
                frame.setParameter((byte) 31, 11); // drive mode: assist forced off
            }
            Log.e("Z15", "SupportValue" + supportValue);
            calculatedSupportValue = supportValue;
            // Sent as a high byte then a low byte: 105 gives 0x00 and 0x69, while -15 gives 0xFF
            // and 0xF1 because the masks keep its two's-complement bits.
            frame.setParameter((byte) ((supportValue & 0xFF00) >> 8), 3);
            frame.setParameter((byte) (supportValue & 0x00FF), 4);

            bFlags |=  (1 << 1); // Activate Pulsomat Mode

        }
        return bFlags;
    }

    public byte applySupportLevelWithPID(Z15DatagramPacket frame, int hr, int setPoint, byte bFlags){
        if(setPoint != 0){
            // getInstance normally configures the controller already; this covers an instance
            // whose pid was never set up.
            if(pid == null){
                setupPID();
            }
            // The controller only receives setSetPoint when the target actually moves.
            if(lastSetPoint != setPoint) {
                pid.setSetPoint((double) setPoint);
                lastSetPoint = setPoint;
            }
            double input = hr;

            // Controller output is limited to ±100, so the sum lies in -90..110 and only the upper
            // clamp can take effect.
            double supportValue = SUPPORT_OFFSET + pid.compute(input);

            if(supportValue > 100.0){
                supportValue = 100.0;
            } else if(supportValue < (-100.0)){
                supportValue = -100.0;
            }

            if(supportValue >= 0.0){
                supportValue = supportValue * 3.0;
                if(supportValue < 25.0){
                    supportValue = 0.0;
                } else if (supportValue < 50.0 && supportValue >= 25.0){
                    supportValue = 50.0;
                }
                frame.setParameter((byte) 33, 11); // drive mode: assist
            } else {
                frame.setParameter((byte) 31, 11); // drive mode: assist forced off
            }
            Log.e("Z15", "SupportValue" + supportValue);
            // The cast truncates toward zero before the value is split into bytes, so 100.5
            // becomes 100.
            calculatedSupportValue = (int) supportValue;
            frame.setParameter((byte) ((calculatedSupportValue & 0xFF00) >> 8), 3);
            frame.setParameter((byte) (calculatedSupportValue & 0x00FF), 4);

            bFlags |=  (1 << 1); // Activate Pulsomat Mode

        }
        return bFlags;
    }
}
