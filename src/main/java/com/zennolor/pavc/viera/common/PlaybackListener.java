package com.zennolor.pavc.viera.common;

/**
 * PlaybackListener.java
 * 再生の状態や開始・停止検出のインターフェース
 *
 */
public interface PlaybackListener
{
    /**
     * 再生の準備が完了したことを通知するメソッド
     */
    void onPrepared();

    /**
     * 再生を開始・再開したことを通知するメソッド
     */
    void onPlay();

    /**
     * 再生を停止したことを通知するメソッド
     */
    void onStop();

}
