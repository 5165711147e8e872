package com.zennolor.pavc.viera.common;

/**
 * PositionListener.java
 * 再生位置の変更リスナのインターフェース
 */
public interface PositionListener
{
    /**
     * 再生情報を通知するメソッド
     * @param position 通知された値
     */
    void onPositionChanged(final int position);
}
