/*
 * Runnable that passes one LibraryState to each StateListener in the owner's listeners, in list
 * order. The tag appears only in a local message string.
 */
package com.zennolor.pavc.viera.connection;

final class TvStateNotifier implements Runnable {

  /** TvControllerを指すポインタ */
  final TvController owner;

  /** ログタグ */
  private final String tag;

  /** ライブラリ状態 */
  private final LibraryState tvState;

  TvStateNotifier(TvController controller, String tag, LibraryState tvState) {
    this.owner = controller;
    this.tag = tag;
    this.tvState = tvState;
  }

  @Override
  public final void run() {
    
    String msg = "TvState changed: tag=" + tag + ", tvState=" + tvState;
    
    // リスナーにライブラリ状態を通知します
    for (StateListener listener : this.owner.listeners) {
      listener.onStateChanged(tvState);
    }
  }
}
