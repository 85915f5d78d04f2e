/*
 * Declares the injection component that injects the application, and its builder, which takes the
 * Application before build() creates the component.
 */
package com.samsung.android.app.simplesharing;

import android.app.Application;

import dagger.android.AndroidInjector;

public interface AppComponent extends AndroidInjector<SimpleShareApplication> {
    interface Builder {
        Builder application(Application application);

        AppComponent build();
    }
}
