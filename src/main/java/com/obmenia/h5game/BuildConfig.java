package com.obmenia.h5game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obmenia.shj.gsjl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "235_gsjl";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.0.4";
}
