/*
 * Maps DIRECT to 1 and REVERSE to -1, read through getValue.
 */
package org.mimetor.pid;

public enum Direction {

  DIRECT(1), REVERSE(-1);

  private final int value;

  Direction(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
