/*
 * Holds the permission name string used for C2D messaging.
 */
package com.dravotor.xianxia;

public final class ManifestPermissions {

    public static final class C2dMessagePermission {
        public static final String PERMISSION_C2D_MESSAGE = "com.dravotor.xianxia.permission.C2D_MESSAGE";
    }
}
