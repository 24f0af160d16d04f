/*
 * Binds one service with the given flags and keeps a Messenger to its binder once connected. send
 * stamps every Message with the replyTo Messenger built in bind. It then delivers the message at
 * once, or queues it until onServiceConnected flushes the queue in order. bind must come before
 * send, or messages carry a null replyTo; unbind ends the connection and drops whatever is still
 * queued.
 */
package com.veltatro.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtils;

/**
 * Binds a service that answers with an IpcBinder and sends it messages. The service's replies go to
 * the MessageHandler given to bind().
 */
public class ServiceHelper {
    private static final String LOG_TAG = "ServiceHelper";

    private final Context context;
    private final int flags;
    private boolean bound;
    private Messenger service;
    private Messenger replyTo;
    // Messages sent before the connection is up go out once it is.
    private final List<Message> pending = new ArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // Queued messages are flushed in the order send queued them. The list is then cleared,
            // so a later reconnect does not resend them.
            for (Message msg : pending) {
                deliver(msg);
            }
            pending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, send queues messages again until the system reconnects the
            // binding.
            service = null;
        }
    };

    public ServiceHelper(Context context, int flags) {
        this.context = context;
        this.flags = flags;
    }

    public void bind(Class<?> serviceClass, MessageHandler handler) {
        replyTo = new Messenger(new IpcBinder(handler).getBinder());
        // If bindService returns false, no connection callback will come, so messages sent
        // afterwards stay queued until unbind.
        bound = context.bindService(new Intent(context, serviceClass), connection, flags);
    }

    public boolean isBound() {
        return bound;
    }

    public void send(Message msg) {
        msg.replyTo = replyTo;
        if (service == null) {
            pending.add(msg);
        } else {
            deliver(msg);
        }
    }

    private void deliver(Message msg) {
        try {
            // A failed send is only logged; the message is not retried or requeued.
            service.send(msg);
        } catch (RemoteException e) {
            LogUtils.i(LOG_TAG, "send " + msg.what + " failed: " + e);
        }
    }

    public void unbind() {
        // Calling unbindService only after a successful bind keeps a second unbind from throwing.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
        pending.clear();
    }
}
