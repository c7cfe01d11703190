package com.vellatro.ottamawinter;

public final class BuildConfig {
    /** Whether the app should run in debug mode or not. */
    public static final boolean DEBUG = false;
}
