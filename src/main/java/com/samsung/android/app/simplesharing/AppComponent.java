/*
 * Declares the injection component that injects the application, and its builder, which takes the
 * Application before build() creates the component. It also gives WorkManager's worker factory and
 * injects the newest screens' androidx fragments.
 */
package com.samsung.android.app.simplesharing;

import android.app.Application;

import com.samsung.android.app.simplesharing.presentation.history.ContentFragment;
import com.samsung.android.app.simplesharing.presentation.settings.DeleteOptionFragment;
import com.samsung.android.app.simplesharing.presentation.ui.deeplink.DeepLinkFragment;
import com.samsung.android.app.simplesharing.presentation.viewer.ContentViewerFragment;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.LinkShareWorkerFactory;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.AndroidInjectionModule;
import dagger.android.DaggerApplication;

@Singleton
@Component(modules = {AndroidInjectionModule.class, AppModule.class, InjectorsModule.class})
public interface AppComponent extends AndroidInjector<DaggerApplication> {
    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }

    LinkShareWorkerFactory workerFactory();

    void inject(ContentFragment fragment);

    void inject(DeleteOptionFragment fragment);

    void inject(DeepLinkFragment fragment);

    void inject(ContentViewerFragment fragment);
}
