/*
 * Keeps the gains, setpoint, direction, output limits and working values (integral term, last
 * input, output) of a PID controller behind the Pid interface, plus a clamp helper. Subclasses do
 * the computation that fills output. setKpid routes through the three overridable setters, so a
 * subclass's overrides apply there as well.
 */
package org.mimetor.pid;

public abstract class AbstractPid implements Pid {

  protected Double kp = 0.0;
  protected Double ki = 0.0;
  protected Double kd = 0.0;
  protected Double setPoint = 0.0;
  protected Double iTerm = 0.0;
  protected Double lastInput = 0.0;
  protected Double output = 0.0;
  protected Direction direction = Direction.DIRECT;
  /**
   * The defaults span the whole double range, so getValueWithinLimits changes nothing until
   * setOutputLimits is called.
   */
  protected Double minOutputLimit = -Double.MAX_VALUE;
  protected Double maxOutputLimit = Double.MAX_VALUE;

  /**
   * Example with limits 0 and 255: 300 gives 255, -5 gives 0, and 100 stays. A null value or limit
   * fails on unboxing with NullPointerException.
   */
  protected Double getValueWithinLimits(Double value) {
    if (value > maxOutputLimit) {
      return maxOutputLimit;
    }
    if (value < minOutputLimit) {
      return minOutputLimit;
    }
    return value;
  }

  @Override
  public Double getKp() {
    return kp;
  }

  @Override
  public void setKp(Double kp) {
    this.kp = kp;
  }

  @Override
  public Double getKi() {
    return ki;
  }

  @Override
  public void setKi(Double ki) {
    this.ki = ki;
  }

  @Override
  public Double getKd() {
    return kd;
  }

  @Override
  public void setKd(Double kd) {
    this.kd = kd;
  }

  @Override
  public Double getSetPoint() {
    return setPoint;
  }

  @Override
  public void setSetPoint(Double setPoint) {
    this.setPoint = setPoint;
  }

  @Override
  public Double getOutput() {
    return output;
  }

  @Override
  public void setOutputLimits(Double min, Double max) {
    this.minOutputLimit = min;
    this.maxOutputLimit = max;
  }

  @Override
  public void setDirection(Direction direction) {
    this.direction = direction;
  }

  @Override
  public Direction getDirection() {
    return direction;
  }

  @Override
  public Double getMinOutputLimit() {
    return minOutputLimit;
  }

  @Override
  public Double getMaxOutputLimit() {
    return maxOutputLimit;
  }

  @Override
  public void setKpid(Double kp, Double ki, double kd) {
    setKp(kp);
    setKi(ki);
    setKd(kd);
  }
}
