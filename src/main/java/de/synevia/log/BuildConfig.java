package de.synevia.log;

/**
 * Build flags of the log package; AL.obvious logs only in a debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
