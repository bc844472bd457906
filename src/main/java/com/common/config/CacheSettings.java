/*
 * One shared instance turns a scale factor into maximum ages in milliseconds; the long cast
 * truncates toward zero, so any fraction of a millisecond is dropped.
 */
package com.common.config;

/**
 * How old cached content may be before it is fetched again: one hour under the strict policy,
 * one day under the moderate one. The factor scales them.
 */
public class CacheSettings {
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final CacheSettings INSTANCE = new CacheSettings();

    public static CacheSettings getInstance() {
        return INSTANCE;
    }

    public long getStrictMaxAge(double factor) {
        // Example: factor 0.5 gives 3,600,000 × 0.5 = 1,800,000 ms.
        return (long) (HOUR_MS * factor);
    }

    public long getModerateMaxAge(double factor) {
        // Example: factor 2 gives 86,400,000 × 2 = 172,800,000 ms, two days.
        return (long) (24 * HOUR_MS * factor);
    }
}
