/*
 * Lists the activities, provider, receivers and service that get their dependencies through
 * dagger.android. For each method, Dagger generates a subcomponent and an injector keyed by the
 * returned class, so an instance of that class can call AndroidInjection.inject on itself. A class
 * missing from this list cannot be injected that way, so a new injectable component needs its own
 * method here.
 */
package com.samsung.android.app.simplesharing;

import com.samsung.android.app.simplesharing.presentation.history.HistoryActivity;
import com.samsung.android.app.simplesharing.presentation.precondition.PreconditionActivity;
import com.samsung.android.app.simplesharing.presentation.provider.PolicyProvider;
import com.samsung.android.app.simplesharing.presentation.receiver.AlarmReceiver;
import com.samsung.android.app.simplesharing.presentation.receiver.AuthResultReceiver;
import com.samsung.android.app.simplesharing.presentation.receiver.FcmService;
import com.samsung.android.app.simplesharing.presentation.receiver.HeadUpNotificationReceiver;
import com.samsung.android.app.simplesharing.presentation.receiver.VolumeStateReceiver;
import com.samsung.android.app.simplesharing.presentation.settings.DeleteExpiredItemsActivity;
import com.samsung.android.app.simplesharing.presentation.viewer.ContentViewerActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * The newest generation's components that inject themselves (AndroidInjection).
 */
@Module
public abstract class InjectorsModule {
    /**
     * The method names and return types only declare the binding; the methods themselves are never
     * called.
     */
    @ContributesAndroidInjector
    abstract HistoryActivity historyActivity();

    @ContributesAndroidInjector
    abstract PreconditionActivity preconditionActivity();

    @ContributesAndroidInjector
    abstract DeleteExpiredItemsActivity deleteExpiredItemsActivity();

    @ContributesAndroidInjector
    abstract ContentViewerActivity contentViewerActivity();

    @ContributesAndroidInjector
    abstract PolicyProvider policyProvider();

    @ContributesAndroidInjector
    abstract AlarmReceiver alarmReceiver();

    @ContributesAndroidInjector
    abstract AuthResultReceiver authResultReceiver();

    /**
     * The service gets its own subcomponent, like the activities and receivers; the order of the
     * methods here has no effect.
     */
    @ContributesAndroidInjector
    abstract FcmService fcmService();

    @ContributesAndroidInjector
    abstract HeadUpNotificationReceiver headUpNotificationReceiver();

    @ContributesAndroidInjector
    abstract VolumeStateReceiver volumeStateReceiver();
}
