package cn.cyrilia.cloudtask;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.cyrilia.cloudtask";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "link";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
