/*
 * Tests that message requests from a PC pass through MessageRequestReceiver into a job for
 * MessageService, and that the service sends each one by SMS or MMS. A request is sent only once
 * the one before it has been answered. Every test shares one Application, one MessageService
 * instance and the shadow of the default SmsManager. Static JobIntentService enqueuers are cleared
 * around each test. handOn checks that the receiver scheduled job 701003 for the declared
 * MessageService, cancels it, and then runs the intent directly on the shared service.
 */
package com.samsung.android.app.simplesharing.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.telephony.SmsManager;

import com.samsung.android.app.simplesharing.DeviceHost;
import com.samsung.android.app.simplesharing.linksharing.receiver.BootReceiver;
import com.samsung.android.app.simplesharing.message.db.MessageRequestDatabase;
import com.samsung.android.app.simplesharing.message.model.MessageRequest;
import com.samsung.android.app.simplesharing.message.receiver.MessageRequestReceiver;
import com.samsung.android.app.simplesharing.message.receiver.MessageResponseReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** A PC's message requests: queued, sent one at a time, the next one after the platform's answer. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One created service is reused by every handOn within a test, so queued requests and the wait
     * for an answer stay in one instance.
     */
    private final MessageService service = Robolectric.buildService(MessageService.class).create().get();
    /**
     * The shadow keeps the last SMS and the last MMS sent, so tests clear it before checking that
     * nothing went out.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

    /** JobIntentService keeps its job enqueuers (with their scheduler) across applications. */
    @Before
    @After
    public void forgetEnqueuers() throws Exception {
        // Clearing the static map makes the next enqueue build a new enqueuer on the current
        // application's JobScheduler. Running the clear both before and after keeps a scheduler
        // from one test out of the next.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * Builds a request as the receiver gets it. Bearer type 0 is the SMS case here, and the id is
     * what the answer broadcast carries back. With no recipients the list is empty, not null.
     */
    private static Intent request(long id, String text, String... recipients) {
        return new Intent().putStringArrayListExtra("extra_recipients", new ArrayList<>(Arrays.asList(recipients)))
                .putExtra("extra_selected_bearer_type", 0).putExtra("extra_text_message", text)
                .putExtra("extra_caller_package_name", "com.samsung.android.mobileservice")
                .putExtra("extra_bgrequest_id", id);
    }

    /** The receiver hands the request to MessageService (a job, as BootReceiver starts it by name). */
    private Intent handOn(Intent intent) throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // If the receiver scheduled nothing, getPendingJob gives null and the next line fails with
        // a NullPointerException.
        JobInfo job = scheduler.getPendingJob(701003);
        assertEquals(MessageService.class.getName(), job.getService().getClassName());
        // Throws when the job's component is not a declared service, which would mean the job
        // could not be started by its name.
        app.getPackageManager().getServiceInfo(job.getService(), 0);
        // Cancelling leaves the scheduler empty, so the next handOn finds only a job enqueued
        // after this one.
        scheduler.cancelAll();
        // Runs the work synchronously on the shared service instead of through the scheduler. The
        // caller passes the intent the job carries.
        service.onHandleWork(intent);
        return intent;
    }

    @Test
    public void requestsAreSentOneAfterTheOtherAsTheyAreAnswered() throws Exception {
        Intent first = request(7L, "first", "+15550101");
        // The queue is empty, so this first request is sent at once.
        new MessageRequestReceiver().onReceive(app, first);
        handOn(first);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("+15550101", sent.getDestinationAddress());
        assertEquals("first", sent.getText());

        // Cleared so that the null checked below shows the second request was held back, rather
        // than the first one being read again.
        sms.clearLastSentTextMessageParams();
        Intent second = request(8L, "second", "+15550102");
        new MessageRequestReceiver().onReceive(app, second);
        handOn(second);
        // The second request waits in the queue while the first still has no answer.
        assertNull(sms.getLastSentTextMessageParams());

        // Firing the sent PendingIntent plays the platform's result. Idling the main looper then
        // delivers it, along with the broadcasts the receiver sends in turn.
        sent.getSentIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        // Recorded broadcasts are in order. The first is the sent intent's own broadcast, which is
        // handed on below as the job that sends the next request. The second is the response to
        // the caller for request 7.
        Intent ack = shadowOf(app).getBroadcastIntents().get(0);
        Intent answer = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.samsung.android.communicationservice.ACTION_RESPONSE_INDICATION", answer.getAction());
        assertEquals(7L, answer.getLongExtra("extra_bgrequest_id", -1));
        handOn(ack);
        // Only after that answer does the queued second request go out.
        assertEquals("+15550102", sms.getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void anMmsRequestGoesToBothRecipientsThroughTheAppsProviderAndIsAnswered() throws Exception {
        // Bearer type 1 selects MMS, and this test gives it two recipients.
        Intent mms = request(13L, "to both", "+15550101", "+15550102").putExtra("extra_selected_bearer_type", 1);
        new MessageRequestReceiver().onReceive(app, mms);
        handOn(mms);

        ShadowSmsManager.SendMultimediaMessageParams sent = sms.getLastSentMultimediaMessageParams();
        // The MMS body is handed over as a content URI of the app's own provider, not as bytes.
        assertEquals("content", sent.getContentUri().getScheme());
        String pdu;
        try (InputStream in = app.getContentResolver().openInputStream(sent.getContentUri())) {
            // Decoded as UTF-8 only to search for the readable recipient and text parts.
            pdu = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each recipient must appear with the /TYPE=PLMN suffix, and the text must come last.
        assertTrue(pdu.contains("+15550101/TYPE=PLMN") && pdu.contains("+15550102/TYPE=PLMN") && pdu.endsWith("to both"));
        sent.getSentIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the response, as in the SMS test. It carries back id 13 and bearer type 1.
        Intent answer = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(13L, answer.getLongExtra("extra_bgrequest_id", -1));
        assertEquals(1, answer.getIntExtra("extra_bearer_type", -1));
    }

    @Test
    public void aRequestBroadcastIsSentWhenTheSystemRunsTheQueuedJob() throws Exception {
        DeviceHost host = new DeviceHost(app);
        sms.clearLastSentTextMessageParams();
        // An explicit broadcast to the receiver class, so the request takes the receiver and
        // scheduled-job path with no handOn.
        app.sendBroadcast(request(12L, "from the pc", "+15550104").setClassName(app, MessageRequestReceiver.class.getName()));
        // Fails unless runUntil reports that an SMS was recorded. The text check then confirms
        // that it was this request.
        assertTrue(host.runUntil(() -> sms.getLastSentTextMessageParams() != null));
        assertEquals("from the pc", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void aMessageLeftInTheQueueGoesOutAfterABoot() throws Exception {
        sms.clearLastSentTextMessageParams();
        // A request already stored in the database, with nothing yet sending it.
        MessageRequestDatabase.getInstance(app).addRequest(new MessageRequest("pc", "+15550103", null, "left", 11L, 0, 0L));
        // The boot receiver has to schedule job 701003 for the stored queue, which handOn asserts.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The work carries no request extras, so the sent text can only come from the stored
        // request.
        handOn(new Intent("com.samsung.android.app.simplesharing.messagesend.action.SEND_NEXT_MESSAGE_REQUEST"));
        assertEquals("left", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void requestWithoutRecipientsOrForManyBySmsIsDropped() throws Exception {
        sms.clearLastSentTextMessageParams();
        // An empty recipient list is dropped.
        service.onHandleWork(request(9L, "none").setAction("com.samsung.android.app.simplesharing.messagesend.action.SEND_NEW_MESSAGE"));
        // Two recipients with bearer 0 (SMS) are dropped as well.
        service.onHandleWork(request(10L, "two", "+15550101", "+15550102")
                .setAction("com.samsung.android.app.simplesharing.messagesend.action.SEND_NEW_MESSAGE"));
        assertNull(sms.getLastSentTextMessageParams());
        // Neither dropped request leaves a job pending.
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }
}
