/*
 * Unchecked exception thrown when a main-thread-only SubscriptionManager method runs elsewhere.
 */
package com.zennolor.pavc.viera.connection;

public final class ThreadViolationException extends RuntimeException {
    public ThreadViolationException(String detailMessage) {
        super(detailMessage);
    }
}
