package com.tencent.tmgp.dz;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
