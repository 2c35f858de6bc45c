package com.quanerex.android.secureinputs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.quanerex.android.secureinputs";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://api.mercadopago.com";
  public static final boolean HTTP_CLIENT_LOG = Boolean.parseBoolean("false");
}
