/*
 * Sends share SMS messages as a scheduled job, either directly through SmsManager or through a
 * background sender service bound in the messaging package. onStartJob turns the job's transient
 * extras into a Message for an OrderedStateHandler on its own HandlerThread, with the job ID in
 * arg2. When the background sender is wanted but not bound, IdleState defers the send request and
 * moves to BindState. BindState binds, waits for the connected message posted by
 * MessageBackgroundConnection, stores the binder and returns to IdleState, so the deferred request
 * is replayed. Send paths end in safelyFinishJob, which also quits the handler thread.
 */
package com.samsung.android.app.simplesharing.linksharing.working.sms;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.a.a.a;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.system.message.MessagingPackageHelper;
import com.samsung.android.app.simplesharing.linksharing.common.system.telephony.MultiSimManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;

import java.util.ArrayList;

public class SmsSendService extends JobService {
    private static final String TAG = "SmsSendService";

    public static final String EXTRA_SENDER_IMSI = "extra_sender_imsi";
    public static final String EXTRA_RECIPIENTS = "extra_recipients";
    public static final String EXTRA_MESSAGE_BODY = "extra_message_body";
    public static final String EXTRA_TOKEN = "extra_token";
    /**
     * Private flag that BindState sets to false on a message when binding fails; when it is
     * absent, it reads as true.
     */
    private static final String EXTRA_BGSENDER_AVAILABLE = "extra_bgsender_available";

    /**
     * These are the Message what codes, and also the EXTRA_TOKEN values a caller puts in the job's
     * transient extras.
     */
    public static final int TOKEN_IND_SVC_CONNECTED = 0;
    public static final int TOKEN_REQ_SEND_SMS = 1;

    /**
     * Set only by BindState from the connected message, and cleared on disconnect; when it is
     * non-null, IdleState sends through it.
     */
    private a mServiceBinder;
    private OrderedStateHandler mStHandler;
    /**
     * Both states are created once per service instance and reused for every transition.
     */
    private HandlerState mIdleState = new IdleState();
    private HandlerState mBindState = new BindState();

    private HandlerThread mHandlerThread;
    private JobParameters mJobParameters;
    /**
     * Created lazily in BindState.enter and then reused; safelyFinishJob checks it for null before
     * unbinding.
     */
    private ServiceConnection mConnection;


    /**
     * Builds a log label for a what code; unknown codes keep their number in the label.
     */
    private String token2str(int token) {
        String str = "";
        switch(token) {
            case TOKEN_IND_SVC_CONNECTED:
                str = "TOKEN_IND_SVC_CONNECTED";
                break;
            case TOKEN_REQ_SEND_SMS:
                str = "TOKEN_REQ_SEND_SMS";
                break;
            default:
                str = "UNKNOWN TOKEN (" + token + ")";
                break;
        }

        return str;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info("SERVICE CREATED", TAG);
        // The handler thread gives state handling its own looper, so onStartJob returns at once;
        // the initial state is entered with the first handled message.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mStHandler = new OrderedStateHandler(mHandlerThread.getLooper());
        mStHandler.setInitialState(mIdleState);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mJobParameters = params;
        // The job ID becomes arg2, which OrderedStateHandler also uses as the key for deferred
        // messages, so a later deferred message with the same job ID replaces an earlier one.
        int startId = params.getJobId();

        Logger.info("onStartJob startId=" + startId, TAG);

        boolean ret = false;
        Bundle data = params.getTransientExtras();
        // Without transient extras nothing is posted and false is returned, telling JobScheduler
        // the work is already done.
        if(data == null) {
            Logger.error("data null", TAG);
        } else {
            // A missing token reads as -1 and is rejected.
            int token = data.getInt(EXTRA_TOKEN, -1);
            if (token < 0) {
                Logger.error("Invalid token, token=" + token, TAG);
                safelyFinishJob();
            } else {
                Message msg = mStHandler.obtainMessage(token);
                msg.arg2 = startId;
                msg.setData(data);
                mStHandler.sendMessage(msg);
                ret = true; // Working on background thread.
            }
        }

        return ret;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info("onStopJob SERVICE DESTROYTED mServiceBinder : " + mServiceBinder + " mConnection: " + mConnection, TAG);
        safelyFinishJob();
        return false; // If It needs to be rescheduled, return 'true'
    }

    /**
     * Releases the background sender, unbinds from it, stops the handler thread
     * and finishes the job.
     */
    private void safelyFinishJob() {
        // Calls b() on a bound binder before unbinding; a RemoteException is logged and teardown
        // continues.
        if (mServiceBinder != null) {
            try {
                mServiceBinder.b();
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.error(e, TAG);
            }
        }

        if (mConnection != null) { // Maybe mConnection is still null.
            try {
                // unbindService throws if this connection was never bound, e.g. after bind()
                // returned false, so any exception is only logged.
                unbindService(mConnection);
            } catch (Exception e) {
                Logger.error(e, TAG);
            }
        }

        // jobFinished() must be called whenever onStartJob() returned true.
        mHandlerThread.quit();
        // wantsReschedule is false, so the job ends for good even if sending failed.
        jobFinished(mJobParameters, false);
    }

    private void stopService(int startId) {
        Logger.debug("STOP SERVICE startId=" + startId, TAG);
        stopSelf(startId);
    }

    /**
     * Returns false when no messaging package is known or when bindService fails; mConnection must
     * be set first, which BindState.enter does.
     */
    private boolean bind() {
        Intent intent = new Intent();
        boolean result = false;
        String messagePackage = MessagingPackageHelper.getInstance().getMessagePackageName();

        Logger.info("bind getMessagePackageName : " + messagePackage, TAG);
        if(messagePackage !=  null) {
            intent.setClassName(messagePackage, "com.android.mms.transaction.MessageBackgroundSenderService");
            intent.setAction("com.samsung.mms.transaction.IMessageBackgroundSender");
            result = bindService(intent, mConnection, BIND_AUTO_CREATE);
        } else {
            Logger.info("Messaging Package doen't exist", TAG);
        }

        Logger.info("bind result = " + result, TAG);
        return result;
    }

    private class MessageBackgroundConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("Background sender connected", TAG);
            a binder;
            // The raw IBinder goes through a.a_2.a, and the result is posted as msg.obj so that
            // BindState stores it on the handler thread.
            binder = a.a_2.a(service);

            Message msg = Message.obtain();
            msg.what = TOKEN_IND_SVC_CONNECTED;
            msg.obj = binder;
            // arg2 is 0 rather than a job ID; BindState handles this message directly, so it is
            // not deferred.
            msg.arg2 = 0;
            mStHandler.sendMessage(msg);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the binder; the next background send request in IdleState defers and
            // binds again.
            mServiceBinder = null;
        }
    }

    private class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message msg) {
            int token = msg.what;
            int startId = msg.arg2;
            Logger.debug(String.format("[%s] Process %s startId=%d", mName, token2str(token), startId), TAG);
            switch (token) {
                case TOKEN_IND_SVC_CONNECTED:
                    // A connected message that arrives while idle ends the job.
                    safelyFinishJob();
                    break;
                case TOKEN_REQ_SEND_SMS:
                    Bundle data = msg.getData();
                    final String body = data.getString(EXTRA_MESSAGE_BODY);
                    final String imsi = data.getString(EXTRA_SENDER_IMSI);
                    // The background sender is used only when the feature flag allows it and
                    // BindState has not marked it unavailable on this message.
                    boolean bgSenderAvailable = FeatureFlags.isBackgroundSenderSupported() && data.getBoolean(EXTRA_BGSENDER_AVAILABLE, true);
                    final ArrayList<String> recipients = data.getStringArrayList(EXTRA_RECIPIENTS);

                    if (recipients == null) {
                        Logger.error("processMessage : recipients is null!", TAG);
                        safelyFinishJob();
                        break;
                    }
                    Logger.info("Sender Imsi: " + imsi, TAG);
                    Logger.info(String.format("Flag bgSenderAvailable=%s bound=%s",
                                bgSenderAvailable, mServiceBinder != null), TAG);
                    // On the SmsManager path, a multi-SIM device with a sender IMSI picks the
                    // subscription from that IMSI. SDK 22 and later use the platform
                    // per-subscription manager and older versions use MultiSimManager; a null
                    // result falls back to the default manager.
                    if (!bgSenderAvailable) { // Use SmsManager to send message.
                        try {
                            SmsManager smsManager;

                            if(DeviceUtil.isMultiSim(getApplicationContext())
                                && !TextUtils.isEmpty(imsi)){
                                int subId = CountryUtil.getSubscriptionId(getApplicationContext(), imsi);
                                Logger.info("multisim sending, sub Id : "+subId, TAG);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                                    smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
                                } else {
                                    smsManager = MultiSimManager.getInstance(getApplicationContext()).getSmsManager(subId);
                                }
                                if(smsManager == null){
                                    smsManager = SmsManager.getDefault();
                                }
                            } else {
                                smsManager = SmsManager.getDefault();
                            }

                            // More than one part from divideMessage means a multipart send. Each
                            // recipient gets a separate send, with no sent or delivery intents.
                            ArrayList<String> parts = smsManager.divideMessage(body);
                            for(String to : recipients) {
                                if (parts.size() > 1) {
                                    smsManager.sendMultipartTextMessage(to, null, parts, null, null);
                                } else {
                                    smsManager.sendTextMessage(to, null, body, null, null);
                                }
                            }
                            Logger.info(String.format("Send Message with SmsManager to %d recipients",
                                    recipients.size()), TAG);
                        } catch (Exception e) {
                            Logger.error(e, TAG);
                        }
                        Logger.info("Finishing job.", TAG);
                        safelyFinishJob();
                        break;
                    }

                    // When the sender is not yet bound, the request is deferred under its job ID.
                    // The switch to BindState takes effect after this method returns, when
                    // OrderedStateHandler exits this state and resends deferred messages, so
                    // BindState.enter runs on the resent request.
                    if (mServiceBinder == null) {
                        mStHandler.deferMessage(msg);
                        mStHandler.transTo(mBindState);
                    } else {
                        Intent sendIntent = new Intent("com.android.mms.transaction.Send.BACKGROUND_MSG");
                        sendIntent.putExtra("requestApp", 0x02CB);
                        sendIntent.putExtra("recipients", recipients.toArray(new String[recipients.size()]));
                        sendIntent.putExtra("message", body);
                        // The low 32 bits of the current time in milliseconds serve as the request
                        // ID.
                        int requestId = (int)System.currentTimeMillis();
                        try {
                            mServiceBinder.a(0x02CB, requestId, sendIntent);
                            Logger.info(String.format("Send Message with Background Sender to %d recipients",
                                    recipients.size()), TAG);
                        } catch (Exception e) {
                            Logger.error(e, TAG);
                            e.printStackTrace();
                        }
                        // The job ends right after the hand-off, whether or not the call threw.
                        safelyFinishJob();
                    }
                    break;
                default:
                    safelyFinishJob();
                    break;
            }

        }
    }

    private class BindState extends HandlerState {

        public BindState() {
        }

        public BindState(String stateName) {
            super(stateName);
        }

        @Override
        protected void enter(Message msg) {
            // A single connection object is kept, so unbinding uses the same instance that was
            // bound.
            if (mConnection == null) {
                mConnection = new MessageBackgroundConnection();
            }

            // On bind failure, the flag is written into this message's data and the target becomes
            // IdleState. processMessage then defers this message, and on the transition the copy
            // is resent, so IdleState sends it through SmsManager.
            if (!bind()) {
                Bundle data = msg.getData();
                data.putBoolean(EXTRA_BGSENDER_AVAILABLE, false);
                msg.setData(data);
                mStHandler.transTo(mIdleState);
            }
        }

        @Override
        protected void processMessage(Message msg) {
            int token = msg.what;
            int startId = msg.arg2;
            Logger.debug(String.format("[%s] Process %s startId=%d", mName, token2str(token), startId), TAG);
            // When the bind succeeds, the resent send request is deferred again here. The
            // connected message later stores the binder, calls a() on it and switches to
            // IdleState, after which the deferred request is resent and goes out through the
            // binder.
            switch (msg.what) {
                case TOKEN_IND_SVC_CONNECTED:
                    mServiceBinder = (a) msg.obj;
                    // If the binder is null or a() throws RemoteException, the state returns to
                    // Idle and the job is finished here.
                    if (mServiceBinder == null) {
                        Logger.error("Failed to connect MessageBackgroundSender. Stop self()", TAG);
                        mStHandler.transTo(mIdleState);
                        safelyFinishJob();
                    } else {
                        try {
                            mServiceBinder.a();
                            Logger.info("Start message status listening..", TAG);
                            mStHandler.transTo(mIdleState);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Logger.error(e, TAG);
                            mStHandler.transTo(mIdleState);
                            safelyFinishJob();
                        }
                    }
                    break;
                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }
    }
}
