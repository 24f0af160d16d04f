/*
 * One-method callback that receives each delivered Message.
 */
package com.veltatro.ipc;

import android.os.Message;

/**
 * Receives the messages that arrive through an IpcBinder or a ServiceHelper.
 */
public interface MessageHandler {
    void handleMessage(Message msg);
}
