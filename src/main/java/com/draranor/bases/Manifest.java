package com.draranor.bases;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Generated from the app manifest. Change the permission there, not here.
     */
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "com.draranor.bases.permission.C2D_MESSAGE";
    }
}
