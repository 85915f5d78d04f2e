/*
 * Sends an SMS text to a list of recipients, either through a background sender service in the
 * messaging app or directly through SmsManager. onStartCommand turns each start intent into a
 * Message and posts it to a ServiceHandler on its own HandlerThread. The Message's what is the
 * extra_token, its arg2 is the start id and its data is the intent's extras. The handler starts in
 * SendHandler; when the background sender is wanted but not bound, it defers the request and moves
 * to BindHandler. BindHandler binds to the messaging app and waits for the connection message from
 * BackgroundSenderConnection before moving back. Finished requests call stopSelf with their own
 * start id, and onDestroy releases the binding and quits the thread.
 */
package com.samsung.android.app.simplesharing.service;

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

import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.compat.ContactUtils;
import com.samsung.android.app.simplesharing.compat.MessagingPackage;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.handler.MessageHandler;
import com.samsung.android.app.simplesharing.handler.ServiceHandler;
import com.samsung.android.app.simplesharing.util.DeviceUtils;
import com.samsung.android.app.simplesharing.util.LegalUrlUtil;

import java.util.ArrayList;

public class SmsSendService
        extends Service
{
    /**
     * Shared by all three state classes, which switch states and defer messages through it.
     */
    private ServiceHandler handler;
    /**
     * State used only while binding to the messaging app.
     */
    private MessageHandler bindHandler = new BindHandler();
    /**
     * Initial state, set in onCreate, which handles send requests.
     */
    private MessageHandler sendHandler = new SendHandler();
    private HandlerThread handlerThread;
    /**
     * Set from the connection message in BindHandler and cleared on disconnect; SendHandler uses
     * the background path only while it is non-null.
     */
    private com.android.a.a.a backgroundSender;
    /**
     * Created on the first bind attempt and reused for later binds and for unbinding in onDestroy.
     */
    private ServiceConnection senderConnection;

    /**
     * Used only for log lines: 0 and 1 have names, and any other value gives e.g. "UNKNOWN TOKEN
     * (7)".
     */
    private String tokenName(int token)
    {
        String name;
        switch (token)
        {
            default:
                name = "UNKNOWN TOKEN (" + token + ")";
                break;
            case 0:
                name = "TOKEN_IND_SVC_CONNECTED";
                break;
            case 1:
                name = "TOKEN_REQ_SEND_SMS";
                break;

        }
        return name;
    }

    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound; callers reach it through start intents.
        return null;
    }

    private boolean bindBackgroundSender()
    {
        boolean bound = false;
        Intent bindIntent = new Intent();
        // Binding is tried only when a messaging package is known; otherwise the result stays
        // false.
        String packageName = MessagingPackage.getMessagePackageName();
        Logger.info("bind getMessagePackageName : " + packageName, "SmsSendService");
        if (packageName != null)
        {
            bindIntent.setClassName(packageName, "com.android.mms.transaction.MessageBackgroundSenderService");
            bindIntent.setAction("com.samsung.mms.transaction.IMessageBackgroundSender");
            // Flag 1 is Context.BIND_AUTO_CREATE. A true result only means the bind was accepted;
            // the sender object arrives later in onServiceConnected.
            bound = bindService(bindIntent, senderConnection, 1);
        }
        else
        {
            Logger.info("Messaging Package doen't exist", "SmsSendService");
        }
        Logger.info("bind result = " + bound, "SmsSendService");
        return bound;
    }

    public void onCreate()
    {
        super.onCreate();
        Logger.info("SERVICE CREATED", "SmsSendService");
        handlerThread = new HandlerThread("SmsSendService");
        handlerThread.start();
        // Messages are handled one at a time, in order, on the background looper rather than the
        // main thread.
        handler = new ServiceHandler(handlerThread.getLooper());
        handler.setInitialHandler(sendHandler);
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.info("START COMMAND startId=" + startId, "SmsSendService");
        if (intent == null) {
            Logger.error("intent null", "SmsSendService");
        } else {
            // A missing extra gives -1, which is rejected below.
            int token = intent.getIntExtra("extra_token", -1);
            if (token < 0) {
                Logger.error("Invalid token, token=" + token, "SmsSendService");
                // A rejected request still has its start id released.
                stopService(startId);
            } else {
                Message msg = handler.obtainMessage(token);
                // arg2 carries the start id, so the state that finishes the request can stop
                // exactly that start.
                msg.arg2 = startId;
                msg.setData(intent.getExtras());
                handler.sendMessage(msg);
            }
        }
        // 2 is START_NOT_STICKY, so after being killed the service is not recreated just to
        // receive a null intent.
        return 2;
    }

    public void onDestroy()
    {
        Logger.info("SERVICE DESTROYTED mServiceBinder : " + backgroundSender + " mConnection: " + senderConnection, "SmsSendService");
        // Each release step catches its own exceptions, so the handler thread is still quit.
        if (backgroundSender != null) {
            try {
                backgroundSender.b();
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.error(e, "SmsSendService");
            }
        }
        if (senderConnection != null) {
            try {
                unbindService(senderConnection);
            } catch (Exception e) {
                Logger.error(e, "SmsSendService");
            }
        }
        // Quitting the looper ends message handling, and any messages still queued are dropped.
        handlerThread.quit();
        super.onDestroy();
    }

    private void stopService(int startId)
    {
        Logger.debug("STOP SERVICE startId=" + startId, "SmsSendService");
        // stopSelf(startId) stops the service only if no newer start has arrived, so overlapping
        // requests keep it alive.
        stopSelf(startId);
    }

    private class BindHandler extends MessageHandler
    {
        public BindHandler() {}

        @Override
        protected void enter(Message msg)
        {
            // The connection object is made once and kept, so onDestroy can unbind with the same
            // instance.
            if (senderConnection == null) {
                senderConnection = new BackgroundSenderConnection();
            }
            // Without a bound background sender the message goes out through SmsManager
            if (!bindBackgroundSender()) {
                // Writing false under extra_bgsender_available is what SendHandler reads to take
                // the SmsManager branch.
                Bundle data = msg.getData();
                data.putBoolean("extra_bgsender_available", false);
                msg.setData(data);
                handler.transitionTo(sendHandler);
            }
        }

        @Override
        protected void processMessage(Message msg)
        {
            int token = msg.what;
            int startId = msg.arg2;
            Logger.debug(String.format("[%s] Process %s startId=%d", new Object[] { name, tokenName(token), Integer.valueOf(startId) }), "SmsSendService");
            // Anything other than the connection message (token 0) is deferred, so send requests
            // wait until the bind has an outcome.
            if (msg.what != 0)
            {
                handler.deferMessage(msg);
            }
            else
            {
                // msg.obj is the object built in onServiceConnected; every outcome below moves
                // back to SendHandler.
                backgroundSender = ((com.android.a.a.a) msg.obj);
                if (backgroundSender == null)
                {
                    Logger.error("Failed to connect MessageBackgroundSender. Stop self()", "SmsSendService");
                    handler.transitionTo(sendHandler);
                    stopService(startId);
                }
                else
                {
                    try
                    {
                        backgroundSender.a();
                        Logger.info("Start message status listening..", "SmsSendService");
                        handler.transitionTo(sendHandler);
                    }
                    catch (RemoteException e)
                    {
                        // A remote failure here is handled like a failed connection: back to
                        // SendHandler and stop.
                        e.printStackTrace();
                        Logger.error(e, "SmsSendService");
                        handler.transitionTo(sendHandler);
                        stopService(startId);
                    }
                }
            }
        }
    }

    private class BackgroundSenderConnection
            implements ServiceConnection
    {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            Logger.info("Background sender connected", "SmsSendService");
            // Converts the binder into the sender interface and hands it over as a token-0
            // message, so backgroundSender is assigned only on the handler thread.
            com.android.a.a.a sender = com.android.a.a.a.a_2.a(iBinder);
            Message connectedMessage = Message.obtain();
            connectedMessage.what = 0;
            connectedMessage.obj = sender;
            connectedMessage.arg2 = 0;
            handler.sendMessage(connectedMessage);
        }

        public void onServiceDisconnected(ComponentName componentName)
        {
            // Clearing the field makes the next request go through BindHandler again.
            backgroundSender = null;
        }
    }

    private class SendHandler
            extends MessageHandler
    {
        private SendHandler()
        {
        }

        @Override
        protected void processMessage(Message msg) {
            int token = msg.what;
            int startId = msg.arg2;
            Logger.debug(String.format("[%s] Process %s startId=%d", new Object[]{name, tokenName(token), Integer.valueOf(startId)}), "SmsSendService");
            switch (token)
            {
                case 1:
                    Bundle data = msg.getData();
                    String messageBody = data.getString("extra_message_body");
                    String senderImsi = data.getString("extra_sender_imsi");
                    // Defaults to true when the flag is absent. BindHandler sets it to false after
                    // a failed bind, and canUseBackgroundSender can also turn it off.
                    boolean useBackgroundSender = data.getBoolean("extra_bgsender_available", true);
                    if (!SimpleShareApplication.canUseBackgroundSender()) {
                        useBackgroundSender = false;
                    }
                    ArrayList<String> recipients = data.getStringArrayList("extra_recipients");
                    // Returns early when no recipient list was given.
                    if (recipients == null) {
                        Logger.error("processMessage : recipients is null!", "SmsSendService");
                        return;
                    }
                    Logger.info("Sender Imsi: " + senderImsi, "SmsSendService");
                    Logger.info(String.format("Flag bgSenderAvailable=%s bound=%s", new Object[]{Boolean.valueOf(useBackgroundSender), Boolean.valueOf(backgroundSender != null)}), "SmsSendService");
                    if (!useBackgroundSender) {
                        try {
                            SmsManager smsMan;
                            // A specific SIM is chosen only on multi-SIM devices with a sender
                            // IMSI; otherwise the default manager is used.
                            if (DeviceUtils.isMultiSim() && !TextUtils.isEmpty(senderImsi)) {
                                int subId = LegalUrlUtil.getSubIdFromImsi(senderImsi);
                                Logger.info("multisim sending, sub Id : " + subId, "SmsSendService");
                                // getSmsManagerForSubscriptionId exists from API 22; older
                                // versions go through ContactUtils, and a null result falls back
                                // to the default manager.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    smsMan = SmsManager.getSmsManagerForSubscriptionId(subId);
                                } else {
                                    smsMan = ContactUtils.getSmsManager(subId);
                                }
                                if (smsMan == null) {
                                    smsMan = SmsManager.getDefault();
                                }
                            } else {
                                smsMan = SmsManager.getDefault();
                            }
                            for (String dest : recipients) {
                                // divideMessage splits the body into SMS-sized parts. The same
                                // parts go to each recipient as one multipart message, without
                                // sent or delivery intents.
                                smsMan.sendMultipartTextMessage(dest, null, smsMan.divideMessage(messageBody), null, null);
                            }
                            Logger.info(String.format("Send Message with SmsManager to %d recipients", new Object[]{Integer.valueOf(recipients.size())}), "SmsSendService");
                        } catch (Exception e) {
                            // Any failure is only logged, and the request is stopped either way.
                            Logger.error(e, "SmsSendService");
                        }
                        stopService(startId);
                    } else if (backgroundSender == null) {
                        // No sender is bound yet, so the request is kept for later and BindHandler
                        // takes over.
                        handler.deferMessage(msg);
                        handler.transitionTo(bindHandler);
                    } else {
                        Intent sendIntent = new Intent("com.android.mms.transaction.Send.BACKGROUND_MSG");
                        // 715 is passed both in the intent and as the first argument of the call
                        // below.
                        sendIntent.putExtra("requestApp", 715);
                        sendIntent.putExtra("recipients", (String[]) recipients.toArray(new String[recipients.size()]));
                        sendIntent.putExtra("message", messageBody);
                        // The cast keeps only the low 32 bits of the millisecond time, so tid can
                        // be negative.
                        int tid = (int) System.currentTimeMillis();
                        try {
                            backgroundSender.a(715, tid, sendIntent);
                            Logger.info(String.format("Send Message with Background Sender to %d recipients", new Object[]{Integer.valueOf(recipients.size())}), "SmsSendService");
                        } catch (Exception e) {
                            Logger.error(e, "SmsSendService");
                            e.printStackTrace();
                        }
                        stopService(startId);
                    }
                    return;
                // Any other token ends the start without sending anything.
                default :
                    stopService(startId);
            }
        }
    }
}
