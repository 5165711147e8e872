/*
 * Posted by SubscriptionManager.notifyEvent, this task runs on the handler's thread and hands the
 * event message to processEventMessage for each subscription whose path equals the notify path.
 */
package com.zennolor.pavc.viera.connection;

final class NotifyEventTask implements Runnable {
    private final String eventSubPath;
    private final int eventKey;
    private final String path;
    final SubscriptionManager manager;

    NotifyEventTask(SubscriptionManager mgr, String notifyPath, int eventKey, String eventSubPath) {
        this.manager = mgr;
        this.path = notifyPath;
        this.eventKey = eventKey;
        this.eventSubPath = eventSubPath;
    }

    @Override
    public final void run() {
        // A snapshot array keeps the loop independent of later adds or removals on the list.
        Subscription[] reg = (Subscription[]) this.manager.subscriptions.toArray(new Subscription[this.manager.subscriptions.size()]);
        for (Subscription subscription : reg) {
            if (subscription.getPath().equals(this.path)) {
                this.manager.processEventMessage(subscription, this.eventSubPath);
            }
        }
    }
}
