/*
 * Records the default locale and, through its LocaleReceiver, tells listeners when a configuration
 * change has altered it; the receiver reads and updates the package-visible locale and listener
 * fields.
 */
package com.zennolor.pavc.viera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class LocaleChangeNotifier {
    private Context context;
    Locale locale;
    List listeners;
    private BroadcastReceiver receiver;

    public LocaleChangeNotifier(Context context) {
        this.listeners = new LinkedList();
        this.context = context;
        this.locale = Locale.getDefault();
        this.receiver = new LocaleReceiver(this);
    }

    public final void addListener(LocaleListener localeListener) {
        // Null is ignored; adding the same listener twice makes it run twice per change.
        if (localeListener != null) {
            this.listeners.add(localeListener);
        }
    }

    public final boolean register() {
        if (this.context == null) {
            return false;
        }
        this.context.registerReceiver(this.receiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
        return true;
    }

    public final void removeListener(LocaleListener localeListener) {
        if (localeListener != null) {
            this.listeners.remove(localeListener);
        }
    }

    public final boolean unregister() {
        if (this.context == null) {
            return false;
        }
        // Call only after register: Android's unregisterReceiver throws IllegalArgumentException
        // for a receiver that isn't registered.
        this.context.unregisterReceiver(this.receiver);
        return true;
    }
}
