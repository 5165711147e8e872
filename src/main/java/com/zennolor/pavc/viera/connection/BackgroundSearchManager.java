/*
 * Turns start, stop, sleep and wake requests into android.os.Message objects with codes 1, 2, 3
 * and 4 and puts them on an unbounded queue. The SearchThread started in the constructor takes
 * them in order and drives the native search. The caller-side fields searchUuid and sleeping
 * change at once, before the thread has handled the message, so they show the last request rather
 * than what the thread has done.
 */
package com.zennolor.pavc.viera.connection;

import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * BackgroundSearchに関するクラス。各イベントをイベントキューに溜め、スレッドで順次処理する
 */
public final class BackgroundSearchManager {

  /**
   * ログタグ
   */
  static String logTag = "BackgroundSearchManager";

  /**
   * イベント・メッセージの受け取りキュー
   */
  BlockingQueue messageQueue = new LinkedBlockingQueue();

  /**
   * スリープ中かどうか
   */
  private boolean sleeping;

  /**
   * SearchThreadクラスのインスタンス
   */
  private SearchThread searchThread = new SearchThread(this);

  /**
   * Set by startSearch and cleared by stopSearch.
   */
  String searchUuid;

  public BackgroundSearchManager() {
    searchThread.start();
  }

  public final void dispose() {
    // The interrupt makes SearchThread's blocking take() throw, which stops any running search and
    // ends its loop; join waits for that.
    this.searchThread.interrupt();
    try {
      this.searchThread.join();
    } catch (InterruptedException e) {
    }
    this.searchThread = null;
  }

  public final void startSearch(String searchUuid) {
    if (searchUuid == null) {
      throw new NullPointerException();
    }
    this.searchUuid = searchUuid;

    Message message = new Message();
    message.what = 1;
    message.obj = searchUuid;

    try {
      // The queue has no capacity limit, so put does not wait for space. If the call is
      // interrupted, the message is not queued.
      this.messageQueue.put(message);
    } catch (InterruptedException e) {
    }
  }

  public final void setSleep(boolean sleep) {
    this.sleeping = sleep;
    Message message = new Message();
    // sleepメッセージ
    if (sleep) {
      message.what = 3;
    } // wakeメッセージ
    else {
      message.what = 4;
    }

    try {
      this.messageQueue.put(message);
    } catch (InterruptedException e) {
    }
  }

  public final boolean isSleep() {
    return sleeping;
  }

  public final void stopSearch() {
    this.searchUuid = null;

    Message message = new Message();
    message.what = 2;

    try {
      this.messageQueue.put(message);
    } catch (InterruptedException e) {
    }
  }

}
