/*
 * Holds permission name constants as public static string fields.
 */
package com.valrivik;

public final class Manifest {
  public static final class permission {
    public static final String CHANGE_WIFI_STATE="android.permission.CHANGE_WIFI_STATE";
    public static final String JPUSH_MESSAGE="com.valrivik.permission.JPUSH_MESSAGE";
  }
}
