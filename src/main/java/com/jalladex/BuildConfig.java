package com.jalladex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dub.app.ou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_com_dub_app_ou";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "5.60.0_9168";
}
