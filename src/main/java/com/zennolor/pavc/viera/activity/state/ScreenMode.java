package com.zennolor.pavc.viera.activity.state;

/**
 * @filename ScreenMode.java
 * 画面の状態列挙型
 */
public enum ScreenMode {
    /**
     * BrowseState saves these by ordinal, so keep this order.
     */
    FILE_LIST,  // ファイルリスト画面
    FILE_DETAIL,    // ファイル詳細画面
    PLAYER,        //ファイル再生画面
    PLAY_ALL       //すべて再生
}
