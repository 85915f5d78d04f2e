package com.samsung.android.app.simplesharing.presentation.precondition;

/**
 * A permission that the user denied, and whether the system would still show its request.
 */
public class PermissionInfo {
    private final String permission;
    private final boolean rationale;

    public PermissionInfo(String permission, boolean rationale) {
        this.permission = permission;
        this.rationale = rationale;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isRationale() {
        return rationale;
    }
}
