package cn.caltanex.zhlcfwpt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.caltanex.zhlcfwpt";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 118;
  public static final String VERSION_NAME = "1.1.8";
}
