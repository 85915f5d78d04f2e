package com.samsung.android.app.simplesharing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v4.app.JobIntentService;
import android.telephony.SmsManager;

import com.android.mms.transaction.MessageBackgroundSender;
import com.android.providers.contacts.ContactsProvider2;
import com.samsung.android.sdk.ssf.standin.PushAgent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device's part for the share jobs (tests and the start command): it runs the services the
 * app starts and the jobs it schedules, as the system would; it has the contacts provider, the
 * messaging app's background sender and the push agent (stand-ins).
 */
public class DeviceHost {
    private final Application app;
    private final Map<String, Service> running = new HashMap<>();
    private int startId;
    /** The title of a notification's action that the user taps as soon as it shows (the start command's -Dtap). */
    public static volatile String tap;
    private Object sentText;
    private Object sentMms;

    public DeviceHost(Application app) {
        this.app = app;
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
        ContactsProvider2.clear();
        MessageBackgroundSender.clear();
        sentText = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(); // sent before this device
        sentMms = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        Intent sender = new Intent(MessageBackgroundSender.ACTION).setClassName(
                MessageBackgroundSender.PACKAGE, "com.android.mms.transaction.MessageBackgroundSenderService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sender, sender.getComponent(),
                new MessageBackgroundSender());
    }

    /**
     * The radio sends the message that the app handed to SmsManager last, if it is new: it prints it
     * (an MMS's recipients read from its PDU, through the app's content URI) and answers its sent
     * intent with RESULT_OK; false when there was none.
     */
    public boolean radio() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
        ShadowSmsManager.SendMultimediaMessageParams mms = sms.getLastSentMultimediaMessageParams();
        PendingIntent sent;
        if (text != null && text != sentText) {
            sentText = text;
            System.out.println("=== SMS sent through the device: " + text.getDestinationAddress() + ": " + text.getText());
            sent = text.getSentIntent();
        } else if (mms != null && mms != sentMms) {
            sentMms = mms;
            byte[] pdu;
            try (InputStream in = app.getContentResolver().openInputStream(mms.getContentUri())) {
                pdu = in.readAllBytes();
            }
            List<String> to = new ArrayList<>();
            for (int i = 0; i < pdu.length; i++) {
                if ((pdu[i] & 0xFF) == 0x97) { // a To header: the address up to its end byte
                    int end = i + 1;
                    while (end < pdu.length && pdu[end] != 0) {
                        end++;
                    }
                    to.add(new String(pdu, i + 1, end - i - 1, StandardCharsets.UTF_8).replace("/TYPE=PLMN", ""));
                    i = end;
                }
            }
            System.out.println("=== MMS sent through the device: " + String.join(", ", to) + " (" + pdu.length
                    + " bytes read from " + mms.getContentUri() + ")");
            sent = mms.getSentIntent();
        } else {
            return false;
        }
        if (sent != null) {
            sent.send(app, Activity.RESULT_OK, null);
        }
        return true;
    }

    /** Runs started services and due jobs until the condition holds (at most ten seconds). */
    public boolean runUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            if (!step()) {
                Thread.sleep(20);
            }
        }
        return condition.getAsBoolean();
    }

    /** The push agent delivers the link that from shared; the app runs until it announced the item: its id (-1: none). */
    public long receive(String link, String from) throws Exception {
        int before = announced().size();
        PushAgent.deliver(app, link, from);
        runUntil(() -> announced().size() > before);
        return announced().size() > before ? announced().get(before).getLongExtra("extra_media_id", -1) : -1;
    }

    /** The app's incoming media broadcasts so far. */
    private List<Intent> announced() {
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        sent.removeIf(i -> !"com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_NEW_MEDIA".equals(i.getAction()));
        return sent;
    }

    /** Runs started services and due jobs until nothing happened for three seconds. */
    public void settle() throws Exception {
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 3000; ) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** Runs the main looper, then a started service of the app or a due job; false when there was none. */
    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (radio()) {
            return true;
        }
        Intent next = shadowOf(app).getNextStartedService();
        if (next != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
            start(next);
            return true;
        }
        return next == null && runJob();
    }

    /**
     * The notification manager: the user taps the action titled tap as soon as a notification shows it,
     * or the notification itself when its text is tap.
     */
    @Implements(NotificationManager.class)
    public static class TapOnShow extends ShadowNotificationManager {
        @Implementation
        @Override
        protected void notify(String tag, int id, Notification n) {
            super.notify(tag, id, n);
            PendingIntent tapped = null;
            if (tap != null && n.contentIntent != null && tap.contentEquals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT)))) {
                tapped = n.contentIntent;
            }
            for (Notification.Action action : n.actions == null || tap == null ? new Notification.Action[0] : n.actions) {
                if (tap.contentEquals(action.title)) {
                    tapped = action.actionIntent;
                }
            }
            if (tapped != null) {
                System.out.println("=== tap " + n.extras.get(Notification.EXTRA_TITLE) + " / " + tap);
                tap = null;
                try {
                    tapped.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private void start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = running.get(name);
        if (service == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            service = Robolectric.buildService(cls, intent).create().get();
            running.put(name, service);
        }
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Runs one pending job that has no delay or network condition left to wait for. */
    private boolean runJob() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getMinLatencyMillis() > 0) {
                continue;
            }
            scheduler.cancel(job.getId());
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(job.getService().getClassName());
            Service service = Robolectric.buildService(cls).create().get();
            if (service instanceof JobIntentService) { // the system hands it its queued work
                Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                for (Intent queued : ((QueuedWork) Shadow.extract(scheduler)).take(job.getId())) work.invoke(service, queued);
            } else {
                ((JobService) service).onStartJob(parameters(job));
            }
            return true;
        }
        return false;
    }

    /** The system's parameters of a job (a hidden constructor: values by type). */
    private static JobParameters parameters(JobInfo job) throws Exception {
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterCount() > constructor.getParameterCount()) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class && !idSet) {
                args[i] = job.getId();
                idSet = true;
            } else if (types[i] == int.class) {
                args[i] = 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            } else if (types[i] == Bundle.class) {
                args[i] = job.getTransientExtras();
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    /** The job scheduler keeps the work queued for a job (Robolectric's drops it); named in robolectric.properties. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        private final Map<Integer, List<Intent>> queued = new HashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (queued) {
                queued.computeIfAbsent(job.getId(), id -> new ArrayList<>()).add(work.getIntent());
            }
            return super.enqueue(job, work);
        }

        List<Intent> take(int jobId) {
            synchronized (queued) {
                List<Intent> work = queued.remove(jobId);
                return work == null ? new ArrayList<>() : work;
            }
        }
    }
}
