/*
 * Tests the SMP receiver, job and display service using task intents built by task(). A task alarm
 * for a future time becomes an alarm and not a job. That alarm is set again after a boot
 * broadcast, and a task whose time has passed goes to SmpJobService instead. A display task run
 * through SmpService posts a notification tagged with the message id and records "displayed"
 * feedback. Sending the notification's content intent removes it, records "clicked" and opens the
 * link.
 */
package com.samsung.android.sdk.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** SMP tasks: alarms for later tasks (again after boot), due tasks to the job, display, click. */
@RunWith(RobolectricTestRunner.class)
public class SmpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The extras carry the task type, the message id "m1", its due time in milliseconds, and the
     * notification's title and link; a null action is used when the intent goes straight to the
     * service.
     */
    private Intent task(String action, long time) {
        return new Intent(action).putExtra("smp_task", "display").putExtra("smp_mid", "m1")
                .putExtra("smp_time", time).putExtra("title", "Hello").putExtra("link", "https://example.org/");
    }

    @Test
    public void laterTaskGetsAlarmAgainAfterBootAndDueTaskGoesToJob() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        long later = System.currentTimeMillis() + 60_000;
        new SmpReceiver().onReceive(app, task("com.samsung.android.sdk.smp.TASK_ALARM", later));
        // The alarm is set for exactly the requested time.
        assertEquals(later, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(0, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());

        // Clearing recorded alarms makes the next check prove that the boot broadcast scheduled
        // the alarm again.
        ShadowAlarmManager.reset();
        new SmpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(later, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // Time 0 is already past, so the receiver hands the task to the job service instead of
        // setting an alarm.
        new SmpReceiver().onReceive(app, task("com.samsung.android.sdk.smp.TASK_ALARM", 0));
        assertEquals(SmpJobService.class.getName(), app.getSystemService(JobScheduler.class)
                .getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void displayedMessageReportsAndClickOpensLink() throws Exception {
        // onHandleIntent is called directly on a created service, so it runs synchronously on the
        // test thread.
        Robolectric.buildService(SmpService.class).create().get().onHandleIntent(task(null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is looked up by tag "m1" and id 0.
        Notification shown = shadowOf(nm).getNotification("m1", 0);
        assertEquals("Hello", shadowOf(shown).getContentTitle());
        assertEquals("displayed", app.getSharedPreferences("smp_feedback", Context.MODE_PRIVATE).getString("m1", null));

        // Sending the pending intent queues its delivery; the idle that follows runs it.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification("m1", 0));
        assertEquals("clicked", app.getSharedPreferences("smp_feedback", Context.MODE_PRIVATE).getString("m1", null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://example.org/", opened.getDataString());
    }
}
