package com.jalvirex.mobile.account_zygj;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
