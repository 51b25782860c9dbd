package io.cloudx.adapter.mobilefuse;

public final class BuildConfig {
  public static final String ADAPTER_VERSION_NAME = "1.11.0.1";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.cloudx.adapter.mobilefuse";
  public static final int MINIMUM_SDK_VERSION_CODE = 4002000;
  public static final String MINIMUM_SDK_VERSION_NAME = "4.2.0";
  public static final String MOBILEFUSE_SDK_VERSION_NAME = "1.11.0";
}
