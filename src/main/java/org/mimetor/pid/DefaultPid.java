/*
 * Time-scaled PID step. compute measures the milliseconds since the previous call, weights the
 * integral by that interval and divides the input change by it, so ki and kd are per millisecond.
 */
package org.mimetor.pid;

public class DefaultPid extends AbstractPid implements Pid {

  /**
   * The first interval is measured from construction.
   */
  private long lastTime = System.currentTimeMillis();

  @Override
  public Double compute(Double input) {

    //How long since we last calculated
    long now = System.currentTimeMillis();
    long timeChangeInMilliSeconds = (now - lastTime);
    // A zero or backward clock step counts as 1 ms, so the division never hits zero; two calls in
    // the same millisecond use an interval of 1.
    if (timeChangeInMilliSeconds <= 0) {
      timeChangeInMilliSeconds = 1;
    }
    lastTime = now;


    Double error = setPoint - input;
    iTerm += (ki * error * timeChangeInMilliSeconds);
    iTerm = getValueWithinLimits(iTerm);
    Double dInput = (input - lastInput)/timeChangeInMilliSeconds;


  /*Compute PID Output*/
    lastInput = input;
    output =  direction.getValue() *   (kp * error + iTerm - kd * dInput);

    output = getValueWithinLimits(output);
    return output;

  }
}
