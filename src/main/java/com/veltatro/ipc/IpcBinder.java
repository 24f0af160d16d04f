/*
 * Wraps a MessageHandler in a main-looper Handler and a Messenger, and exposes that Messenger's
 * binder. Another component can then send Messages to the binder, and they run in the
 * MessageHandler on the main thread.
 */
package com.veltatro.ipc;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * A Messenger on the main looper: every message sent to its binder goes to the handler there.
 */
public class IpcBinder {
    private final Messenger messenger;

    public IpcBinder(final MessageHandler handler) {
        // Because of the main looper, handleMessage runs on the main thread whatever thread the
        // sender used.
        messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handler.handleMessage(msg);
            }
        });
    }

    public IBinder getBinder() {
        return messenger.getBinder();
    }
}
