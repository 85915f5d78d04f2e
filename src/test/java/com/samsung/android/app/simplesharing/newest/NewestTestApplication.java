package com.samsung.android.app.simplesharing.newest;

import androidx.work.impl.WorkManagerImpl;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own application (which joins the newest generation: its injector and WorkManager).
 * Each test gets a new application, so WorkManager's instance of the previous one is dropped first,
 * as a new process would.
 */
public class NewestTestApplication extends SimpleShareApplication {
    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Runs store work off the main thread, as the app does. */
    static <T> T onIo(Callable<T> work) {
        return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Lets the main looper run until the condition holds (5 s at most). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
