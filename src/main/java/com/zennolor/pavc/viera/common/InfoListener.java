package com.zennolor.pavc.viera.common;

/**
 * InfoListener.java
 * 再生情報 (MediaPlayer の info コード) のリスナのインターフェース
 */
public interface InfoListener
{
    /**
     * 再生情報を通知するメソッド
     * @param what 通知された値
     */
    void onInfo(final int what);
}
