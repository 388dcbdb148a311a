package com.fenveza.gmbh.worldvibe;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
