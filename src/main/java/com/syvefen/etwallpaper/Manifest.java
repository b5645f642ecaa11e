/*
 * Holds a single permission name as a string constant.
 */
package com.syvefen.etwallpaper;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorrevel.et_entertainment.permission.C2D_MESSAGE";
    }
}
