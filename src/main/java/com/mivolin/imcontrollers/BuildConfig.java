package com.mivolin.imcontrollers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivolin.devices";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 270;
  public static final String VERSION_NAME = "0.270.12.3";
}
