package com.dormelor.citytaxi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dormelor.citytaxi";
  public static final String BUILD_TYPE = "release";
  public static final String app_id = "1234567890123456";
  public static final String app_id_read = "12345678";
  public static final String API_T = "API_TOKEN_PLACEHOLDER";
  public static final String defaultv = "defaultV";
  public static final String code = "12345678";
  public static final String package_name = "commobilitynfcdr";
  public static final int VERSION_CODE = 118;
  public static final String VERSION_NAME = "13.1";
}
