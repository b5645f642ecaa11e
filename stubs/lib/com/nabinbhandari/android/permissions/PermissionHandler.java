// Stand-in for the nabinbhandari Android Permissions library, which no registry serves: what to do once
// a permission is granted.
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
