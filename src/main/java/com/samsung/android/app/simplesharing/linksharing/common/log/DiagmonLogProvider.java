/*
 * Supplies settings to the diagmon agent's AbstractMasterLogProvider: a log type list and name,
 * the package name, a nested extras bundle carrying the app version, and the path of one log file
 * in the app data directory. a() reports user consent, read from a system setting. Every answer
 * that needs a Context first checks getContext() for null and falls back to false, an empty value
 * or a bare structure rather than failing.
 */
package com.samsung.android.app.simplesharing.linksharing.common.log;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.sec.android.diagmonagent.log.provider.AbstractMasterLogProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiagmonLogProvider extends AbstractMasterLogProvider {

    @Override
    protected List<String> b() {
        List<String> logTypes = new ArrayList<>();
        // f() returns this same log type string on its own, so the two must stay in step.
        logTypes.add("com.sec.android.log.ls8pmgs4rz");

        return logTypes;
    }

    @Override
    protected String f() {
        return "com.sec.android.log.ls8pmgs4rz";
    }

    @Override
    protected boolean h() {
        return false;
    }

    @Override
    protected boolean a() {
        if (getContext() == null) {
            Logger.debug("Context is null", "DiagMonProvider");
            return false;
        }
        ContentResolver cr = getContext().getContentResolver();
        // A missing setting reads as the default 0, so consent counts only when the stored value
        // is exactly 1.
        boolean isAgreed = Settings.System.getInt(cr, "samsung_errorlog_agree", 0) == 1;
        Logger.debug("Agreed for diagmon : " + isAgreed, "DiagMonProvider");
        return isAgreed;

    }

    @Override
    protected String c() {

        Context mcontext = getContext();

        if (mcontext == null) {
            return "";
        }

        return mcontext.getPackageName();
    }

    @Override
    protected Bundle d() {
        Context context = getContext();

        // The DiagMon/CFailLogUpload/Ext nesting is built before the context check. A null context
        // or a failed version lookup therefore still returns the same structure, just without
        // ClientV.
        Bundle outside = new Bundle();
        outside.putBundle("DiagMon", new Bundle());
        outside.getBundle("DiagMon").putBundle("CFailLogUpload", new Bundle());
        outside.getBundle("DiagMon").getBundle("CFailLogUpload").putBundle("Ext", new Bundle());

        if (context == null) {
            Logger.debug("Context is null", "DiagMonProvider");
            return outside;
        }

        try {
            String clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            outside.getBundle("DiagMon").getBundle("CFailLogUpload").getBundle("Ext").
                    putString("ClientV", clientVersion);

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e.getMessage(), "DiagMonProvider");
        }
        return outside;
    }

    @Override
    protected List<String> e() {
        List<String> logFilesPaths = new ArrayList<>();
        Context context = getContext();
        if (context != null) {
            String path = context.getApplicationInfo().dataDir;
            // Adds the separator only when it is missing. For a dataDir of /data/data/pkg, the
            // result is /data/data/pkg/diagmon.log.
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            logFilesPaths.add(new File(path + "diagmon.log").getAbsolutePath());
        }
        return logFilesPaths;
    }

    @Override
    protected boolean g() {
        return true;
    }

}
