/*
 * PID step without time scaling. Each compute call adds ki times the error to the limited integral
 * and uses the raw change in input as its derivative, so the gains assume a steady call rate.
 */
package org.mimetor.pid;

public class BasicPid extends AbstractPid implements Pid {

  @Override
  public Double compute(Double input) {

    Double error = setPoint - input;
    iTerm += ki * error;
    iTerm = getValueWithinLimits(iTerm);
    Double changeInInput = (input - lastInput);

  /*Compute PID Output*/
    lastInput = input;
    output =  direction.getValue() *   (kp * error + iTerm - kd * changeInInput);

    output = getValueWithinLimits(output);
    return output;

  }
}
