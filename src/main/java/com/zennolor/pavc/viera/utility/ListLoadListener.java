/*
 * Callback that receives a loaded list together with the argument the caller supplied.
 */
package com.zennolor.pavc.viera.utility;

import java.util.List;

public interface ListLoadListener {
    public void onListLoaded(List newList, Object arg);
}
