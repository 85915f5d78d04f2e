package com.samsung.android.app.simplesharing.domain.model;

/**
 * Whether the app was installed from a stub and whether an update is offered.
 */
public class AppUpdateState {
    private boolean installedFromStub;
    private boolean updatable;

    public boolean isInstalledFromStub() {
        return installedFromStub;
    }

    public void setInstalledFromStub(boolean installedFromStub) {
        this.installedFromStub = installedFromStub;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }
}
