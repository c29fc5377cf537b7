package com.melrovio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
