package uk.co.zenlerix.lockr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.zenlerix.lockr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lockrz";
  public static final int VERSION_CODE = 97;
  public static final String VERSION_NAME = "1.0.40";

  public static final Boolean isBeta = false;
}
