package com.elvivio.freeflow;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
