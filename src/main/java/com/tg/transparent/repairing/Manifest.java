/*
 * Declares the JPUSH_MESSAGE permission name as a string constant, nested under permission.
 */
package com.tg.transparent.repairing;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.tg.transparent.repairing.permission.JPUSH_MESSAGE";
  }
}
