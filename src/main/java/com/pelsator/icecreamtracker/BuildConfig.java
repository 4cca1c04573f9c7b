package com.pelsator.icecreamtracker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
