package sk.lorviria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sk.lorviria.trnavak";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "trnavak";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.2.1";
}
