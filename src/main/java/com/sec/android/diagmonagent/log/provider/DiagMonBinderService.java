/*
 * Forwards an upload bundle to a remote service in another package and waits for its
 * acknowledgement. Each start command reads the "uploadMO" bundle from the intent, binds to the
 * remote service with that bundle attached to the bind intent, and records whether binding was
 * requested. When the connection arrives, BinderConnection sends one message carrying
 * replyMessenger, so the remote side's answer reaches ReplyHandler, which only logs its code. The
 * binding is released in onDestroy.
 */
package com.sec.android.diagmonagent.log.provider;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DiagMonBinderService extends Service {

    private ServiceConnection connection;

    private boolean bound = false;

    /**
     * Static, so it is shared by every instance; set when the remote service connects and cleared
     * when it disconnects.
     */
    private static Messenger serviceMessenger = null;

    /**
     * Wraps ReplyHandler and is passed to the remote service as the reply address of the outgoing
     * message.
     */
    private static Messenger replyMessenger = null;

    private String targetPackage = "com.sec.android.diagmonagent";

    private String targetClassName = "com.sec.android.diagmonagent.RemoteService";

    Bundle uploadBundle;

    public DiagMonBinderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        uploadBundle = intent.getBundleExtra("uploadMO");
        connection = new BinderConnection();
        replyMessenger = new Messenger(new ReplyHandler());
        Intent remoteServiceIntent = new Intent();
        // The bundle travels in the bind intent itself, not in the message sent after connecting.
        remoteServiceIntent.putExtra("uploadMO", uploadBundle);
        remoteServiceIntent.setClassName(targetPackage, targetClassName);
        // Keeping the bindService result lets onDestroy unbind only when a bind was actually
        // requested.
        bound = bindService(remoteServiceIntent, connection, Context.BIND_AUTO_CREATE);
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }


    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Only the message's what code is logged; any payload in the reply is ignored.
            Log.d("DMA_Binder", "Received ACK from DMA , code = " + message.what);
        }
    }

    private class BinderConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            try {
                serviceMessenger = new Messenger(iBinder);
                // Message code 1 with both arguments zero and no object; the upload data was
                // already delivered through the bind intent.
                Message message = Message.obtain(null, 1, 0, 0, null);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The bound flag is left unchanged here, so onDestroy still unbinds.
            serviceMessenger = null;
        }
    }
}
