package com.ralvonix.communication;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
