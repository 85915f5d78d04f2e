/*
 * Broadcast receiver that, on one SQA action, dumps EMMA code-coverage data to a numbered file
 * under the app's external files directory. emmaReport finds the EMMA runtime class by reflection
 * and calls its dumpCoverageData with that file. It then bumps a counter in the uatf shared
 * preferences, so each dump gets a new name. Reflection failures appear as long toasts; I/O errors
 * are only logged.
 */
package com.samsung.android.app.simplesharing.common.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.common.SLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TestCoverageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if ("SQA.COM.SAMSUNG.ACTION.GETCOVERAGE.DATA".equals(intent.getAction())) {
            emmaReport(context);
        }
    }

    public void reportEmmaError(String ex, Context mContext) {
        Toast.makeText(mContext, ex, Toast.LENGTH_LONG).show();
    }

    public void emmaReport(Context mContext) {
        SharedPreferences mPref = mContext.getSharedPreferences("uatf", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPrefEditor = mPref.edit();
        Toast.makeText(mContext, "Get coverage data", Toast.LENGTH_SHORT).show();

        try {
            // The counter starts at 0, so the first dump goes to coverage0.ec, the next to
            // coverage1.ec, and so on.
            int cov_count = mPref.getInt("cov_count", 0);
            String ecfilename = mContext.getExternalFilesDir("uatf") + "/coverage" + cov_count + ".ec";
            File coverageFile = new File(ecfilename);
            if (!coverageFile.exists()) {
                File parentDir = coverageFile.getParentFile();
                // A failed mkdirs is only logged; createNewFile below then throws IOException,
                // which the last catch logs.
                if ((parentDir != null) && (!parentDir.exists()) && (!parentDir.mkdirs())) {
                    SLog.w("TestCoverageReceiver", "mkdirs failed");
                }
                if (!coverageFile.createNewFile()) {
                    SLog.w("TestCoverageReceiver", "coverage file create failed");
                }
            }

            Class<?> emmaRTClass = Class.forName("com.vladium.emma.rt.RT");
            // Looks up the signature (File, boolean, boolean), since coverageFile.getClass() is
            // File.
            Method dumpCoverageDataMethod = emmaRTClass.getMethod("dumpCoverageData", new Class[]{coverageFile.getClass(), boolean.class, boolean.class});
            // The null receiver means the method is called as static; the two false flags are
            // passed as given.
            dumpCoverageDataMethod.invoke(null, coverageFile, false, false);
            // The counter advances only after invoke returns normally, so a failed dump reuses the
            // same file name next time.
            mPrefEditor.putInt("cov_count", cov_count + 1);
            // apply writes asynchronously, so the new count may not be on disk yet when this
            // method returns.
            mPrefEditor.apply();
        } catch (ClassNotFoundException e) {
            // Thrown when the EMMA runtime class is absent, as in a build without coverage
            // instrumentation.
            reportEmmaError("Is emma jar on classpath?" + e, mContext);
        } catch (SecurityException e) {
            reportEmmaError("SecurityException" + e.getMessage(), mContext);
        } catch (NoSuchMethodException e) {
            reportEmmaError("NoSuchMethodException" + e.getMessage(), mContext);
        } catch (IllegalArgumentException e) {
            reportEmmaError("IllegalArgumentException" + e.getMessage(), mContext);
        } catch (IllegalAccessException e) {
            reportEmmaError("IllegalAccessException" + e.getMessage(), mContext);
        } catch (InvocationTargetException e) {
            reportEmmaError("InvocationTargetException" + e.getMessage(), mContext);
        } catch (IOException e) {
            SLog.e("TestCoverageReceiver", e);
        }
    }

}
