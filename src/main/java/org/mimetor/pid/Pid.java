/*
 * Contract for a PID controller. Gains, set point, output limits and direction are configured
 * first, then compute is called repeatedly with the measured value and returns the limited output.
 */
package org.mimetor.pid;

public interface Pid {

  public Double compute(Double input);

  Double getKp();

  void setKp(Double kp);

  Double getKi();

  void setKi(Double ki);

  Double getKd();

  void setKd(Double kd);

  Double getSetPoint();

  void setSetPoint(Double setPoint);

  Double getOutput();

  void setOutputLimits(Double min, Double max);

  void setDirection(Direction direction);

  Direction getDirection();

  Double getMinOutputLimit();

  Double getMaxOutputLimit();

  void setKpid(Double kp, Double ki, double kd);

}
