package com.rennevia.goldrusha;

/**
 * 自动生成的构建配置 - 记录当前构建的基本信息
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.rennevia.goldrusha";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 147;
    public static final String VERSION_NAME = "1.4.7";
}
