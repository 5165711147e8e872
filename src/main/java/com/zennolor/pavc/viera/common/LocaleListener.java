/*
 * Callback run once for each detected change of the default locale.
 */
package com.zennolor.pavc.viera.common;

public interface LocaleListener {
    void onLocaleChanged();
}
