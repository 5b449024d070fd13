/*
 * Holds one custom permission name as a string constant inside a nested class.
 */
package com.cydavel.personal;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.cydavel.personal.permission.JPUSH_MESSAGE";
  }
}
