package org.dalvalin.fly;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "hyz.pm.tibet.preparation.android.uat";
  public static final String BUILD_TYPE = "foruat";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 683;
  public static final String VERSION_NAME = "1.0.13";
  public static final String BASE_URL = "null";
}
