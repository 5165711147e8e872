/*
 * Posted by SubscriptionManager.finalizeEvent, this task runs on the handler's thread and
 * re-issues the native subscribe for each subscription registered on the given notify path.
 */
package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.jni.DLNAConnect;

final class FinalizeEventTask implements Runnable {
    private final String path;
    final SubscriptionManager manager;

    FinalizeEventTask(SubscriptionManager mgr, String notifyPath) {
        this.manager = mgr;
        this.path = notifyPath;
    }

    @Override
    public final void run() {
        // Iterating an array copy means changes to the synchronized list during the loop don't
        // disturb it.
        for (Subscription subscription : (Subscription[]) this.manager.subscriptions.toArray(new Subscription[this.manager.subscriptions.size()])) {
            if (subscription.getPath().equals(this.path)) {
                String subPath = subscription.getSubPath();
                DLNAConnect.VRSTARTSUBSCRIBE(this.path, subPath);
            }
        }
    }
}
