/*
 * Sets up the Dagger graph for the newest screens. The Application serves as the Context, and each
 * of the two Room databases is built once per component. The policy DAO comes from the policy
 * database, and the settings and session stores stand behind the use-case interfaces. The view
 * models are gathered into a map keyed by class for the view model factory.
 */
package com.samsung.android.app.simplesharing;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.Room;

import com.samsung.android.app.simplesharing.data.repository.SessionStore;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase;
import com.samsung.android.app.simplesharing.domain.usecase.session.SessionRepository;
import com.samsung.android.app.simplesharing.domain.usecase.settings.FileListRepository;
import com.samsung.android.app.simplesharing.domain.usecase.settings.NotificationRepository;
import com.samsung.android.app.simplesharing.presentation.ViewModelFactory;
import com.samsung.android.app.simplesharing.presentation.precondition.PreconditionViewModel;
import com.samsung.android.app.simplesharing.presentation.settings.DeleteExpiredItemsViewModel;
import com.samsung.android.mobileservice.policy.data.source.local.PolicyDao;
import com.samsung.android.mobileservice.policy.data.source.local.PolicyDatabase;

import javax.inject.Singleton;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * What the newest generation's classes are given: the app's store, settings and view models.
 */
@Module
public abstract class AppModule {
    /**
     * Any request for a Context gets the Application itself, so the databases below hold the
     * application context and not an activity's.
     */
    @Binds
    abstract Context context(Application application);

    @Provides
    @Singleton
    static LinkShareDatabase linkShareDatabase(Context context) {
        return Room.databaseBuilder(context, LinkShareDatabase.class, LinkShareDatabase.NAME).build();
    }

    @Provides
    @Singleton
    static PolicyDatabase policyDatabase(Context context) {
        return Room.databaseBuilder(context, PolicyDatabase.class, PolicyDatabase.NAME).build();
    }

    /**
     * This is unscoped, so each request asks the single policy database for its DAO again.
     */
    @Provides
    static PolicyDao policyDao(PolicyDatabase database) {
        return database.policyDao();
    }

    /**
     * SettingsStore backs both FileListRepository and NotificationRepository; whether they share
     * one instance depends on SettingsStore's own scope.
     */
    @Binds
    abstract FileListRepository storageSettings(SettingsStore settings);

    @Binds
    abstract NotificationRepository storageSettingsWriter(SettingsStore settings);

    @Binds
    abstract SessionRepository session(SessionStore sessionStore);

    @Binds
    abstract ViewModelProvider.Factory viewModelFactory(ViewModelFactory factory);

    /**
     * Dagger adds this to a Map keyed by PreconditionViewModel.class; any view model a caller asks
     * for by class needs an entry like this one.
     */
    @Binds
    @IntoMap
    @ClassKey(PreconditionViewModel.class)
    abstract ViewModel preconditionViewModel(PreconditionViewModel viewModel);

    @Binds
    @IntoMap
    @ClassKey(DeleteExpiredItemsViewModel.class)
    abstract ViewModel deleteExpiredItemsViewModel(DeleteExpiredItemsViewModel viewModel);
}
