package com.tencent.tmgp.dizugl;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
