package cn.com.brinotix.ai_pos_core_aidl;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "cn.com.brinotix.ai_pos_core_aidl";
  public static final String BUILD_TYPE = "debug";
}
