/*
 * Reacts to configuration-change broadcasts for its notifier, firing listeners only when the
 * default locale differs from the recorded one.
 */
package com.zennolor.pavc.viera.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Locale;

final class LocaleReceiver extends BroadcastReceiver {
    final LocaleChangeNotifier owner;

    LocaleReceiver(LocaleChangeNotifier owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Other configuration changes, such as rotation, keep the locale, so nothing fires.
        if (!this.owner.locale.equals(Locale.getDefault())) {
            for (LocaleListener localeListener : (List<LocaleListener>) this.owner.listeners) {
                localeListener.onLocaleChanged();
            }
            this.owner.locale = Locale.getDefault();
        }
    }
}
