/*
 * Sends one text message to a list of recipients for each start request, doing the work on a
 * private HandlerThread through a MessageDispatcher. onStartCommand turns each intent with an
 * "extra_token" into a Message that carries the start ID in arg2 and the intent extras as data.
 * The dispatcher starts in SendHandler. A send request goes out through SmsManager or, when the
 * background sender is allowed, through a binder bound from the messaging app. If that binder is
 * not bound yet, the request is deferred and the dispatcher switches to BindHandler, which binds
 * and switches back once the connection is reported as token 0. Each finished request calls
 * stopSelf with its own start ID, and onDestroy releases the binder, unbinds and quits the thread.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

import android.app.Service;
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

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.device.MessagingPackageResolver;
import com.samsung.android.app.simplesharing.linksharing.device.SmsManagerCompat;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.handler.BaseMessageHandler;
import com.samsung.android.app.simplesharing.linksharing.handler.MessageDispatcher;
import com.samsung.android.app.simplesharing.linksharing.util.DeviceFeatures;
import com.samsung.android.app.simplesharing.linksharing.util.ProfileStore;

import java.util.ArrayList;

public class SmsSendService extends Service{
    /**
     * Assigned only on the dispatcher thread when token 0 is handled, and cleared in
     * onServiceDisconnected; while it is null, SendHandler cannot use the background path.
     */
    private com.android.a.a.a backgroundSender;
    /**
     * Created the first time BindHandler is entered and then reused, so onDestroy can pass the
     * same object to unbindService.
     */
    private ServiceConnection senderConnection;
    private MessageDispatcher serviceHandler;
    private HandlerThread handlerThread;

    /**
     * The dispatcher's two states: SendHandler handles requests, and BindHandler waits for the
     * background sender to connect.
     */
    private BaseMessageHandler sendHandler = new SendHandler();
    private BaseMessageHandler bindHandler = new BindHandler();

    private class BindHandler extends BaseMessageHandler{
        public BindHandler() {
            super();
        }

        @Override
        protected void onEnter(Message message) {
            if (senderConnection == null) {
                senderConnection = new SenderServiceConnection();
            }

            // On a failed bind, the flag is set to false on the message given to onEnter so
            // SendHandler takes the SmsManager path; if it stayed true while backgroundSender is
            // null, SendHandler would defer and switch back here again.
            if (! bindBackgroundSender()) {
                Bundle extras = message.getData();
                extras.putBoolean("extra_bgsender_available", false);
                message.setData(extras);

                serviceHandler.switchHandler(sendHandler);
            }
        }

        @Override
        protected void processMessage(Message message) {
            int token = message.what;
            int startId = message.arg2;

            // name comes from BaseMessageHandler, and arg2 is 0 for token 0 because
            // onServiceConnected sets it that way.
            AppLog.debug(String.format("[%s] Process %s startId=%d", name, tokenName(token), startId), "SmsSendService");

            switch (token) {
                case 0: // TOKEN_IND_SVC_CONNECTED
                    // obj is the sender built in onServiceConnected; it is stored here so the
                    // field is written on the thread that reads it.
                    backgroundSender = (com.android.a.a.a) message.obj;

                    if (backgroundSender == null) {
                        AppLog.error("Failed to connect MessageBackgroundSender. Stop self()", "SmsSendService");
                        serviceHandler.switchHandler(sendHandler);

                        stopSelfById(startId);
                    } else {
                        try {
                            backgroundSender.a();
                            AppLog.info("Start message status listening..", "SmsSendService");

                            serviceHandler.switchHandler(sendHandler);
                        } catch (RemoteException e) {
                            e.printStackTrace();

                            AppLog.error(e, "SmsSendService");
                            // A RemoteException from a() is handled like a failed connection: back
                            // to SendHandler and stop.
                            serviceHandler.switchHandler(sendHandler);
                            stopSelfById(startId);
                        }
                    }
                    break;

                default:
                    // Other tokens are deferred until the background sender is connected
                    serviceHandler.deferMessage(message);
                    break;
            }
        }
    }

    private class SendHandler extends BaseMessageHandler{
        @Override
        protected void processMessage(Message message) {
            int token = message.what;
            int startId = message.arg2;

            AppLog.debug(String.format("[%s] Process %s startId=%d", name, tokenName(token), startId), "SmsSendService");

            switch(token) {
                case 1: // TOKEN_REQ_SEND_SMS
                    Bundle extras = message.getData();
                    String messageBody = extras.getString("extra_message_body");
                    String senderImsi = extras.getString("extra_sender_imsi");
                    // The flag defaults to true when the extra is absent, and non-OEM devices
                    // always use SmsManager, whatever the extras say.
                    boolean bgSenderAvailable = extras.getBoolean("extra_bgsender_available", true);
                    if(!SimpleShareApplication.isOemDevice()){
                        bgSenderAvailable = false;
                    }
                    ArrayList<String> recipients = extras.getStringArrayList("extra_recipients");

                    // A request without recipients is only logged; nothing is sent.
                    if (recipients == null) {
                        AppLog.error("processMessage : recipients is null!", "SmsSendService");
                    } else {
                        AppLog.info("Sender Imsi: "+senderImsi, "SmsSendService");
                        AppLog.info(String.format("Flag bgSenderAvailable=%s bound=%s", bgSenderAvailable,(backgroundSender != null)), "SmsSendService");

                        if (bgSenderAvailable == false) {
                            try {
                                // A subscription-specific manager is used only on multi-SIM
                                // devices and only when the request names a sender IMSI; otherwise
                                // the default manager is used.
                                if(DeviceFeatures.isMultiSim() && !TextUtils.isEmpty(senderImsi)){
                                    int subId = ProfileStore.getSubscriptionId(senderImsi);
                                    AppLog.info("multisim sending, sub Id : "+subId, "SmsSendService");
                                    SmsManager smsManager = null;
                                    // The platform method exists from API 22, so older releases go
                                    // through SmsManagerCompat; a null result from either falls
                                    // back to the default manager.
                                    if(Build.VERSION.SDK_INT >= 22){
                                        smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
                                    }else {
                                        smsManager = SmsManagerCompat.getSmsManagerForSubscriptionId(subId);
                                    }
                                    if(smsManager == null){
                                        smsManager = SmsManager.getDefault();
                                    }
                                    for (String recipient : recipients) {
                                        // divideMessage splits the body into parts that each fit
                                        // one SMS. The sent and delivery intents are null, so no
                                        // per-recipient result comes back.
                                        smsManager.sendMultipartTextMessage(recipient, null, smsManager.divideMessage(messageBody), null, null);
                                    }
                                }else{
                                    final SmsManager smsManager = SmsManager.getDefault();
                                    for (String recipient : recipients) {
                                        smsManager.sendMultipartTextMessage(recipient, null, smsManager.divideMessage(messageBody), null, null);
                                    }
                                }

                                AppLog.info(String.format("Send Message with SmsManager to %d recipients", recipients.size()), "SmsSendService");
                            } catch (Exception e) {
                                AppLog.error(e, "SmsSendService");
                            }
                            stopSelfById(startId);
                        } else {
                            // Not bound yet: the request is deferred and BindHandler starts
                            // binding. On an unbind, onServiceDisconnected clears the field, so
                            // the next request comes through here again.
                            if (backgroundSender == null) {
                                serviceHandler.deferMessage(message);
                                serviceHandler.switchHandler(bindHandler);
                            } else {
                                Intent intent = new Intent("com.android.mms.transaction.Send"+".BACKGROUND_MSG");
                                // 715 is sent both as an extra and as the first argument of a(...)
                                // below.
                                intent.putExtra("requestApp", 715);
                                intent.putExtra("recipients", (String[])recipients.toArray(new String[recipients.size()]));
                                intent.putExtra("message", messageBody);
                                // The cast keeps only the low 32 bits of the millisecond clock, so
                                // the ID can be negative or repeat; for example, 4294967297 ms
                                // becomes 1.
                                int requestId = (int)System.currentTimeMillis();
                                try {
                                    backgroundSender.a(715, requestId, intent);
                                    AppLog.info(String.format("Send Message with Background Sender to %d recipients", recipients.size()), "SmsSendService");
                                }catch (Exception ex){
                                    AppLog.error(ex, "SmsSendService");
                                    ex.printStackTrace();
                                }

                                stopSelfById(startId);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown tokens stop the request without doing anything.
                    stopSelfById(startId);
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class SenderServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.info("Background sender connected", "SmsSendService");

            com.android.a.a.a sender = com.android.a.a.a.a_2.a(service);

            Message message = Message.obtain();
            message.what = 0; // TOKEN_IND_SVC_CONNECTED
            message.obj = sender;
            // There is no start request behind this message, so its start ID is 0.
            message.arg2 = 0;

            serviceHandler.sendMessage(message);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            backgroundSender = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info("SERVICE CREATED", "SmsSendService");

        handlerThread = new HandlerThread("SmsSendService");
        handlerThread.start();

        serviceHandler = new MessageDispatcher(handlerThread.getLooper());
        serviceHandler.setInitialHandler(sendHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.info("START COMMAND startId=" + startId, "SmsSendService");

        if (intent == null) {
            AppLog.error("intent null", "SmsSendService");
        } else {
            // A missing token reads as -1, which fails the check below and ends that start
            // request.
            int token = intent.getIntExtra("extra_token", -1);

            if (token < 0) {
                AppLog.error("Invalid token, token=" + token, "SmsSendService");

                stopSelfById(startId);
            } else {
                Message message = serviceHandler.obtainMessage(token);
                // The start ID travels with the message so the handler that finishes the request
                // can stop exactly that start.
                message.arg2 = startId;
                message.setData(intent.getExtras());

                serviceHandler.sendMessage(message);
            }
        }

        // If the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLog.info("SERVICE DESTROYTED mServiceBinder : " + backgroundSender + " mConnection: " + senderConnection, "SmsSendService");

        if (backgroundSender != null) {
            try {
                backgroundSender.b();
            } catch (RemoteException e) {
                e.printStackTrace();
                AppLog.error(e, "SmsSendService");
            }
        }

        if (senderConnection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that was never
                // bound, which can happen because the connection object is created even when
                // bindService fails.
                unbindService(senderConnection);
            } catch (Exception e) {
                AppLog.error(e, "SmsSendService");
            }
        }

        // quit() discards any messages still queued on the thread.
        handlerThread.quit();

        super.onDestroy();
    }

    /**
     * Used only for log lines; only tokens 0 and 1 have names.
     */
    private String tokenName(int token) {
        String name;

        switch(token) {
            case 0:
                name = "TOKEN_IND_SVC_CONNECTED";
                break;
            case 1:
                name = "TOKEN_REQ_SEND_SMS";
                break;

            default:
                name = "UNKNOWN TOKEN (" + token + ")";
                break;
        }

        return name;
    }

    /**
     * stopSelf(int) stops the service only when startId is the latest start: with requests 1 and 2
     * queued, finishing 1 leaves it running and finishing 2 stops it.
     */
    private void stopSelfById(int startId) {
        AppLog.debug("STOP SERVICE startId=" + startId, "SmsSendService");
        stopSelf(startId);
    }

    /**
     * Returns true only when bindService accepted the request; the binder itself arrives later
     * through onServiceConnected. With no messaging package, it returns false without trying to
     * bind.
     */
    private boolean bindBackgroundSender() {
        Intent backgroundServiceIntent = new Intent();
        boolean bindResult = false;
        String messageApp = MessagingPackageResolver.getMessagePackageName();
        AppLog.info("bind getMessagePackageName : " + messageApp, "SmsSendService");
        if(messageApp != null) {

            backgroundServiceIntent.setClassName(messageApp, "com.android.mms.transaction.MessageBackgroundSenderService");
            backgroundServiceIntent.setAction("com.samsung.mms.transaction.IMessageBackgroundSender");
            // BIND_AUTO_CREATE creates the remote service if it is not already running.
            bindResult = bindService(backgroundServiceIntent, senderConnection, BIND_AUTO_CREATE);
        } else {
            AppLog.info("Messaging Package doen't exist", "SmsSendService");
        }
        AppLog.info("bind result = " + bindResult, "SmsSendService");
        return bindResult;
    }
}
