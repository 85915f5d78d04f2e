package com.sec.android.diagmonagent.log.provider;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own (master) log provider: besides the consent and the log files it tells the agent
 * its log types, its log type name, its package and the upload management object.
 */
public abstract class AbstractMasterLogProvider extends AbstractLogProvider {

    /** Log types of the app. */
    protected abstract List<String> b();

    /** Package name. */
    protected abstract String c();

    /** Upload management object (DiagMon/CFailLogUpload/Ext). */
    protected abstract Bundle d();

    /** Log type name. */
    protected abstract String f();

    /** Two flags passed on to the agent as the app answers them. */
    protected abstract boolean g();

    protected abstract boolean h();

    @Override
    protected Bundle info() {
        Bundle info = super.info();
        info.putStringArrayList("logTypes", new ArrayList<>(b()));
        info.putString("packageName", c());
        info.putBundle("uploadMO", d());
        info.putString("logType", f());
        info.putBoolean("g", g());
        info.putBoolean("h", h());
        return info;
    }
}
