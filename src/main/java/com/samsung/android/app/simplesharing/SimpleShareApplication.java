/*
 * Application entry point. It builds and injects the dependency-injection component while the base
 * context is attached. Then onCreate installs the RxJava error handler, enables DiagMon crash
 * logging on Samsung-made devices and initialises link sharing. The order matters:
 * attachBaseContext runs before onCreate, so the injector already exists when DaggerApplication
 * asks for it.
 */
package com.samsung.android.app.simplesharing;

import android.content.Context;

import com.samsung.android.app.simplesharing.common.Feature;
import com.samsung.android.app.simplesharing.common.reactive.RxJavaErrorHandler;
import com.samsung.android.app.simplesharing.presentation.LinkSharingApplication;
import com.sec.android.diagmonagent.log.provider.DiagMonSDK;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

public class SimpleShareApplication extends DaggerApplication {
    private AndroidInjector<SimpleShareApplication> mAndroidInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        RxJavaErrorHandler.init();
        // Checks the manufacturer string case-insensitively, so other makers keep the default
        // uncaught-exception handling.
        if (Feature.isSamsungDevice()) {
            enableDiagmonAsDefaultUncaughtException();
        }
        LinkSharingApplication.init(getApplicationContext(), this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Built here, not in onCreate, because DaggerApplication's onCreate fetches
        // applicationInjector() to inject the app, and a null injector would fail there.
        this.mAndroidInjector = DaggerAppComponent.builder().application(this).build();
        this.mAndroidInjector.inject(this);
    }

    private void enableDiagmonAsDefaultUncaughtException() {
        DiagMonSDK.setDefaultConfiguration(getApplicationContext(), "YOUR_DIAGMON_SERVICE_ID");
        // Runs after the default configuration is set, so logging starts with that configuration
        // in place.
        DiagMonSDK.enableUncaughtExceptionLogging(getApplicationContext());
    }

    /**
     * Override it to build Dagger component
     */
    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return this.mAndroidInjector;
    }

}
