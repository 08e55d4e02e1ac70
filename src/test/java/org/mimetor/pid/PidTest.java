package org.mimetor.pid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PidTest {

    /**
     * A plant that moves by the output (DIRECT) or against it (REVERSE, as the heart rate falls
     * with more support): the PID must bring it to the set point with every output in its limits.
     */
    private static void drivesToSetPoint(Pid pid, Direction direction, double start) {
        // Proportional only, with kp 0.5: once the output is inside the limits, each step halves
        // the gap, so 200 steps end far within 0.01.
        pid.setKpid(0.5, 0.0, 0.0);
        pid.setSetPoint(100.0);
        pid.setOutputLimits(-5.0, 5.0);
        pid.setDirection(direction);
        double value = start;
        for (int i = 0; i < 200; i++) {
            double out = pid.compute(value);
            // The first steps would ask for 0.5 * 40 = 20 or more, so the clamp to ±5 is
            // exercised.
            assertTrue(out >= -5.0 && out <= 5.0);
            value += direction.getValue() * out;
        }
        assertEquals(100.0, value, 0.01);
    }

    @Test
    public void basicPidDrivesTowardTheSetPointInBothDirections() {
        drivesToSetPoint(new BasicPid(), Direction.DIRECT, 60.0);
        drivesToSetPoint(new BasicPid(), Direction.REVERSE, 150.0);
    }

    @Test
    public void defaultPidDrivesTowardTheSetPointInBothDirections() {
        drivesToSetPoint(new DefaultPid(), Direction.DIRECT, 140.0);
        drivesToSetPoint(new DefaultPid(), Direction.REVERSE, 40.0);
    }

    @Test
    public void reverseOutputRisesAboveTheSetPoint() {
        Pid pid = new BasicPid();
        pid.setKp(2.0);
        pid.setSetPoint(100.0);
        pid.setDirection(Direction.REVERSE);
        // REVERSE flips the error: 2 * (110 - 100) = 20, while DIRECT gives 2 * (100 - 110) = -20.
        assertEquals(20.0, pid.compute(110.0), 1e-9);
        pid.setDirection(Direction.DIRECT);
        assertEquals(-20.0, pid.compute(110.0), 1e-9);
    }

    @Test
    public void integralGrowsByKiAndElapsedTimeUpToTheLimit() throws Exception {
        // A steady error of 10 adds 0.5 * 10 a step until the limit of 10.
        Pid basic = new BasicPid();
        basic.setKpid(0.0, 0.5, 0.0);
        basic.setSetPoint(10.0);
        basic.setOutputLimits(-10.0, 10.0);
        assertEquals(5.0, basic.compute(0.0), 1e-9);
        basic.compute(0.0);
        // 5, then 10, then 15 clamped to the limit of 10.
        assertEquals(10.0, basic.compute(0.0), 1e-9);

        // The timed PID sums the error over the milliseconds since the last call.
        Pid timed = new DefaultPid();
        timed.setKpid(0.0, 1.0, 0.0);
        timed.setSetPoint(10.0);
        // At least 20 ms pass before the first call, so an error of 10 times ki 1 per millisecond
        // gives 200 or more.
        Thread.sleep(20);
        assertTrue(timed.compute(0.0) >= 200.0);
    }
}
