package jp.fenroto.evenhead.festival;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.fenroto.evenhead.festival";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.02.00";
  public static final int VERSION_CODE = 10200;
  public static final long BUILD_TIME = 1727155030366L;
}
