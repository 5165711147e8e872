/*
 * Callback pair for the end of a background browse: cancelled, or items.
 */
package com.zennolor.pavc.viera.utility;

import java.util.List;

public interface BrowseLoadListener {
    public void onBrowseCancelled();

    public void onBrowseResult(List items, boolean fallbackToRoot);
}
