package com.samsung.android.app.simplesharing.linksharing.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.app.simplesharing.linksharing.auth.RemoveAuthCodeNotificationService;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.ui.auth.AuthCodeInputActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The old-linksharing receivers: a PC's auth code request, the account service's migration. */
@RunWith(RobolectricTestRunner.class)
public class OlderReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void authCodeRequestOpensTheCodeScreenUntilTheServiceTakesItAway() throws Exception {
        new AuthCodeInputReceiver().onReceive(app, new Intent());
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification notification = notifications.getNotification("SIMPLESHARING_AUTH_CODE_INPUT_NOTI", 1001);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AuthCodeInputActivity.class.getName(), open.getComponent().getClassName());

        RemoveAuthCodeNotificationService service = Robolectric.buildIntentService(RemoveAuthCodeNotificationService.class).create().get();
        Method handle = RemoveAuthCodeNotificationService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent());
        assertNull(notifications.getNotification("SIMPLESHARING_AUTH_CODE_INPUT_NOTI", 1001));
    }

    @Test
    public void migrationSchedulesTheUsageCopyOnce() {
        Intent migrated = new Intent("com.samsung.android.mobileservice.Intent.MIGRATION_COMPLETED");
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        app.sendBroadcast(migrated);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.samsung.android.app.simplesharing.linksharing.working.service.AppUsageStatsMigrationService",
                scheduler.getPendingJob(8002).getService().getClassName());

        scheduler.cancelAll();
        PrefManager.setAppUsageMigrationDone();
        app.sendBroadcast(migrated);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
