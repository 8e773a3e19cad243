package com.raltalia.landlord;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
