package com.bradalix.schedulesms.mejenta;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
