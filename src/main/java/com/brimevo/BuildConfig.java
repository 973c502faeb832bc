package com.brimevo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brimevo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.6.1";
  public static final int VERSION_CODE = 63;
  public static final boolean SHELL_RUNTIME_ONLY = true;
}
