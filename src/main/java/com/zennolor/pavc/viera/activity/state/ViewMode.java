package com.zennolor.pavc.viera.activity.state;

/**
 * @filename ViewMode.java
 * リスト表示モードの列挙型
 *
 */
public enum ViewMode {
    /**
     * Selects the thumbnail sizing branch in BaseActivity.computeThumbnailSize.
     */
    LIST,   // リスト表示
    GRID,   // グリッド表示
}
