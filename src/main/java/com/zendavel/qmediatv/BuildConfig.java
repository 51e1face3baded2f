package com.zendavel.qmediatv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zendavel.qmediatv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorPublish";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "1.6.9.0831";
  public static final boolean Support_QuMagie = true;
  public static final int BUILD_DATE = 20260831;
}
