package com.valrivik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valrivik";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v360";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean LOG_DEBUG = false;
}
