// Stand-in for the analytics library's AnalyticsConfig: no effect.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean enabled) {
    }
}
