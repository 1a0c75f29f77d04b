package com.smaato.sdk.ub;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.ub";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21005005;
  public static final String VERSION_NAME = "21.5.5";
  public static final String CONFIGURATION_URL = String.valueOf("https://sdk-hb-cfg.smaato.net");
  public static final String CONFIG_LOG_URL = String.valueOf("https://hbsdk-config.log.smaato.net");
  public static final String DNS_URL = String.valueOf("sdk-hb.smaato.net");
  public static final String EVENT_LOG_URL = String.valueOf("https://hbsdk-event.log.smaato.net");
  public static final String SOMA_UB_URL = String.valueOf("https://unifiedbidding.ad.smaato.net/oapi/unifiedbidding");
}
