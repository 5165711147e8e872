/*
 * Callback that RestartLibraryTask calls when its restart ends or is cancelled.
 */
package com.zennolor.pavc.viera.connection;

/**
 * ライブラリの再起動が終了したことを通知するためのインターフェース。
 */
public interface RestartListener {

  void onRestartFinished();
}
