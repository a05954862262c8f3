/*
 * Permission name constants, including the package's own push-message permission.
 */
package com.galravio.vehichletracking_main_x6;

public final class Manifest {
    public static final class permission {
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
        public static final String JPUSH_MESSAGE = "com.galravio.vehichletracking_main_x6.permission.JPUSH_MESSAGE";
    }
}
