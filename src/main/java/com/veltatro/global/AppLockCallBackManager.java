/*
 * A lazily created singleton maps an int group to the Handlers registered for it. sendCallback
 * posts an empty message with the given what to each handler, so delivery happens later on each
 * handler's own looper. Registration and removal are synchronized on the instance, while the send
 * loop runs outside the lock.
 */
package com.veltatro.global;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide callbacks: a callback of a group goes to every Handler registered under that group.
 */
public class AppLockCallBackManager {
    private static AppLockCallBackManager instance;
    /**
     * A group's list is created on its first registration and is never removed, even once it is
     * empty.
     */
    private final Map<Integer, List<Handler>> handlers = new HashMap<>();

    public static synchronized AppLockCallBackManager getInstance() {
        if (instance == null) {
            instance = new AppLockCallBackManager();
        }
        return instance;
    }

    public synchronized void registerHandler(int group, Handler handler) {
        List<Handler> list = handlers.get(group);
        if (list == null) {
            // Copy-on-write, so sendCallback can walk the list while another thread changes it.
            list = new CopyOnWriteArrayList<>();
            handlers.put(group, list);
        }
        // A handler registered twice in one group still gets each callback only once.
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public synchronized void unregisterHandler(int group, Handler handler) {
        List<Handler> list = handlers.get(group);
        if (list != null) {
            list.remove(handler);
        }
    }

    public void sendCallback(int group, int what) {
        List<Handler> list;
        synchronized (this) {
            list = handlers.get(group);
        }
        // A group that nobody registered makes the call a no-op.
        if (list != null) {
            for (Handler handler : list) {
                // The boolean from sendEmptyMessage, false when the looper has quit, is ignored.
                handler.sendEmptyMessage(what);
            }
        }
    }
}
