package com.zennolor.pavc.viera.connection;

/**
 * ライブラリの状態を通知するためのリスナー。
 */
public interface StateListener {

  /**
   * ライブラリの状態変化を通知します。
   * @param libState ライブラリの状態
   */
  void onStateChanged(LibraryState libState);

  /**
   * ネットワーク異常を通知。
   * @param errorCode エラーコード
   * @see ErrorCode
   */
  void onError(ErrorCode errorCode);

}
