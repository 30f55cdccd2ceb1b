package com.obmerex.channel.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
